/*
 * Asks the provisioning server whether remote logging is verified for a token and device. The
 * request goes through Provision for signing and encryption, and the reply sets verify and
 * remainMinutes from its data object.
 */
package com.prilerex.hiveprotocol.provision

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

/**
 * VerifyRemoteLogging Json
 * {
    "appid": "xxxxxxxx",
    "token": 토큰,
    "did": "did",
    "hive_certification_key": "decryption hiveCertificationKey key"
    }
 *
 */
class VerifyRemoteLogging : Provision() {

    /**
     * Body fields are registered at construction, before toCoreRequest serializes jsonBody.
     */
    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_token)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_hive_certification_key)
    }

    /**
     * Set only in toResponse; reading it first throws UninitializedPropertyAccessException.
     */
    lateinit var response: VerifyRemoteLoggingResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Provision.verifyRemoteLogging
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = VerifyRemoteLoggingResponse(coreResponse)
    }

    class VerifyRemoteLoggingResponse (coreResponse: Response) : ProvisionResponse(coreResponse) {
        var verify: Boolean = false
        var remainMinutes: Int = 0
        init {
            if (isSuccess()) {
                try {
                    contentJSONObject.optJSONObject("data")?.let {
                        // optBoolean and optInt fall back to false and 0, the same as the
                        // defaults, so a missing field reads as not verified with zero minutes.
                        verify = it.optBoolean("verify")
                        remainMinutes = it.optInt("remain_minutes")
                    }
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // -1 makes isSuccess false even though the server reported success.
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
