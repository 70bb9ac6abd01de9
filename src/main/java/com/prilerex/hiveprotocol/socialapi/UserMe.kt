/*
 * Fetches the current user's profile from userMe with the plain body built by SocialApi.
 * UserMeResponse inherits the error_code and error_msg parsing. Its own init runs afterward and
 * fills the profile fields only when isSuccess() holds, leaving the "" and false defaults
 * otherwise.
 */
package com.prilerex.hiveprotocol.socialapi

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class UserMe : SocialApi() {
    /**
     * This is assigned only inside toResponse, so reading it earlier throws.
     */
    lateinit var response: UserMeResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.userMe
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // The parent toResponse is a no-op, so this line alone produces the parsed result.
        response = UserMeResponse(coreResponse)
    }

    class UserMeResponse(coreResponse: Response) : SocialApiResponse(coreResponse) {
        var uid: String = ""
        var id: String = ""
        var name: String = ""
        var email: String = ""
        var fbid: String = ""
        var picture: String = ""
        var country: String = ""
        var birthday: String = ""
        var gender: String = ""
        var comment: String = ""
        var isTestAccount: Boolean = false
        var cached: Boolean = false

        /**
         * This runs after SocialApiResponse's init, so the branch uses errorCode and errorMsg as
         * already parsed from the reply.
         */
        init {
            //Error classify
            if (isSuccess()) {
                /**
                 * [Success]
                 */
                try {
                    uid = contentJSONObject.optString("")
                    id = contentJSONObject.optString("")
                    name = contentJSONObject.optString("")
                    email = contentJSONObject.optString("")
                    fbid = contentJSONObject.optString("")
                    picture = contentJSONObject.optString("")
                    country = contentJSONObject.optString("")
                    birthday = contentJSONObject.optString("")
                    gender = contentJSONObject.optString("")
                    comment = contentJSONObject.optString("")
                    isTestAccount = contentJSONObject.optInt("") != 0
                    cached = contentJSONObject.optBoolean("")
                } catch (e: Exception) {
                    // Any exception here overrides the server's error fields with -1 and the
                    // exception text, so a reply that looked successful is reported as failed.
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    errorCode = -1
                    errorMsg = "[Exception] " + e.toString()
                }
            }
        }
    }

}
