/*
 * Shows a full-screen translucent dialog with one button per invite-sharing channel and sends each
 * tap to a matching share action. When created, it collects the targets (apps whose package has a
 * launch intent, plus URL copy and SMS in every case) into a priority queue. It then drains that
 * queue into up to three button rows laid out for phone portrait, phone landscape or tablet, and
 * sets margins and popup width from the button count. Taps reach onClick, which chooses clipboard
 * copy, an SMS intent, a package-targeted text share or the Facebook share dialog. Each of these
 * builds its text through getInviteString or getInviteLink. Dismissing reports a default result to
 * the listener and finishes the host activity.
 */
package com.galvivo.promotion

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.prilerex.hivecore.startActivityForResultCatching
import com.galvivo.HiveActivity
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.ui.Resource
import com.galvivo.ui.effect.setTouchEffect
import com.galvivo.ui.view.HiveAnimationButton

import java.util.PriorityQueue
import java.util.Queue

/**
 * inviteMessage and inviteLink are combined per channel. isIdentifier decides whether the link
 * gets the channel's identifier as an st query parameter.
 */
internal class PromotionUAShareDialog (
    val activity: Activity,
    val inviteMessage: String,
    val inviteLink: String,
    val isIdentifier: Boolean,
    val listener: Promotion.PromotionShareListener?
): Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen), View.OnClickListener {

    /**
     * Declaration order matters: the PriorityQueue in getInstallSNSAppList hands entries out by
     * ordinal. DEFAULT, SMS and URL hold plain names rather than dotted package names, so onClick
     * handles them by type instead of through an app.
     */
    enum class SnsType(val value: Pair<String, Int> /* Package, Identifier*/ ) {
        DEFAULT (Pair("DEFAULT", 10)),
        SMS (Pair("SMS", 13)),
        URL (Pair("URL", 14)),
        KAKAO (Pair("com.kakao.talk", 20)),
        LINE (Pair("jp.naver.line.android", 21)),
        WHATSAPP (Pair("com.whatsapp", 22)),
        FACEBOOK (Pair("com.facebook.katana", 23)),
        MESSENGER (Pair("com.facebook.orca", 24)),
        WECHAT (Pair("com.tencent.mm", 25));

        val `package`: String
            get() {
                return value.first
            }

        val identifier: Int
            get() {
                return value.second
            }


        companion object {
            /**
             * Compares only against the package string, so "SMS" yields SMS, "com.whatsapp" yields
             * WHATSAPP, and any string with no match yields URL.
             */
            fun getEnum(value: String) : SnsType {
                for(items in values()) {
                    if(value == items.`package`) {
                        return items
                    }
                }
                return URL
            }
        }
    }


    companion object {
        /**
         * Passed with the launched share intents so that onActivityResult can tell the SMS result
         * apart from the text-share result.
         */
        private const val REQUEST_CODE_SEND_TEXT = 1626
        private const val REQUEST_CODE_SEND_SMS = 1627
    }

    /**
     * Filled in init() and drained by remove() while the buttons are built, so it is empty once
     * the layout is done.
     */
    internal var snsTypeQueue: Queue<SnsType>? = null
    internal var isShowing = false

    init {
        // FullScreen
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Touches outside the panel do not close it. The close button calls dismiss, which also
        // finishes the activity.
        setCanceledOnTouchOutside(false)

        this.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // FLAG_DIM_BEHIND together with dimAmount 0.8 darkens the content behind the
            // transparent window.
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            val attr = this.attributes
            attr?.let { layoutParams ->
                attr.dimAmount = 0.8f
            }
            this.attributes = attr
        }

        // 메시지와 URL이 없으면 콜백으로 실패처리 돌려줌
        if(inviteMessage.isEmpty() && inviteLink.isEmpty()) {
            this.apply {
                listener?.onPromotionShare(ResultAPI(result= ResultAPI.INVALID_PARAM, code= ResultAPI.Code.PromotionShareFailed))
            }
        }

        // The dismiss listener runs on every dismissal, including the close button going through
        // the overridden dismiss().
        this.setOnDismissListener {
            isShowing = false
            listener?.onPromotionShare(ResultAPI())
        }
    }

    /**
     * Clipboard 복사
     */
    private fun copyClipBoard() {
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Uses the URL variant, so with isIdentifier the copied link carries st=14.
        val inviteLnk = getInviteString(SnsType.URL)
        val clipData = ClipData.newPlainText("label", inviteLnk)
        clipboard.setPrimaryClip(clipData)
        Toast.makeText(activity, Resource.getString("hive_promotion_share_clipboard"), Toast.LENGTH_SHORT).show()
    }

    private fun getInstallSNSAppList(): Queue<SnsType> {
        // Enum constants compare by ordinal, so remove() returns SMS first, then URL, then
        // installed apps in declaration order, whatever order they were added in.
        val queue = PriorityQueue<SnsType>()
        val packageManager = activity.getPackageManager()
        for (type in SnsType.values()) {
            try {
                // A null launch intent skips the type through continue. A thrown exception also
                // skips it, because the catch is empty.
                packageManager.getLaunchIntentForPackage(type.`package`) ?:continue
                queue.add(type)
            }catch (e: Exception) {}
        }
        // URL and SMS are added after the loop in every case, so the queue holds at least two
        // entries.
        queue.add(SnsType.URL)
        queue.add(SnsType.SMS)
        return queue
    }

    private fun getInviteLinkAppendIdentifier(snsType: SnsType): String {
        // appendQueryParameter keeps any existing query: a link whose query is a=1 becomes
        // a=1&st=20 for KAKAO.
        val uriBuilder = Uri.parse(inviteLink).buildUpon()
        uriBuilder.appendQueryParameter(
            "st", snsType.identifier.toString()
        )
        return uriBuilder.build().toString()
    }

    private fun getInviteString(snsType: SnsType): String {
        val builder = StringBuilder()
        // Check FullMessage
        if(inviteMessage.isEmpty()) {
            builder.append(getInviteLink(snsType))
        }
        else {
            builder.append(inviteMessage).append("\n").append(getInviteLink(snsType))
        }
        return builder.toString()
    }

    private fun getInviteLink(snsType: SnsType): String {
        return if(isIdentifier) {
            getInviteLinkAppendIdentifier(snsType)
        } else {
            inviteLink
        }
    }

    /**
     * 공유레이아웃 초기화
     */
    private fun init() {
        snsTypeQueue = getInstallSNSAppList()
        // Because the queue always holds URL and SMS, appCount is at least 2 here.
        val appCount = snsTypeQueue?.size ?: 0

        // Both flags are bool resources looked up by name in the host app's package, so the layout
        // choice follows resource qualifiers.
        val isTablet = activity.resources.getBoolean(activity.resources.getIdentifier("com_galvivo_sdk_is_tablet", "bool", activity.packageName))
        val isPortrait = activity.resources.getBoolean(activity.resources.getIdentifier("com_galvivo_sdk_is_portrait", "bool", activity.packageName))

        // The content view must be set before any findViewById below, or the lookups find nothing.
        this.setContentView(Resource.getLayoutId(activity, "promotion_ua_dialog"))
        val mainLayout = findViewById<ConstraintLayout>(Resource.getViewId(activity, "promotion_ua_root"))

        // Title
        val title = findViewById<TextView>(Resource.getViewId(activity, "promotion_ua_share_textview_share"))
        title.text = Resource.getString("hive_promotion_share_title")
        // Close
        val close = findViewById<HiveAnimationButton>(Resource.getViewId(activity, "promotion_ua_share_btn_close_image"))
        close.onClickedListener = object : HiveAnimationButton.OnClickedListener  {
            override fun onClick() {
                this@PromotionUAShareDialog.dismiss()
            }
        }

        // Each row is cleared first, so the buttons come only from this pass over the queue.
        val rows = arrayListOf<LinearLayout>()

        rows.add(findViewById<LinearLayout>(Resource.getViewId(activity, "promotion_ua_share_bottom_body_row1")).apply {
            this.removeAllViews()
        })
        rows.add(findViewById<LinearLayout>(Resource.getViewId(activity, "promotion_ua_share_bottom_body_row2")).apply {
            this.removeAllViews()
        })
        rows.add(findViewById<LinearLayout>(Resource.getViewId(activity, "promotion_ua_share_bottom_body_row3")).apply {
            this.removeAllViews()
        })

        if(appCount > 0) {
            // SetButton
            // 설치된 앱의 수를 확인하여 가로로 줄바꿈 처리
            for (index in 0 until appCount) {
                val root = View.inflate(activity, activity.resources.getIdentifier("promotion_ua_dialog_btn", "layout", activity.packageName), null) as FrameLayout
                val shareButton = root.findViewById<PromotionUAShareButton>(Resource.getViewId(activity, "promotion_ua_share_button"))
                // remove() takes the lowest-ordinal remaining type, so button order follows the
                // ordinal order described at getInstallSNSAppList.
                snsTypeQueue?.remove()?.let {
                    shareButton.buttonSNSType = it
                }

                // Every button routes through onClick, which reads the buttonSNSType assigned just
                // above.
                shareButton.setTouchEffect(onClick = { onClick(it) })

                // baseCount is the number of buttons per row. The margin rule below uses it to
                // spot the first button of each row.
                var baseCount = 5
                // 여기서 태블릿인지 판별해서 기기에 설치된 앱을 어떠한 방식으로 배치할지 결정한다.
                if(!isTablet) {
                    // 폰일 경우엔 가로 세로를 구별해야 한다.

                    if(isPortrait) {
                        // Phone portrait uses three per row: indexes 0 to 2 go to row 1, 3 to 5 to
                        // row 2, and 6 onward to row 3. Rows 2 and 3 are made visible only when a
                        // button lands in them.
                        baseCount = 3
                        when {
                            index >= 6 -> rows[2].addView(root).apply {
                                rows[2].visibility = View.VISIBLE
                            }
                            index >= 3 -> rows[1].addView(root).apply {
                                rows[1].visibility = View.VISIBLE
                            }
                            index < 3 -> rows[0].addView(root)
                        }
                    }
                    else {
                        // Phone landscape uses five per row: indexes 0 to 4 go to row 1 and the
                        // rest go to row 2.
                        baseCount = 5
                        when {
                            index >= 5 -> rows[1].addView(root).apply {
                                rows[1].visibility = View.VISIBLE
                            }
                            index < 5 -> rows[0].addView(root)
                        }
                    }
                }
                else {
                    // Tablets use four per row: indexes 0 to 3 go to row 1 and the rest go to row
                    // 2.
                    baseCount = 4
                    // 아래 로직은 미리 결정해놓은 개수로 2번째 줄이 세팅되어 지는 방식이다.
                    when {
                        index >= 4 -> rows[1].addView(root).apply {
                            rows[1].visibility = View.VISIBLE
                        }
                        index < 4 -> rows[0].addView(root)
                    }
                }

                // The view was inflated with a null parent, so it gets LinearLayout.LayoutParams
                // only from the addView above. This cast must stay after the row assignment.
                val lParams = root.layoutParams as LinearLayout.LayoutParams

                if(appCount >= 3) {
                    // For example, in portrait with baseCount 3, index 4 gives 4 % 3 = 1 and gets
                    // the left gap, while index 3 starts row 2 without one.
                    if(index % baseCount != 0) {
                        // 버튼 사이 왼쪽 간격 적용
                        val margingId =  activity.resources.getIdentifier("com_galvivo_sdk_ua_share_3btn_left_margin", "dimen", activity.packageName)
                        if (margingId > 0) {
                            lParams.setMargins(activity.resources.getDimensionPixelSize(margingId), 0, 0, 0)
                        }
                    }
                }
                else {
                    // Because appCount is at least 2, this branch means exactly two buttons, and
                    // only the second (index 1) gets the two-button gap.
                    if(appCount < 3) {
                        if(index % 2 != 0) {
                            // 버튼 사이 왼쪽 간격 적용
                            val margingId =  activity.resources.getIdentifier("com_galvivo_sdk_ua_share_2btn_left_margin", "dimen", activity.packageName)
                            if (margingId > 0) {
                                lParams.setMargins(activity.resources.getDimensionPixelSize(margingId), 0, 0, 0)
                            }
                        }
                    }
                }
            }
        }

        // 유동적인 높이를 위해 constant 로 layout을 구성하여 최대 3줄로 높이를 조절한다.
        val cLayoutLayoutParams = mainLayout.layoutParams as ConstraintLayout.LayoutParams

        // Boottom Layout Top Margin
        val margingId =  activity.resources.getIdentifier("com_galvivo_sdk_ua_share_btn_area_top_margin", "dimen", activity.packageName)

        // If the dimen resource is missing, topMargin stays 0.
        var topMargin = 0
        if (margingId > 0) {
            topMargin = activity.resources.getDimensionPixelSize(margingId)
        }

        // 3개 이상일 경우
        if(appCount >= 3) {
            // 3개 이상일 때 layout 간격 처리
            val margingId =  activity.resources.getIdentifier("com_galvivo_sdk_ua_share_3btn_area_left_margin", "dimen", activity.packageName)
            // Applied only when the three-button dimen exists. It gives every row the same left
            // inset and puts the top margin on rows 2 and 3.
            if (margingId > 0) {
                setBottomBodyMargin(topMargin, activity.resources.getDimensionPixelSize(margingId))
            }
        }

        // 레이아웃 사이즈 변경처리
        // 5개 이상일 경우
        if(appCount >= 5 && !isTablet) {
            // Phones with five or more buttons get the five-button width. Tablets with five or
            // more fall through to the four-button width. With fewer than four buttons, the
            // layout's own width is kept.
            val widthId =  activity.resources.getIdentifier("com_galvivo_sdk_ua_share_popup_5btn_width", "dimen", activity.packageName)
            if (widthId > 0) {
                val width = activity.resources.getDimensionPixelSize(widthId)
                cLayoutLayoutParams.width = width
            }
        }
        // 4개 이상일 경우
        else if(appCount >= 4) {
            val widthId =  activity.resources.getIdentifier("com_galvivo_sdk_ua_share_popup_4btn_width", "dimen", activity.packageName)
            if (widthId > 0) {
                val width = activity.resources.getDimensionPixelSize(widthId)
                cLayoutLayoutParams.width = width

            }
        }
    }

    /**
     * SNS 리스트 화면의 Margin처리
     */
    private fun setBottomBodyMargin(targetTopMarginSize: Int, targetLeftMarginSize: Int) {
        // Row 1 keeps a zero top margin so the gap appears only between rows. All three rows get
        // the left inset, whether visible or not.
        for (i in 1..3) {
            val lParams = (findViewById<LinearLayout>(Resource.getViewId(activity, "promotion_ua_share_bottom_body_row$i")).layoutParams as LinearLayout.LayoutParams)
            var topMargin = 0

            if(i != 1) {
                topMargin = targetTopMarginSize
            }

            lParams.setMargins(targetLeftMarginSize,topMargin ,0 , 0)
        }
    }

    /**
     * SMS 보내기
     */
    private fun sendSms() {
        // ACTION_SENDTO with an sms: URI and no number lets the messaging app pick the recipient.
        // The body uses the SMS variant of the invite text.
        val smsIntent = Intent(Intent.ACTION_SENDTO)
        smsIntent.data = Uri.parse("sms:")
        smsIntent.putExtra("sms_body",  getInviteString(SnsType.SMS))
        HiveActivity.getRecentActivity().startActivityForResultCatching(smsIntent, REQUEST_CODE_SEND_SMS)
    }

    /**
     * 공유
     */
    private fun sendText(snsType: SnsType) {
        val targetIntent: Intent = Intent()
        // The plain-text send is limited to the channel's package by setPackage and then wrapped
        // in a chooser titled from resources.
        targetIntent.action = Intent.ACTION_SEND
        targetIntent.putExtra(Intent.EXTRA_TEXT, getInviteString(snsType))
        targetIntent.type = "text/plain"

        val targetPackage = snsType.`package`
        // Every type that onClick routes here has a non-empty dotted package, so the target app is
        // always set.
        if (targetPackage.isNotEmpty()) {
            targetIntent.setPackage(targetPackage)
        }
        val intent = Intent.createChooser(targetIntent, Resource.getString("hive_promotion_share_selectapp"))
        // The chooser is started from the most recent HiveActivity rather than from the dialog's
        // own activity, so the result goes back to that activity.
        HiveActivity.getRecentActivity().startActivityForResultCatching(intent, REQUEST_CODE_SEND_TEXT)
    }

    /**
     * 페이스북 SNS 공유
     */
    private fun shareFacebook() {
        // If the Facebook share dialog cannot show link content, the tap does nothing and this
        // dialog stays open.
        if (ShareDialog.canShow(ShareLinkContent::class.java)) {
            // The whole invite message becomes the hashtag. The URL is the link with st=23 when
            // isIdentifier is set.
            val fbShareHashTag = ShareHashtag.Builder().setHashtag(inviteMessage).build()
            val linkContent = ShareLinkContent.Builder()
                .setShareHashtag(fbShareHashTag)
                .setContentUrl(Uri.parse(getInviteLink(SnsType.FACEBOOK)))
                .build()

            val facebookDialog = ShareDialog(activity)
            facebookDialog.show(linkContent)
        }
    }

    override fun dismiss() {
        // Finishing the host activity here means any close of this dialog also ends the activity
        // that shows it.
        super.dismiss()
        this.activity.finish()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        when(requestCode){
            REQUEST_CODE_SEND_SMS -> {
                if(resultCode == Activity.RESULT_OK) {

                }
            }
            else -> {

            }
        }
    }

    /*****************************************
     * BEGIN : OnClick
     *****************************************/
    override fun onClick(v: View) {
        // The cast requires that only PromotionUAShareButton views be registered with this
        // listener, as init() does.
        val snsType = (v as PromotionUAShareButton).buttonSNSType
        when(snsType) {
            SnsType.URL -> {
                copyClipBoard()
            }
            SnsType.SMS -> {
                sendSms()
            }
            SnsType.KAKAO, SnsType.LINE, SnsType.WHATSAPP , SnsType.MESSENGER, SnsType.WECHAT -> {
                sendText(snsType)
            }
            SnsType.FACEBOOK -> {
                shareFacebook()
            }
            else -> {

            }
        }
    }
    /*****************************************
     * END : OnClick
     *****************************************/

    public override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate runs first, then init() builds the content view and the buttons once per
        // creation.
        super.onCreate(savedInstanceState)
        init()
    }

}
