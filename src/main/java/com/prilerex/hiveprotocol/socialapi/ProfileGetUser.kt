/*
 * Requests users from the profile API's profileGetUser endpoint with a uid list in the body, and
 * reads the "data" array from the reply. Success here is judged by the reply's result_code, not by
 * isSuccess.
 */
package com.prilerex.hiveprotocol.socialapi

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray

class ProfileGetUser: SocialApi() {

    lateinit var response: ProfileGetUserResponse private set

    class ProfileGetUserResponse(coreResponse: Response) : SocialApiResponse(coreResponse) {
        /**
         * Stays -1 unless result_code is 0.
         */
        var resultCode: Int = -1
        var dataListJsonArray: JSONArray? = null

        init {
            // Only result_code 0 enters this block, so resultCode and errorCode become 0 and
            // dataListJsonArray gets "data". Any other code leaves resultCode at -1,
            // dataListJsonArray null and errorCode as the base set it.
            if(contentJSONObject.optInt("result_code", -1) == 0) {
                try {
                    this.dataListJsonArray = contentJSONObject.optJSONArray("data")
                    this.resultCode = contentJSONObject.optInt("result_code")
                    this.errorCode = this.resultCode
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    this.errorCode = -1
                    this.errorMsg = "[Exception] $e"
                }
            }
        }
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ProfileApi.profileGetUser
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = ProfileGetUserResponse(coreResponse)
    }

    init {
        // Adds the KEY_uid_list entry to jsonBody at construction, ahead of any toCoreRequest
        // call.
        jsonBody.put(HiveKeys.KEY_uid_list)
    }
}
