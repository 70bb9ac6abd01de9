/*
 * Turns the guest login response into stored credentials, shared AuthImpl state and one result for
 * the caller. A failed request is reported as a network error. Otherwise the server response picks
 * one of four paths: success, expired session, blacklist or generic failure. Every path except the
 * blacklist one clears isLoginInProgress and reports at once. The blacklist path opens a
 * maintenance activity whose dismiss listener finishes the login later.
 */
package com.galvivo.auth

import android.content.Intent
import android.content.pm.ActivityInfo
import com.prilerex.hiveprotocol.logincenter.GuestLogin
import com.galvivo.Auth
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.Util

class GuestLoginResultHandler(
    val apiName: String,
    val listener : Auth.AuthLoginListener): (GuestLogin)->Unit {

    override fun invoke(it: GuestLogin) {
        when {
            // The outer check is on the request result; the server response itself is examined
            // only when that succeeds.
            it.response.result.isSuccess -> {
                // Read once and placed in each Auth.Account built below and in the maintenance
                // lifecycle.
                val did = Property.INSTANCE.getValue(AuthKeys.DID)
                when {
                    // The response's own success is checked before errno, so errno 2300 only
                    // matters inside this branch.
                    it.response.isSuccess -> {
                        // guest login success
                        Property.INSTANCE.setValue(AuthKeys.GUEST_VID, it.response.guestVid)
                        Property.INSTANCE.setValue(AuthKeys.GUEST_VID_TYPE, "v1")
                        Property.INSTANCE.setValue(AuthKeys.GUEST_SESSION_KEY, it.response.guestSessionkey)
                        Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID, "")
                        Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID_TYPE, "")
                        Property.INSTANCE.setValue(AuthKeys.ACCOUNT_SESSION_KEY, "")
                        Property.INSTANCE.writeProperties()

                        LoggerImpl.i(Auth.TAG, "[Login] [internalGuestLogin] success")
                        // loginType becomes AUTO even though the type reported below is GUEST.
                        // currentAccount holds the guest vid, did and session key, with null in
                        // its second field.
                        AuthImpl.loginType = Auth.LoginType.AUTO
                        AuthImpl.currentAccount = Auth.Account(
                            it.response.guestVid, null, did, it.response.guestSessionkey
                        )
                        AuthImpl.isLoginInProgress = false
                        AuthImpl.onLoginFinish(
                            when (it.response.errno) {
                                // For example, a successful response with errno 2300 reports
                                // SUCCESS with code RefundUser, and any other errno on success
                                // reports Code.Success.
                                2300 -> ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.RefundUser,
                                    "[Login] [internalGuestLogin] success")
                                else -> ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success,
                                    "[Login] [internalGuestLogin] success")
                            },
                            Auth.LoginType.GUEST,
                            AuthImpl.currentAccount,
                            null,
                            apiName,
                            listener)
                    }
                    // For example, errno 10 on a failed response erases the stored guest keys and
                    // reports INVALID_SESSION with an account that has the returned vid but a null
                    // session key.
                    it.response.errno == 10 -> {
                        // session expired(invalid session)
                        Property.INSTANCE.setValue(AuthKeys.GUEST_VID, "")
                        Property.INSTANCE.setValue(AuthKeys.GUEST_VID_TYPE, "")
                        Property.INSTANCE.setValue(AuthKeys.GUEST_SESSION_KEY,"")
                        Property.INSTANCE.writeProperties()

                        LoggerImpl.w(Auth.TAG, "[Login] [internalGuestLogin] invalid session")
                        // After this path loginType is ACCOUNT, unlike the AUTO set on success.
                        AuthImpl.loginType = Auth.LoginType.ACCOUNT
                        AuthImpl.currentAccount = Auth.Account(it.response.guestVid, null, did, null)
                        AuthImpl.isLoginInProgress = false
                        AuthImpl.onLoginFinish(ResultAPI(
                            ResultAPI.INVALID_SESSION,
                            ResultAPI.Code.AuthInvalidGuestSession,
                            "[Login] [internalGuestLogin] invalid session"),
                            Auth.LoginType.GUEST,
                            AuthImpl.currentAccount,
                            null,
                            apiName,
                            listener)
                    }
                    // This path leaves isLoginInProgress set and does not call onLoginFinish;
                    // GuestLoginMaintenanceDismissListener does both when the dialog closes.
                    it.response.errno == 2000 -> {
                        // black list
                        val logMsg =
                            "[Login] [internalGuestLogin] black list user : " + it.response.block_message
                        LoggerImpl.w(Auth.TAG, logMsg)

                        // block_action 1 maps to EXIT; 2 and every other value map to DONE.
                        val autype = when (it.response.block_action) {
                            1 -> Auth.AuthMaintenanceActionType.EXIT
                            2 -> Auth.AuthMaintenanceActionType.DONE
                            else -> Auth.AuthMaintenanceActionType.DONE
                        }
                        val authMaintenanceInfo = AuthImpl.AuthMaintenanceInfoInternal(
                            it.response.block_title, it.response.block_message,
                            it.response.block_html_message, it.response.block_button, autype,
                            "", -1, it.response.block_customerButton, it.response.block_customerLink)

                        val intent = Intent()
                        // The UI activity's orientation follows the current recentActivity:
                        // portrait there gives sensor portrait, and anything else gives sensor
                        // landscape.
                        intent.putExtra("hive_ui_activity_orientation",
                            when(Util.isPortrait(HiveActivity.recentActivity)) {
                                true -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                                else -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                            })
                        // The response object itself is passed on so the dismiss listener can
                        // rebuild the guest account from it.
                        HiveUiActivity.launch(HiveActivity.recentActivity,
                            intent, GuestLoginMaintenanceLifecycle(authMaintenanceInfo, it, did,
                                logMsg, apiName, listener))
                    }
                    else -> {
                        // Any other errno on an unsuccessful response lands here and reports
                        // RESPONSE_FAIL with no account.
                        LoggerImpl.w(Auth.TAG, "[Login] [internalGuestLogin] guest login developer error.")
                        AuthImpl.isLoginInProgress = false
                        AuthImpl.onLoginFinish(ResultAPI(
                            ResultAPI.RESPONSE_FAIL,
                            ResultAPI.Code.AuthServerResponseNotSuccessful,
                            "[Login] [internalGuestLogin] guest login developer error."),
                            Auth.LoginType.GUEST,
                            null,
                            null,
                            apiName,
                            listener)
                    }
                }
            }
            else -> {
                // Reached when the request result failed, whatever the response body holds.
                LoggerImpl.w(Auth.TAG, "[Login] [internalGuestLogin] network error.")
                AuthImpl.isLoginInProgress = false
                AuthImpl.onLoginFinish(ResultAPI(
                    ResultAPI.NETWORK,
                    ResultAPI.Code.AuthNetworkErrorGuestLogin,
                    "[Login] [internalGuestLogin] network error."),
                    Auth.LoginType.GUEST,
                    null,
                    null,
                    apiName,
                    listener)
            }
        }
    }
}
