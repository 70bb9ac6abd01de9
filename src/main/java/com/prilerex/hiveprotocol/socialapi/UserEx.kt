/*
 * Requests a user profile, posting to undefinedRequest plus subPath when subPath is set and to
 * userV2 otherwise. The body starts with the cookies entry added at construction. UserExResponse
 * first receives the shared error fields from SocialApiResponse, then copies profile fields from
 * the reply JSON only when isSuccess() holds. Because opt getters are used, missing strings become
 * "" and missing flags become false.
 */
package com.prilerex.hiveprotocol.socialapi

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class UserEx : SocialApi() {
    /**
     * This is set only by toResponse, so it is unreadable until a reply has been handled.
     */
    lateinit var response: UserExResponse
        private set

    /**
     * Appended to the undefined-request url when set
     */
    var subPath: String? = null

    init {
        // This runs once per instance at construction, so the cookies entry is already in jsonBody
        // when toCoreRequest serializes it.
        jsonBody put HiveKeys.KEY_cookies
    }

    override fun toCoreRequest(): Request {
        // Any non-null subPath, even an empty one, selects undefinedRequest. Only null falls back
        // to userV2.
        coreRequest.url = subPath?.let { UrlManager.SocialApi.undefinedRequest + it }
                ?: UrlManager.SocialApi.userV2
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UserExResponse(coreResponse)
    }

    class UserExResponse(coreResponse: Response) : SocialApiResponse(coreResponse) {
        /**
         * "type"
         */
        var type: String = ""
        /**
         * "uid"
         */
        var uid: String = ""
        /**
         * "id"
         */
        var id: String = ""
        /**
         * "name"
         */
        var name: String = ""
        /**
         * "country"
         */
        var country: String = ""
        /**
         * "picture"
         */
        var picture: String = ""
        /**
         * "comment"
         */
        var comment: String = ""
        /**
         * "cached": true,
         */
        var cached: Boolean = false
        /**
         * "is_test_account": 0
         */
        var isTestAccount: Boolean = false

        /**
         * The superclass init has already run, so errorCode and errorMsg hold the parsed values
         * before this block decides anything.
         */
        init {
            //Error classify
            if (isSuccess()) {
                /**
                 * [Success]
                 */
                try {
                    type = contentJSONObject.optString("type")
                    uid = contentJSONObject.optString("uid")
                    id = contentJSONObject.optString("id")
                    name = contentJSONObject.optString("name")
                    country = contentJSONObject.optString("country")
                    picture = contentJSONObject.optString("picture")
                    comment = contentJSONObject.optString("comment")
                    cached = contentJSONObject.optBoolean("cached")
                    // Only the value 1 marks a test account. A value of 2, or an absent key (which
                    // optInt reads as 0), gives false.
                    isTestAccount = contentJSONObject.optInt("is_test_account") == 1
                } catch (e: Exception) {
                    // A failure while copying replaces the server's error fields with -1 and the
                    // exception text, which makes isSuccess false.
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    errorCode = -1
                    errorMsg = "[Exception] " + e.toString()
                }
            }
        }
    }

}
