/*
 * Registers a device for a player through the encrypted AuthV4 path. The reply's "data" object
 * supplies the seq and device key, which are kept alongside the raw object.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONObject

class DeviceAdd : AuthV4() {
    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_player_id)
        jsonBody.put(HiveKeys.KEY_signature)
        jsonBody.put(HiveKeys.KEY_device_key)
        jsonBody.put(HiveKeys.KEY_os)
        jsonBody.put(HiveKeys.KEY_device_model)
        jsonBody.put(HiveKeys.KEY_device_name)
    }

    /**
     * Assigned only in toResponse; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var response: DeviceAddResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.deviceAdd
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeviceAddResponse(coreResponse)
    }

    class DeviceAddResponse(coreResponse: Response) : AuthV4Response(coreResponse) {
        var seq = ""
        var deviceKey = ""
        var data: JSONObject? = null

        init {
            // Only a successful result (code 0 or 2300) is read; otherwise seq and deviceKey stay
            // empty and data stays null.
            if (isSuccess) {
                try {
                    val obj = contentJSONObject.optJSONObject("data")
                    if (obj != null) {
                        // optString yields "" for a missing key, so a reply without these fields
                        // leaves them empty rather than failing.
                        seq = obj.optString("seq")
                        deviceKey = obj.optString("device_key")
                    }
                    // Set even when null, so callers can tell a missing "data" object from a
                    // parsed one.
                    data = obj
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
