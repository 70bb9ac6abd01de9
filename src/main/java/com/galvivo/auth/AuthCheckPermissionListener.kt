/*
 * Handles the end of the permission check during initialization by marking the check as done when
 * the permission view was requested or is turned on in configuration, then fetching the whitelist
 * domain.
 */
package com.galvivo.auth

import com.galvivo.Auth
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.permission.CheckPermission
import com.galvivo.permission.PermissionImpl

internal class AuthCheckPermissionListener(
    private val initListener: AuthImpl.AuthInitListener?
) : CheckPermission.OnAuthCheckPermissionListener {

    override fun onAuthCheckPermissionListener() {
        LoggerImpl.d(Auth.TAG, "[Auth] onAuthCheckPermissionListener")
        if (PermissionImpl.hasCalledRequestPermissionViewData() || ConfigurationImpl.getHivePermissionViewOn()) {
            CheckPermission.checked()
        }
        // The init listener is only told to finish with code 0 from inside this callback, so
        // initialization waits for the whitelist request.
        AuthImpl.requestGetWhitelistDomain {
            initListener?.onFinish(0)
        }
    }
}
