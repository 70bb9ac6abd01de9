/*
 * Builds a request for appid, player_id and device_key to UrlManager.AuthV4.deviceGetSeq, and
 * reads one device's seq, os, model and name from the reply's "data" object. The base class builds
 * the request once the URL is set, and it handles the raw reply. The nested response fills its
 * fields only when the result is a success.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONObject

class DeviceGetSeq: AuthV4() {
    lateinit var response: DeviceGetSeqResponse
        private set

    init {
        put(jsonBody, HiveKeys.KEY_appid)
        put(jsonBody, HiveKeys.KEY_player_id)
        put(jsonBody, HiveKeys.KEY_device_key)
    }

    override fun toCoreRequest(): Request {
        super.coreRequest.setUrl(UrlManager.AuthV4.deviceGetSeq)
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeviceGetSeqResponse(coreResponse)
    }

    class DeviceGetSeqResponse(coreResponse: Response) : AuthV4.AuthV4Response(coreResponse) {
        /**
         * All four strings stay "" when the call fails, when "data" is absent, or when a key is
         * missing, because optString returns "" for absent keys.
         */
        var seq:String = ""
        var os:String = ""
        var deviceModel:String = ""
        var deviceName:String = ""

        var data:JSONObject? = null

        init {
            if(isSuccess) {
                try {
                    data = contentJSONObject.optJSONObject("data")?.also {detail->
                        seq = detail.optString("seq")
                        os = detail.optString("os")
                        deviceModel = detail.optString("device_model")
                        // key spelled as the server sends it
                        deviceName = detail.optString("deivce_name")
                    }
                } catch (e: Exception) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    // Overwrites the server's result, so the response reports a failure and
                    // resultMsg carries the exception text.
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
