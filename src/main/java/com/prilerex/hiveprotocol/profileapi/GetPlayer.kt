/*
 * Defines the profile get-player call: init passes appid, player_id and origin to put, ProfileApi
 * encrypts and signs the body once toCoreRequest has set the URL, and GetPlayerResponse reads the
 * "data" array after ProfileApiResponse has decrypted and checked the reply.
 */
package com.prilerex.hiveprotocol.profileapi

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray

class GetPlayer : ProfileApi() {
    class GetPlayerResponse : ProfileApiResponse {
        /**
         * Null unless resultCode is 0 or more and "data" is read as a JSON array.
         */
        var data: JSONArray? = null

        constructor(coreResponse: Response) : super(coreResponse) {
            if (isSuccess) {
                try {
                    data = contentJSONObject.getJSONArray("data")
                } catch (e: Exception) {
                    Logger.protocolLog(
                        e.toString(),
                        Logger.LogType.Warning
                    )
                    // Setting resultCode to -1 makes isSuccess false, so a reply without a usable
                    // data array counts as failed.
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }

    // Response
    lateinit var response: GetPlayerResponse
        private set

    init {
        put(jsonBody, HiveKeys.KEY_appid)
        put(jsonBody, HiveKeys.KEY_player_id)
        put(jsonBody, HiveKeys.KEY_origin)
    }

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ProfileApi.getPlayer
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetPlayerResponse(coreResponse)
    }
}
