/*
 * Sends uid and hash to the Mercury checkUid URL as unencrypted JSON and exposes the reply as
 * CheckUidResponse once toResponse has run, with success meaning error is 0.
 */
package com.prilerex.hiveprotocol.mercury

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class CheckUid : Mercury() {

    init {
        put(jsonBody, HiveKeys.KEY_uid)
        put(jsonBody, HiveKeys.KEY_hash)
    }

    /**
     * Unset until toResponse assigns it.
     */
    lateinit var response: CheckUidResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Mercury.checkUid

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = CheckUidResponse(coreResponse)
    }

    class CheckUidResponse(coreResponse: Response) : MercuryResponse(coreResponse)
}
