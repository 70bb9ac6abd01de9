package com.galvivo.permission

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import com.galvivo.auth.AuthKeys
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle

/**
 * The permission notice: once, where the library shows it (hive_config.xml), and when the game's dangerous
 * permissions are not all granted, the notice (CheckPermissionLayoutV2) lists them before the start goes on.
 */
object CheckPermission {

    interface OnAuthCheckPermissionListener {
        fun onAuthCheckPermissionListener()
    }

    /** The permissions the notice explains: requested and not granted. */
    var shouldShowRationalePermissions = ArrayList<String>()
        private set

    private var requestStoragePermission = false

    fun setEnableRequestStoragePermission() {
        requestStoragePermission = true
    }

    /** The notice was seen: it is not shown again. */
    fun checked() {
        Property.INSTANCE.setValue(AuthKeys.IS_CHECKED_PERMISSION, "true")
        Property.INSTANCE.writeProperties()
    }

    fun checkPermission(activity: Activity, listener: OnAuthCheckPermissionListener) {
        shouldShowRationalePermissions = ArrayList(deniedPermissions(activity))
        val shown = Property.INSTANCE.getValue(AuthKeys.IS_CHECKED_PERMISSION) == "true"
        // Without a listener the notice only sorts the permissions into the groups it explains.
        if (shown || !ConfigurationImpl.getHivePermissionViewOn() || CheckPermissionLayoutV2(activity).permissionList.isEmpty()) {
            listener.onAuthCheckPermissionListener()
            return
        }
        HiveUiActivity.launch(activity, object : OnActivityLifecycle() {
            var layout: CheckPermissionLayoutV2? = null

            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                super.onCreate(activity, savedInstanceState)
                layout = CheckPermissionLayoutV2(activity, object : CheckPermissionLayoutV2.OnFinishedListener {
                    override fun onFinished() {
                        activity.finish()
                        listener.onAuthCheckPermissionListener()
                    }
                })
            }

            override fun onBackPressed(): Boolean {
                layout?.onBackKeyDown()
                return true
            }
        })
    }

    private fun deniedPermissions(activity: Activity): List<String> {
        val requested = activity.packageManager.getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions ?: return emptyList()
        return requested.filter { name ->
            (!name.endsWith("_EXTERNAL_STORAGE") || requestStoragePermission) && activity.checkSelfPermission(name) != PackageManager.PERMISSION_GRANTED
        }
    }
}
