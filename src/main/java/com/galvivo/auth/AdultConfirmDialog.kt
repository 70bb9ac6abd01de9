package com.galvivo.auth

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.galvivo.Auth
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4WebViewDialog
import com.galvivo.base.Android
import com.galvivo.configuration.ConfigurationImpl
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Platform
import com.prilerex.hiveprotocol.Protocol
import com.prilerex.hiveprotocol.UrlManager
import com.prilerex.hiveprotocol.adultconfirm.AdultCheck
import org.json.JSONObject

/**
 * The adult-confirm page: the player proves its age there, then the server is asked whether it passed. The
 * signed-in v4 player, or the v1 account, is the one confirmed.
 */
class AdultConfirmDialog(activity: Activity, private val playerInfo: AuthV4.PlayerInfo?, private val listener: Auth.AuthAdultConfirmListener) {

    constructor(activity: Activity, listener: Auth.AuthAdultConfirmListener) : this(activity, null, listener)

    private val vid = playerInfo?.playerId?.toString() ?: AuthImpl.currentAccount?.vid ?: ""
    private val session = playerInfo?.playerToken ?: AuthImpl.currentAccount?.sessionKey ?: ""

    val webViewDialog = AuthV4WebViewDialog(
        activity, UrlManager.AdultConfirm.view,
        JSONObject().put("appid", ConfigurationImpl.appId).put("vid", vid).toString(),
        "hive", "adultconfirm", AuthV4WebViewDialog.CloseButtonType.TYPE_NORMAL,
        object : AuthV4WebViewDialog.AuthV4WebViewDialogListener {
            override fun onWebViewFinish(scheme: String?) {
                if (scheme == null) {
                    listener.onAuthAdultConfirm(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4CancelDialog, "adult confirm canceled"))
                } else {
                    check()
                }
            }

            override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
                listener.onAuthAdultConfirm(ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.AuthV4WebviewDialogError, "$errorCode $description"))
            }
        })

    private fun check() {
        Protocol { AdultCheck() }
            .setParam(HiveKeys.KEY_api, "adult_check")
            .setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            .setParam(HiveKeys.KEY_appversion, Android.getAppVersion())
            .setParam(HiveKeys.KEY_country, Platform.country)
            .setParam(HiveKeys.KEY_did, AuthImpl.DID)
            .setParam(HiveKeys.KEY_vid, vid)
            .setParam(HiveKeys.KEY_vid_sessionkey, session)
            .request {
                val result = when {
                    it.response.result.isFailure -> ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.AuthV4NetworkError, it.response.result.message)
                    it.response.isSuccess -> ResultAPI()
                    else -> ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4ServerResponseError, it.response.adultConfirmResultMsg)
                }
                Handler(Looper.getMainLooper()).post { listener.onAuthAdultConfirm(result) }
            }
    }

    fun show() = webViewDialog.show()

    fun dismiss() = webViewDialog.dismiss()
}
