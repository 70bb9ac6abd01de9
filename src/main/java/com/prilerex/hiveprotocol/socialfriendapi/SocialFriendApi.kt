/*
 * Base class for the social friend requests. toCoreRequest turns jsonBody into a UTF-8 body with
 * an Accept header set to JSON, after each subclass has set its URL. SocialFriendApiResponse reads
 * error_code and error_msg and redefines success as error_code == 0, which every subclass response
 * uses to decide whether to parse further.
 */
package com.prilerex.hiveprotocol.socialfriendapi

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse

open class SocialFriendApi : ProtocolRequest() {

    open class SocialFriendApiResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {

        /**
         * -1 marks failure by default: it is kept when the transport call failed and restored when
         * parsing throws.
         */
        var errorCode : Int = -1
        var errorMsg : String = ""

        init {
            try {
                if (coreResponse.isSuccess) {
                    // getInt throws when "error_code" is missing, so such a reply ends up with -1
                    // and an "[Exception]" message instead of success.
                    errorCode = contentJSONObject.getInt("error_code")
                    errorMsg = contentJSONObject.optString("error_msg")
                }
            } catch (ex : Exception) {
                Logger.protocolLog(ex.toString(), Logger.LogType.Warning)
                errorCode = -1
                errorMsg = "[Exception] $ex"
            }
        }

        /**
         * A transport-level success with error_code 5 is still a failure here. Only an explicit 0
         * counts.
         */
        override val isSuccess: Boolean
            get() = errorCode == 0
    }

    // region internal override functions
    override fun toCoreRequest() : Request {
        jsonBody.putCI()
        coreRequest.header["Accept"] = Request.ContentType.JSON.value
        coreRequest.contentType = Request.ContentType.TEXT_PLAIN
        // The body is a byte snapshot, so changes to jsonBody after this line are not sent.
        coreRequest.body = jsonBody.toString().toByteArray(charset = Charsets.UTF_8)
        return super.toCoreRequest()
    }

    /**
     * Sets no state. Subclasses call it first, then build their own response from coreResponse.
     */
    override fun toResponse(coreResponse: Response) {
    }
    // endregion
}
