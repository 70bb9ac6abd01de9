/*
 * Sends the appid, the player and phone fields, a signature, and the device key, os, model and
 * name to UrlManager.AuthV4.deviceSetUser. It reads seq and device_key back from the reply's
 * "data" object. toResponse runs the base handling first and then builds the typed response, which
 * parses only on a success result.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONObject

class DeviceSetUser: AuthV4() {
    lateinit var response: DeviceSetUserResponse
        private set

    init {
        put(jsonBody, HiveKeys.KEY_appid)
        put(jsonBody, HiveKeys.KEY_player_id)
        put(jsonBody, HiveKeys.KEY_phone_number)
        put(jsonBody, HiveKeys.KEY_phone_code)
        put(jsonBody, HiveKeys.KEY_signature)
        put(jsonBody, HiveKeys.KEY_device_key)
        put(jsonBody, HiveKeys.KEY_os)
        put(jsonBody, HiveKeys.KEY_device_model)
        put(jsonBody, HiveKeys.KEY_device_name)
    }

    override fun toCoreRequest(): Request {
        super.coreRequest.setUrl(UrlManager.AuthV4.deviceSetUser)
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeviceSetUserResponse(coreResponse)
    }

    class DeviceSetUserResponse(coreResponse: Response) : AuthV4.AuthV4Response(coreResponse) {
        var seq:String = ""
        /**
         * Taken from the reply's "device_key"; it stays "" when the call fails or the key is
         * absent.
         */
        var deviceKey:String = ""
        var data:JSONObject? = null

        init {
            if(isSuccess) {
                try {
                    // Without a "data" object this block is skipped and data stays null, so
                    // callers can tell a reply with no data from one whose strings are empty.
                    data = contentJSONObject.optJSONObject("data")?.also {detail->
                        seq = detail.optString("seq")
                        deviceKey = detail.optString("device_key")
                    }
                } catch (e: Exception) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
