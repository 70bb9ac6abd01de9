package com.galvivo.permission

import android.content.pm.PackageManager
import com.galvivo.Configuration
import com.galvivo.Permission

object PermissionImpl {

    /** The permissions that the game's manifest asks for. */
    fun getPermissionViewData(language: com.prilerex.hivecore.Configuration.HIVELanguage): Permission.PermissionViewData {
        val context = Configuration.context
        val requested = context.packageManager
            .getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        return Permission.PermissionViewData(requested?.toList() ?: emptyList())
    }
}
