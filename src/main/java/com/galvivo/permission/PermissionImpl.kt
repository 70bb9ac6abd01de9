package com.galvivo.permission

import android.content.pm.PackageManager
import com.galvivo.Configuration
import com.galvivo.Permission
import com.galvivo.ResultAPI
import com.galvivo.configuration.ConfigurationImpl

object PermissionImpl {

    private var calledRequestPermissionViewData = false

    /** Whether the game asked for the permission data to show a notice of its own. */
    fun hasCalledRequestPermissionViewData() = calledRequestPermissionViewData

    /** The permissions that the game's manifest asks for. */
    fun getPermissionViewData(language: com.prilerex.hivecore.Configuration.HIVELanguage): Permission.PermissionViewData {
        val context = Configuration.context
        val requested = context.packageManager
            .getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        return Permission.PermissionViewData(requested?.toList() ?: emptyList())
    }

    /** The permission data for the game's own notice; while the library shows its notice there is none to give. */
    fun requestPermissionViewData(listener: Permission.PermissionViewDataListener) {
        calledRequestPermissionViewData = true
        if (ConfigurationImpl.getHivePermissionViewOn()) {
            listener.onPermissionViewData(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.AuthV4SkipPermissionView), null)
        } else {
            listener.onPermissionViewData(ResultAPI(), getPermissionViewData(com.prilerex.hivecore.Configuration.HIVELanguage.LanguageEN))
        }
    }
}
