/*
 * Builds a full-screen Android popup that lists, one row per permission group, the permissions
 * named in CheckPermission.shouldShowRationalePermissions, each with a title and a description
 * read from string resources. Construction first maps those permissions to group names, through
 * the package manager below Android Q and through a fixed table from Q on. It removes duplicates
 * into permissionList and adds "Common" to commonList when any group remains. Only when a finish
 * listener is given does it inflate the popup, install it as the activity's content view and fill
 * the rows in resetUI; the OK button and the back key both end in the listener's onFinished. A
 * configuration change re-inflates and refills the popup from the lists already computed, and the
 * Resources-taking string lookups let callers read the same texts from a Resources object they
 * choose.
 */
package com.galvivo.permission

import android.app.Activity
import android.content.Context
import android.content.pm.PermissionGroupInfo
import android.content.pm.PermissionInfo
import android.content.res.Resources
import android.os.Build
import android.text.Html
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import com.galvivo.Permission
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.ui.Configuration
import com.galvivo.ui.effect.setTouchEffect

class CheckPermissionLayoutV2 @JvmOverloads constructor(
    private val activity: Activity,
    private val finishedListener: OnFinishedListener? = null
) : RelativeLayout(activity) {

    /**
     * 퍼미션요청 완료 후 처리를 위한 리스너
     */
    interface OnFinishedListener {
        /**
         * 퍼미션요청 완료후 처리 함수
         */
        fun onFinished()
    }

    /**
     * Because View.inflate attaches to this layout and returns it, this ends up referring to this
     * view itself. It stays null while no listener was given, until a configuration change
     * inflates the popup.
     */
    private var rootView: RelativeLayout? = null
    /**
     * Container the group rows are added to. It is looked up again on every resetUI because
     * re-inflation replaces it.
     */
    private var permissionLayoutContentView: LinearLayout? = null
    private var permissionLayoutButtonOK: TextView? = null

    /**
     * 요청한 퍼미션들중 거절되어 팝업에 내용 표시할 퍼미션 그룹핑 리스트
     */
    var permissionList = ArrayList<String>()
        /**
         * Only this class fills the list; callers read the deduplicated group names that resetUI
         * turns into rows.
         */
        private set

    /**
     * 요청한 퍼미션들중 거절되어 팝업에 내용 표시용 공통 메시지
     */
    var commonList = ArrayList<String>()
        /**
         * Holds the single "Common" key whenever at least one group was found, for use with
         * getCommonContentsStr.
         */
        private set
    /**
     * Rows added by the last resetUI, kept so that the next pass can empty them before rebuilding.
     */
    private var textViewArr = ArrayList<LinearLayout>()
    /**
     * Application context used to resolve most resource IDs by name; the text itself is still read
     * through the activity or a passed Resources.
     */
    private val mContext: Context = activity.applicationContext

    init {
        // 리스너가 있을 때만 팝업 화면을 띄운다
        if (finishedListener != null) {
            // The cast yields this layout, and setContentView below replaces the whole activity
            // content with the popup.
            rootView = View.inflate(
                activity,
                context.resources.getIdentifier(
                    "hive_permission_popup",
                    "layout",
                    context.packageName
                ), this
            ) as RelativeLayout

            activity.setContentView(this.rootView)
        }
        // Both branches fill permissionList before resetUI reads it, so the check must come before
        // the UI pass. From Android Q a fixed permission-to-group table replaces the package
        // manager lookup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            checkPermissionGroupAndroidQ(activity)
        } else {
            checkPermissionGroup(activity)
        }

        if (finishedListener != null) {
            // Starts the row bookkeeping empty before the first build.
            textViewArr = ArrayList()
            resetUI()
        }
    }

    @Suppress("DEPRECATION")
    private fun checkPermissionGroup(context: Context) {
        permissionList.clear()
        try {
            // Each requested permission is resolved to its declared group, and a permission
            // without a group is skipped.
            for (requestPermission in CheckPermission.shouldShowRationalePermissions) {
                try {
                    val permissionInfo: PermissionInfo =
                        activity.packageManager.getPermissionInfo(
                            requestPermission,
                            0
                        )
                            ?: continue
                    val groupNameTemp = permissionInfo.group ?: continue
                    val permissionGroupInfo: PermissionGroupInfo =
                        activity.packageManager.getPermissionGroupInfo(groupNameTemp, 0)
                            ?: continue
                    val permissionGroupInfoName = permissionGroupInfo.name

                    // Only these nine platform groups are kept. Any other group name is dropped
                    // and never gets a row.
                    when (permissionGroupInfoName) {
                        "android.permission-group.STORAGE",
                        "android.permission-group.MICROPHONE",
                        "android.permission-group.CALENDAR",
                        "android.permission-group.LOCATION",
                        "android.permission-group.CONTACTS",
                        "android.permission-group.PHONE",
                        "android.permission-group.CAMERA",
                        "android.permission-group.SENSORS",
                        "android.permission-group.SMS" -> permissionList.add(
                            permissionGroupInfoName
                        )
                        else -> {
                        }
                    }
                } catch (e: Exception) {
                    // A lookup failure for one permission, such as an unknown name, is logged and
                    // the loop moves on to the next permission.
                    LoggerImpl.w("[CheckPermissionLayoutV2] $requestPermission Exception : $e")
                }
            }
        } catch (e: Exception) {
            LoggerImpl.w("[CheckPermissionLayoutV2] $e")
        }
        // Duplicates are removed through a HashSet, so CAMERA plus two LOCATION permissions give
        // two entries. The resulting order follows the set rather than the request order, and it
        // decides the row order in resetUI.
        val permissionSet: HashSet<String> = HashSet<String>(permissionList)
        permissionList.clear()
        permissionList.addAll(permissionSet)
        // The shared Common entry is added only when at least one group survives.
        if (permissionList.size > 0) {
            commonList.add("Common")
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun checkPermissionGroupAndroidQ(context: Context) {
        permissionList = ArrayList()

        try {
            for (requestPermission in CheckPermission.shouldShowRationalePermissions) {
                // Permissions outside the table map to an empty string and are not added, so they
                // produce no row.
                val permissionGroupInfo = getOldPermissionGroup(requestPermission)
                if (permissionGroupInfo.isNotBlank()) {
                    permissionList.add(permissionGroupInfo)
                }
            }
        } catch (e: Exception) {
            LoggerImpl.w(e.toString())
        }
        val permissionSet = HashSet(permissionList)
        permissionList.clear()
        permissionList.addAll(permissionSet)
        if (permissionList.size > 0) {
            // commonList is replaced here, so after this path it holds exactly one Common entry.
            commonList = ArrayList()
            commonList.add("Common")
        }
    }

    // 퍼미션 이름을 고정된 매핑으로 퍼미션 그룹 이름으로 변환 (해당 없으면 빈 문자열)
    private fun getOldPermissionGroup(permission: String): String {
        // ACCESS_COARSE_LOCATION returns the LOCATION group and USE_FINGERPRINT returns SENSORS. A
        // permission outside the table, such as POST_NOTIFICATIONS, returns an empty string.
        when (permission) {
            "android.permission.WRITE_CONTACTS",
            "android.permission.GET_ACCOUNTS",
            "android.permission.READ_CONTACTS" -> return "android.permission-group.CONTACTS"
            "android.permission.READ_CALENDAR",
            "android.permission.WRITE_CALENDAR" -> return "android.permission-group.CALENDAR"
            "android.permission.CAMERA" -> return "android.permission-group.CAMERA"
            "android.permission.SEND_SMS",
            "android.permission.RECEIVE_SMS",
            "android.permission.READ_SMS",
            "android.permission.RECEIVE_MMS",
            "android.permission.RECEIVE_WAP_PUSH",
            "android.permission.READ_CELL_BROADCASTS" -> return "android.permission-group.SMS"
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" -> return "android.permission-group.STORAGE"
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION" -> return "android.permission-group.LOCATION"
            "android.permission.READ_PHONE_STATE",
            "android.permission.CALL_PHONE",
            "android.permission.READ_PHONE_NUMBERS",
            "android.permission.ANSWER_PHONE_CALLS",
            "android.permission.ACCEPT_HANDOVER",
            "android.permission.USE_SIP",
            "android.permission.ACCESS_UCE_OPTIONS_SERVICE",
            "android.permission.ACCESS_UCE_PRESENCE_SERVICE" -> return "android.permission-group.PHONE"
            "android.permission.BODY_SENSORS",
            "android.permission.USE_BIOMETRIC",
            "android.permission.USE_FINGERPRINT" -> return "android.permission-group.SENSORS"
            "android.permission.RECORD_AUDIO" -> return "android.permission-group.MICROPHONE"
            else -> return ""
        }
    }

    private fun resetUI() {
        // IDs are resolved by name on each call, because the popup may have been re-inflated since
        // the last pass.
        permissionLayoutContentView = this.findViewById<View>(
            context.resources.getIdentifier(
                "hive_permission_scroll_content_linear",
                "id",
                context.packageName
            )
        ) as LinearLayout
        permissionLayoutButtonOK = this.findViewById<View>(
            context.resources.getIdentifier(
                "hive_permission_dialog_main_button",
                "id",
                context.packageName
            )
        ) as TextView
        // Tapping OK only notifies the listener through finish. Removing the views is left to
        // release or to the listener.
        permissionLayoutButtonOK?.setTouchEffect {
            finish()
        }

        // Rows from an earlier pass are emptied and forgotten before rebuilding, so a
        // configuration change does not duplicate them.
        for (linearLayout in textViewArr) {
            linearLayout.removeAllViews()
        }
        textViewArr.clear()

        val permissionCount = permissionList.size
        if (permissionCount > 0) {
            var index: Int
            var i = 0
            // Visits i = 0 to permissionCount - 1 once each. With three groups, index becomes 1, 2
            // and 3, and the loop breaks after the third row when index equals the count.
            do {
                index = i + 1
                // Index 0 gives the group's title and index 1 its description.
                val contexts =
                    getContentsStr(permissionList[i], 0)
                val signs = getContentsStr(permissionList[i], 1)
                // A group with no texts in getContentsStr, such as CONTACTS, yields two empty
                // strings and is skipped, so it shows no row.
                if (!contexts.isBlank() && !signs.isBlank()) {
                    // A fresh row is inflated without a parent, filled, and then added to the
                    // content container.
                    val linear = View.inflate(
                        activity, context.resources.getIdentifier(
                            "hive_permission_content",
                            "layout",
                            context.packageName
                        ), null
                    ) as LinearLayout
                    val textview = linear.findViewById<View>(context.resources.getIdentifier(
                            "hive_permission_string_text_view",
                            "id",
                            context.packageName
                        )
                                ) as TextView

                    // A light theme draws the title in dark grey; any other theme draws it in
                    // white.
                    val colorSchema = if (Configuration.hiveTheme == Configuration.HiveTheme.hiveLight) "#2d3137" else "#ffffff"

                    // The title is bold and the description follows on a new line. Both strings
                    // are placed into the HTML unescaped, so any markup in the resources is
                    // rendered. From API 24 the overload with a mode flag is used, and below that
                    // the older one.
                    textview.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Html.fromHtml(
                            "<font face='sans-serif' color='$colorSchema'> <b> $contexts </b></font> <br> $signs",
                            Html.FROM_HTML_MODE_LEGACY
                        )
                    } else {
                        @Suppress("DEPRECATION")
                        Html.fromHtml(
                            "<font face='sans-serif' color='$colorSchema'> <b> $contexts </b></font> <br> $signs"
                        )
                    }

                    // 리스트 아이템 중에 마지막만 margin을 없애고 싶을 때
                    if (i == permissionCount - 1) {
                        // Only the row at the last list index loses its text margins. The params
                        // object is changed in place before the row is added, so the first layout
                        // already uses the new margins.
                        val layoutParams = textview.layoutParams as LinearLayout.LayoutParams
                        layoutParams.setMargins(0, 0, 0, 0)
                    }
                    textViewArr.add(linear)
                    permissionLayoutContentView!!.addView(linear)
                }
                val isLoop = index < permissionCount
                i = index
                if (!isLoop) {
                    break
                }
            } while (true)
        }


        // The message view is made visible only when at least one group was found.
        if (permissionCount > 0) {
            val dialogMessage =
                findViewById<View>(
                    context.resources.getIdentifier(
                        "hive_permission_dialog_message",
                        "id",
                        context.packageName
                    )
                ) as TextView
            dialogMessage.visibility = View.VISIBLE
        }

        permissionLayoutButtonOK?.run {
            viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        permissionLayoutButtonOK?.viewTreeObserver?.removeOnGlobalLayoutListener(
                            this
                        )
                    } else {
                        @Suppress("DEPRECATION")
                        permissionLayoutButtonOK?.viewTreeObserver?.removeGlobalOnLayoutListener(
                            this
                        )
                    }
                }
            }
            )
        }
    }


    /**
     * 팝업 종료 함수
     */
    fun finish() {
        // Does not remove any views itself.
        finishedListener?.onFinished() // listener 의 onFinished 함수 호출
    }


    /**
     * 고정된 문구 추출 함수
     */
    fun getCommonContentsStr(commonName: String, index: Int): String {
        // Any name other than Common gives two empty strings. Index 0 returns the title and 1 the
        // description; any other index throws IndexOutOfBoundsException.
        val strings = ArrayList<String>()
        var condition = ""
        var sign = ""
        if (commonName == "Common") {
            condition = activity.getString(
                context.resources.getIdentifier("hive_permission_common_title", "string", context.packageName)
            )
            sign = activity.getString(
                context.resources.getIdentifier("hive_permission_common_desc", "string", context.packageName)
            )
        }
        strings.add(condition)
        strings.add(sign)
        return strings[index]
    }

    /**
     * 카테고리별 문구 추출 함수
     */
    fun getContentsStr(groupName: String, index: Int): String {
        // Both strings default to empty, so an unlisted group such as CONTACTS returns an empty
        // string for either index. The resource ID comes from the application context, while the
        // text is read through the activity. An index other than 0 or 1 throws.
        val strings = ArrayList<String>()
        var condition = ""
        var sign = ""
        when (groupName) {
            "android.permission-group.STORAGE" -> {
                condition = activity.getString(
                    mContext.resources.getIdentifier("hive_permission_storage_title", "string", mContext.packageName)
                )
                sign = activity.getString(
                    mContext.resources.getIdentifier("hive_permission_storage_desc", "string", mContext.packageName)
                )
            }
            "android.permission-group.MICROPHONE" -> {
                condition = activity.getString(
                    mContext.resources.getIdentifier("hive_permission_microphone_title", "string", mContext.packageName)
                )
                sign = activity.getString(
                    mContext.resources.getIdentifier("hive_permission_microphone_desc", "string", mContext.packageName)
                )
            }
            "android.permission-group.CALENDAR" -> {
                condition = activity.getString(
                    mContext.resources.getIdentifier("hive_permission_calendar_title", "string", mContext.packageName)
                )
                sign = activity.getString(
                    mContext.resources.getIdentifier("hive_permission_calendar_desc", "string", mContext.packageName)
                )
            }
            "android.permission-group.LOCATION" -> {
                condition = activity.getString(
                    mContext.resources.getIdentifier("hive_permission_location_title", "string", mContext.packageName)
                )
                sign = activity.getString(
                    mContext.resources.getIdentifier("hive_permission_location_desc", "string", mContext.packageName)
                )
            }
            "android.permission-group.PHONE" -> {
                condition = activity.getString(
                    mContext.resources.getIdentifier("hive_permission_phone_title", "string", mContext.packageName)
                )
                sign = activity.getString(
                    mContext.resources.getIdentifier("hive_permission_phone_desc", "string", mContext.packageName)
                )
            }

            "android.permission-group.CAMERA" -> {
                condition = activity.getString(
                    mContext.resources.getIdentifier("hive_permission_camera_title", "string", mContext.packageName)
                )
                sign = activity.getString(
                    mContext.resources.getIdentifier("hive_permission_camera_desc", "string", mContext.packageName)
                )
            }

            "android.permission-group.SENSORS" -> {
                condition = activity.getString(
                    mContext.resources.getIdentifier("hive_permission_sensors_title", "string", mContext.packageName)
                )
                sign = activity.getString(
                    mContext.resources.getIdentifier("hive_permission_sensors_desc", "string", mContext.packageName)
                )
            }

            "android.permission-group.SMS" -> {
                condition = activity.getString(
                    mContext.resources.getIdentifier("hive_permission_sms_title", "string", mContext.packageName)
                )
                sign = activity.getString(
                    mContext.resources.getIdentifier("hive_permission_sms_desc", "string", mContext.packageName)
                )
            }
        }
        strings.add(condition)
        strings.add(sign)
        return strings[index]
    }

    fun getPermissionViewCategory(permissionName: String?): Permission.PermissionCategory {
        // Maps a group name, or Common, to the category enum. CALENDAR, SENSORS, SMS and any
        // unknown name fall to Other, just as null does.
        return when (permissionName) {
            null -> Permission.PermissionCategory.Other
            "Common" -> Permission.PermissionCategory.Common
            "android.permission-group.MICROPHONE" -> Permission.PermissionCategory.Microphone
            "android.permission-group.CAMERA" -> Permission.PermissionCategory.Camera
            "android.permission-group.LOCATION" -> Permission.PermissionCategory.Location
            "android.permission-group.CONTACTS" -> Permission.PermissionCategory.Contacts
            "android.permission-group.PHONE" -> Permission.PermissionCategory.Phone
            "android.permission-group.STORAGE" -> Permission.PermissionCategory.Storage
            else -> Permission.PermissionCategory.Other
        }
    }

    fun getTitleStr(res: Resources): String {
        // The ID is resolved against the application package, while the text comes from the given
        // Resources.
        return res.getString(mContext.resources.getIdentifier("hive_permission_ui_title", "string", mContext.packageName))
    }

    fun onBackKeyDown() {
        // The back key behaves like the OK button and only notifies the listener.
        finish()
    }

    public override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        super.onConfigurationChanged(newConfig)
        // The old children are removed and the popup layout is inflated again, so resources
        // matching the new configuration are used. This runs whether or not a listener was given.
        rootView?.removeAllViews()
        rootView = View.inflate(
            activity,
            context.resources.getIdentifier(
                "hive_permission_popup",
                "layout",
                context.packageName
            ), this
        ) as RelativeLayout

        activity.setContentView(this.rootView)

        // Rows are rebuilt from the lists computed at construction; the permission check is not
        // repeated.
        resetUI()
    }

    fun release() {
        // Only empties this layout; the activity's content view is not replaced here.
        rootView?.removeAllViews()
    }

    /**
     * Same lookup as the activity-based overload, but the text is read from the Resources the
     * caller passes in.
     */
    fun getCommonContentsStr(res: Resources, commonName: String, index: Int): String {
        val strings = java.util.ArrayList<String>()
        var condition = ""
        var sign = ""
        if (commonName == "Common") {
            condition = res.getString(
                context.resources.getIdentifier(
                    "hive_permission_common_title",
                    "string",
                    context.packageName
                )
            )
            sign = res.getString(
                context.resources.getIdentifier(
                    "hive_permission_common_desc",
                    "string",
                    context.packageName
                )
            )
        }
        strings.add(condition)
        strings.add(sign)
        return strings[index]
    }

    /**
     * Mirrors the activity-based getContentsStr group for group; only the source of the text
     * differs. Unlisted groups again yield empty strings, and an index other than 0 or 1 throws.
     */
    fun getContentsStr(res: Resources, groupName: String, index: Int): String {
        val strings = java.util.ArrayList<String>()
        var condition = ""
        var sign = ""
        when (groupName) {
            "android.permission-group.STORAGE" -> {
                condition =
                    res.getString(
                        mContext.resources.getIdentifier(
                            "hive_permission_storage_title",
                            "string",
                            mContext.packageName
                        )
                    )
                sign = res.getString(
                    mContext.resources.getIdentifier(
                        "hive_permission_storage_desc",
                        "string",
                        mContext.packageName
                    )
                )
            }
            "android.permission-group.MICROPHONE" -> {
                condition =
                    res.getString(
                        mContext.resources.getIdentifier(
                            "hive_permission_microphone_title",
                            "string",
                            mContext.packageName
                        )
                    )
                sign = res.getString(
                    mContext.resources.getIdentifier(
                        "hive_permission_microphone_desc",
                        "string",
                        mContext.packageName
                    )
                )
            }
            "android.permission-group.CALENDAR" -> {
                condition =
                    res.getString(
                        mContext.resources.getIdentifier(
                            "hive_permission_calendar_title",
                            "string",
                            mContext.packageName
                        )
                    )
                sign = res.getString(
                    mContext.resources.getIdentifier(
                        "hive_permission_calendar_desc",
                        "string",
                        mContext.packageName
                    )
                )
            }
            "android.permission-group.LOCATION" -> {
                condition =
                    res.getString(
                        mContext.resources.getIdentifier(
                            "hive_permission_location_title",
                            "string",
                            mContext.packageName
                        )
                    )
                sign = res.getString(
                    mContext.resources.getIdentifier(
                        "hive_permission_location_desc",
                        "string",
                        mContext.packageName
                    )
                )
            }
            "android.permission-group.PHONE" -> {
                condition =
                    res.getString(
                        mContext.resources.getIdentifier(
                            "hive_permission_phone_title",
                            "string",
                            mContext.packageName
                        )
                    )
                sign = res.getString(
                    mContext.resources.getIdentifier(
                        "hive_permission_phone_desc",
                        "string",
                        mContext.packageName
                    )
                )
            }

            "android.permission-group.CAMERA" -> {
                condition =
                    res.getString(
                        mContext.resources.getIdentifier(
                            "hive_permission_camera_title",
                            "string",
                            mContext.packageName
                        )
                    )
                sign = res.getString(
                    mContext.resources.getIdentifier(
                        "hive_permission_camera_desc",
                        "string",
                        mContext.packageName
                    )
                )
            }

            "android.permission-group.SENSORS" -> {
                condition =
                    res.getString(
                        mContext.resources.getIdentifier(
                            "hive_permission_sensors_title",
                            "string",
                            mContext.packageName
                        )
                    )
                sign = res.getString(
                    mContext.resources.getIdentifier(
                        "hive_permission_sensors_desc",
                        "string",
                        mContext.packageName
                    )
                )
            }

            "android.permission-group.SMS" -> {
                condition =
                    res.getString(
                        mContext.resources.getIdentifier(
                            "hive_permission_sms_title",
                            "string",
                            mContext.packageName
                        )
                    )
                sign = res.getString(
                    mContext.resources.getIdentifier(
                        "hive_permission_sms_desc",
                        "string",
                        mContext.packageName
                    )
                )
            }
        }
        strings.add(condition)
        strings.add(sign)
        return strings[index]
    }
}
