/*
 * Handles the logout reply without reading it. The stored guest and account keys are always
 * overwritten and flushed; then the logout either goes through the Hive logout dialog or finishes
 * at once.
 */
package com.galvivo.auth

import com.prilerex.hiveprotocol.logincenter.Logout
import com.galvivo.Auth
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.ui.HiveUiActivity

class LogoutResultHandler(
    val apiName: String,
    val listener: Auth.AuthLogoutListener): (Logout)->Unit {

    override fun invoke(it: Logout) {
        Property.INSTANCE.setValue(AuthKeys.GUEST_VID, "")
        Property.INSTANCE.setValue(AuthKeys.GUEST_VID_TYPE, "")
        Property.INSTANCE.setValue(AuthKeys.GUEST_SESSION_KEY, "")
        Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID, "")
        Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID_TYPE, "")
        Property.INSTANCE.setValue(AuthKeys.ACCOUNT_SESSION_KEY, "")
        Property.INSTANCE.writeProperties()

        when {
            // For example, a current account with a non-blank uid opens LogoutLifecycle. A null
            // account, a null uid or a blank uid such as spaces takes the direct path instead,
            // with the same state reset and success report but no dialog.
            AuthImpl.currentAccount?.uid?.isNotBlank() == true ->
                HiveUiActivity.launch(HiveActivity.recentActivity,
                    LogoutLifecycle(apiName, listener))
            else -> {
                AuthImpl.currentAccount = null
                AuthImpl.loginType = Auth.LoginType.ACCOUNT

                AuthImpl.onLogoutFinish(ResultAPI(
                    ResultAPI.SUCCESS,
                    ResultAPI.Code.Success, "[logout] success"),
                    apiName,
                    listener)
            }
        }
    }
}
