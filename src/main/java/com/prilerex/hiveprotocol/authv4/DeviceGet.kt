/*
 * Builds a request for appid and player_id to UrlManager.AuthV4.deviceGet and parses the reply's
 * "data" object into a player id, the phone code and number, and a device array. toCoreRequest
 * puts the URL on coreRequest before the base class builds the request. toResponse lets the base
 * class handle the reply before the typed response is created.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray
import org.json.JSONObject

class DeviceGet: AuthV4() {
    lateinit var response: DeviceGetResponse
        private set

    init {
        put(jsonBody, HiveKeys.KEY_appid)
        put(jsonBody, HiveKeys.KEY_player_id)
    }

    override fun toCoreRequest(): Request {
        super.coreRequest.setUrl(UrlManager.AuthV4.deviceGet)
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeviceGetResponse(coreResponse)
    }

    class DeviceGetResponse(coreResponse: Response) : AuthV4.AuthV4Response(coreResponse) {
        var playerId:Long = 0L
        var phoneCode:String = ""
        var phoneNumber:String = ""
        var device:JSONArray? = null
        var data:JSONObject? = null

        init {
            // Parsing runs only on a success result; otherwise every field keeps its default of 0,
            // "" or null.
            if(isSuccess) {
                try {
                    // If "data" is missing or not an object, data stays null and the block is
                    // skipped; absent keys inside it give 0L, "" or a null array.
                    data = contentJSONObject.optJSONObject("data")?.also {detail->
                        playerId = detail.optLong("player_id")
                        phoneCode = detail.optString("phone_code")
                        phoneNumber = detail.optString("phone_number")
                        device = detail.optJSONArray("device")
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
