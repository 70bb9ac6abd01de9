/*
 * Sends a message to the messageWrite URL. The instance's init registers uid, text, picture,
 * thumbnail, push and invite in jsonBody, and SocialFriendApi.toCoreRequest later serializes that
 * body. On a reply with error_code 0, MessageWriteResponse copies uid, fbid and the push and
 * invite flags. Fields must be set on jsonBody before toCoreRequest runs, since the body is
 * converted to bytes there.
 */
package com.prilerex.hiveprotocol.socialfriendapi

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class MessageWrite : SocialFriendApi() {

    class MessageWriteResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse) {

        /**
         * These keep their defaults ("" and false) when error_code is not 0, so they cannot be
         * told apart from empty or false server values without isSuccess.
         */
        var uid = ""
        var fbid = ""
        var pushResult = false
        var inviteResult = false

        init {
            if (this.isSuccess) {
                try {
                    // optString and optBoolean return "" and false for missing keys, so a partial
                    // reply parses without reaching the catch.
                    uid = contentJSONObject.optString("uid")
                    fbid =  contentJSONObject.optString("fbid")
                    pushResult = contentJSONObject.optBoolean("push_result")
                    inviteResult = contentJSONObject.optBoolean("invite_result")
                } catch (ex : Exception) {
                    Logger.protocolLog(ex.toString(), Logger.LogType.Warning)
                    errorCode = -1
                    errorMsg = "[Exception] $ex"
                }
            }
        }
    }

    lateinit var response : MessageWriteResponse
        private set

    // region internal override functions
    override fun toCoreRequest() : Request {
        coreRequest.url = UrlManager.SocialFriendApi.messageWrite
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = MessageWriteResponse(coreResponse)
    }
    // endregion

    // Registers the message fields in the request body
    init {
        put(jsonBody, HiveKeys.KEY_uid)
        put(jsonBody, HiveKeys.KEY_text)
        put(jsonBody, HiveKeys.KEY_picture)
        put(jsonBody, HiveKeys.KEY_thumbnail)
        put(jsonBody, HiveKeys.KEY_push)
        put(jsonBody, HiveKeys.KEY_invite)
    }

}
