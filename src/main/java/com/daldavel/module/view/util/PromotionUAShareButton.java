/*
 * An image button that shows the icon of one share target. Calling setButtonSNSType stores the
 * type, looks up a drawable by resource name through Resource.getDrawableId and the stored
 * context, and then applies it. From API 16 (JELLY_BEAN) the icon is set as the background; on
 * older levels it is set as the image drawable. Until setButtonSNSType is called, the type is null
 * and no icon is set by this class.
 */
package com.daldavel.module.view.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageButton;

import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;
import com.galvivo.v1.base.Resource;

public class PromotionUAShareButton extends AppCompatImageButton {
	/**
	 * Kept from the constructor so getSNSDrawable can resolve resources by name.
	 */
	public Context context;
	public PromotionUAShareDialog.SnsType type;

	private static Logger logger         = LoggerGroup.createLogger("ModuleManager");

	public PromotionUAShareButton(Context context) {
		super(context);
		this.context = context;
	}
	
	public PromotionUAShareButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

	public PromotionUAShareButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	private Drawable getSNSDrawable(PromotionUAShareDialog.SnsType type) {
		int resId;
		Drawable img;

		// type must not be null, because switching on a null enum throws NullPointerException.
		switch (type) {
			case LINE:
				resId = Resource.getDrawableId(context, "promotion_ua_share_btn_line");
				break;
			case KAKAO:
				resId = Resource.getDrawableId(context, "promotion_ua_share_btn_kakao");
				break;
			case FACEBOOK:
				resId = Resource.getDrawableId(context, "promotion_ua_share_btn_facebook");
				break;
			case WHATSAPP:
				resId = Resource.getDrawableId(context, "promotion_ua_share_btn_whatsapp");
				break;
			case MESSENGER:
				resId = Resource.getDrawableId(context, "promotion_ua_share_btn_messenger");
				break;
			case SMS:
				resId = Resource.getDrawableId(context, "promotion_ua_share_btn_sms");
				break;
			case WECHAT:
				resId = Resource.getDrawableId(context, "promotion_ua_share_btn_wechat");
				break;
			case URL:
				resId = Resource.getDrawableId(context, "promotion_ua_share_btn_url");
				break;
			default:
				resId = -1;
		}

		// Any id not above zero, including the -1 default, yields null instead of a lookup.
		// Passing that null to setBackground or setImageDrawable then leaves the button with no
		// icon.
		img = resId > 0 ? AppCompatResources.getDrawable(context, resId) : null;

		return img;
	}

	public PromotionUAShareDialog.SnsType getButtonSNSType() {

		return type;
	}

	public void setButtonSNSType(PromotionUAShareDialog.SnsType type) {
		this.type = type;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			this.setBackground(getSNSDrawable(type));
		} else {
			this.setImageDrawable(getSNSDrawable(type));
		}
	}
}
