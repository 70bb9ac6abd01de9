/*
 * Builds the adult check request: init calls the put extension on jsonBody for each listed key,
 * toCoreRequest sets the adult check URL before the parent encodes the body, and toResponse wraps
 * the reply in an AdultCheckResponse.
 */
package com.prilerex.hiveprotocol.adultconfirm

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

/**
 * Adult Check.
 */
internal class AdultCheck : AdultConfirm() {
    /**
     * Set only by toResponse; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var response: AdultCheckResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_api)
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_appversion)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_language)
        jsonBody.put(HiveKeys.KEY_market_id)
        jsonBody.put(HiveKeys.KEY_uid)
        jsonBody.put(HiveKeys.KEY_uid_sessionkey)
        jsonBody.put(HiveKeys.KEY_vid)
        jsonBody.put(HiveKeys.KEY_vid_sessionkey)
        jsonBody.put(HiveKeys.KEY_world)
    }

    /**
     * The URL is set first and AdultConfirm.toCoreRequest then encodes jsonBody, so entries
     * changed after construction still reach the body if changed before this call.
     */
    override fun toCoreRequest() = coreRequest.apply {
        url = UrlManager.AdultConfirm.adultCheck
    }.let {
        super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AdultCheckResponse(coreResponse)
    }

    internal class AdultCheckResponse(coreResponse: Response) : AdultConfirmResponse(coreResponse)
}
