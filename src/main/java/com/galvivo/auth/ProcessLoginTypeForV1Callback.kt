/*
 * Handles a pre-login reply much like ProcessLoginTypeCallback, but reports to a PreLoginListener
 * instead of AuthImpl. On request failure the listener gets an error and a null object. Otherwise
 * it gets SUCCESS and a JSON object holding the reply's vid, uid and platform, the derived login
 * type's value and both session keys passed in at construction.
 */
package com.galvivo.auth

import com.prilerex.hiveprotocol.logincenter.PreLogin
import com.galvivo.Auth
import com.galvivo.ResultAPI
import com.galvivo.base.Property

import org.json.JSONObject

class ProcessLoginTypeForV1Callback(
    private val listener: AuthImpl.PreLoginListener,
    private val localIsAuthorized: Boolean,
    private val guestSessionkey: String,
    private val accountSessionkey: String
) : (PreLogin) -> Unit {
    override fun invoke(it: PreLogin) {
        if (!it.response.result.isSuccess) {
            listener.onPreLoginFinish(
                ResultAPI(
                    ResultAPI.UNDEFINED,
                    ResultAPI.Code.AuthNetworkErrorProcessLoginType,
                    ""
                ), null
            )
            return
        }
        var loginType = Auth.LoginType.GUEST
        // ACCOUNT requires a successful reply with non-blank vid, platform and uid, and it also
        // persists IS_AUTHORIZED as "true"; in every other case loginType stays GUEST.
        if (it.response.isSuccess && !it.response.vid.isBlank() && !it.response.platform.isBlank() && !it.response.uid.isBlank()) {
            Property.INSTANCE.setValue(AuthKeys.IS_AUTHORIZED, "true")
            Property.INSTANCE.writeProperties()
            loginType = Auth.LoginType.ACCOUNT
        }

        val obj = JSONObject()
        // If a put throws, the exception is only printed, and the listener still receives SUCCESS
        // with whatever fields were added before it.
        try {
            obj.put("vid", it.response.vid)
            obj.put("uid", it.response.uid)
            obj.put("platform", it.response.platform)
            obj.put("loginType", loginType.value)
            obj.put("guestSession", guestSessionkey)
            obj.put("authSession", accountSessionkey)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        listener.onPreLoginFinish(
            ResultAPI(
                ResultAPI.SUCCESS,
                ResultAPI.Code.Success,
                ""
            ), obj
        )
    }
}
