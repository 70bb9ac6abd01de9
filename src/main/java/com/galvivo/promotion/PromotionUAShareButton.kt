/*
 * An image button whose icon follows a chosen share type. Assigning buttonSNSType stores the value
 * in type and swaps the drawable, which is looked up by resource name through
 * Resource.getDrawableId with the stored context. Each constructor sets that context before
 * anything reads it. The initial type is URL, but this code sets no icon until the setter runs.
 */
package com.galvivo.promotion

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageButton
import com.galvivo.ui.Resource

/**
 * sns 공유 버튼
 */
internal class PromotionUAShareButton : AppCompatImageButton {

    /**
     * Used by getSNSDrawable to resolve drawable names; every constructor assigns it in its body.
     */
    internal var context: Context

    /**
     * sns 타입
     *
     * @return [SnsType]
     */
    /**
     * sns 타입 지정
     *
     * @param type [SnsType]
     */
    var buttonSNSType: PromotionUAShareDialog.SnsType
        get() = type
        set(type) {
            this.type = type
            // The type is stored before the icon is loaded; a type with no matching drawable
            // yields null, which clears the image.
            setImageDrawable(getSNSDrawable(type))
        }

    /**
     * Backing value for buttonSNSType; writing it directly leaves the current icon unchanged.
     */
    internal var type = PromotionUAShareDialog.SnsType.URL

    constructor(context: Context) : super(context) {
        this.context = context
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.context = context
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        this.context = context
    }

    /**
     * Maps each share type to a fixed drawable name; the else branch gives -1 for any other value.
     */
    private fun getSNSDrawable(type: PromotionUAShareDialog.SnsType): Drawable? {
        val resId = when (type) {
            PromotionUAShareDialog.SnsType.KAKAO -> Resource.getDrawableId(
                context,
                "promotion_ua_share_btn_kakao"
            )
            PromotionUAShareDialog.SnsType.LINE -> Resource.getDrawableId(
                context,
                "promotion_ua_share_btn_line"
            )
            PromotionUAShareDialog.SnsType.FACEBOOK -> Resource.getDrawableId(
                context,
                "promotion_ua_share_btn_facebook"
            )
            PromotionUAShareDialog.SnsType.WHATSAPP -> Resource.getDrawableId(
                context,
                "promotion_ua_share_btn_whatsapp"
            )
            PromotionUAShareDialog.SnsType.MESSENGER -> Resource.getDrawableId(
                context,
                "promotion_ua_share_btn_messenger"
            )
            PromotionUAShareDialog.SnsType.WECHAT -> Resource.getDrawableId(
                context,
                "promotion_ua_share_btn_wechat"
            )
            PromotionUAShareDialog.SnsType.URL -> Resource.getDrawableId(
                context,
                "promotion_ua_share_btn_url"
            )
            PromotionUAShareDialog.SnsType.SMS -> Resource.getDrawableId(
                context,
                "promotion_ua_share_btn_sms"
            )
            else -> -1
        }
        // Only a positive id is loaded; a zero result or the -1 from the else branch returns null.
        return if (resId > 0) AppCompatResources.getDrawable(context, resId) else null
    }
}
