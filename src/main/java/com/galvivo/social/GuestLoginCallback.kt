/*
 * Handles the guest login response. On success it stores the returned session value under the
 * guest key and records the current uid. It then hands the uid, device id and session to the auth
 * module's login hook. After that it either forwards the response or, for a refunded user, opens a
 * repayment screen whose action restarts guest auth. On failure the listener gets the guest-login
 * error code and no body.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.GuestLogin
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.auth.AuthImpl
import com.galvivo.auth.AuthKeys
import com.galvivo.base.Property
import com.galvivo.repayment.Repayment

class GuestLoginCallback(private val listener: SocialHive.AsyncRequestListener, private val guestLoginParam: SocialHive.GuestLoginParam) : Function2<ResultAPI, GuestLogin, Unit> {

    override fun invoke(resultApi: ResultAPI, guestLogin: GuestLogin) {
        if (resultApi.isSuccess) {
            try {
                // This write comes before the uid check, so the property is updated even when no
                // current uid is set.
                Property.INSTANCE.setValue(SocialKeys.PEPPERMINT_GUEST, guestLogin.response.jsonResponseData.optString(SocialKeys.PEPPERMINT_GUEST))
                if (!AuthImpl.getPeppermintCurrentUid().isNullOrEmpty()) {
                    Property.INSTANCE.setValue(SocialKeys.PEPPERMINT_GUEST_UID, AuthImpl.getPeppermintCurrentUid())
                    if (guestLogin.response.jsonResponseData.has(SocialKeys.PEPPERMINT_GUEST)) {
                        val session = guestLogin.response.jsonResponseData.optString(SocialKeys.PEPPERMINT_GUEST)
                        AuthImpl.setPeppermintCurrentSession(session)
                        // The session key is removed from the response after it is saved, so the
                        // listener below receives the data without it.
                        guestLogin.response.jsonResponseData.remove(SocialKeys.PEPPERMINT_GUEST)
                    }

                    val isRefunded = AuthImpl.onC2SModuleLogin(AuthImpl.getPeppermintCurrentUid(), Property.INSTANCE.getValue(AuthKeys.DID), AuthImpl.getPeppermintCurrentSession())
                    // The refund path is taken only when the hook returns true and the server code
                    // is also RefundUser. Either condition alone falls through to forwarding the
                    // response.
                    if (isRefunded && resultApi.code == ResultAPI.Code.RefundUser) {
                        //refundUser
                        val currentActivity = HiveActivity.getRecentActivity()

                        val repayment: Repayment = Repayment(currentActivity)
                        // The repayment action keeps the same login parameters and listener, so
                        // the retry starts again at guest auth with the same guest uid.
                        repayment.show(GuestLoginRepaymentAction(guestLoginParam, listener))
                    } else {
                        listener.onComplete(resultApi, guestLogin.response.jsonResponseData)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            val newResultApi = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestLogin, "")
            listener.onComplete(newResultApi, null)
        }
    }
}
