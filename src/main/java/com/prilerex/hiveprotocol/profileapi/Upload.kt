/*
 * Defines the profile upload call: init passes thirteen app, device and profile keys, including
 * KEY_profile_img, to put for jsonBody, toCoreRequest sets the upload URL before ProfileApi signs
 * and encrypts the body, and toResponse keeps the decrypted UploadResponse.
 */
package com.prilerex.hiveprotocol.profileapi

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class Upload : ProfileApi() {
    class UploadResponse : ProfileApiResponse {
        constructor(coreResponse: Response) : super(coreResponse)
    }

    // Response
    lateinit var response: UploadResponse
        private set

    init {
        put(jsonBody, HiveKeys.KEY_appid)
        put(jsonBody, HiveKeys.KEY_player_id)
        put(jsonBody, HiveKeys.KEY_did)
        put(jsonBody, HiveKeys.KEY_sdk_version)
        put(jsonBody, HiveKeys.KEY_os_version)
        put(jsonBody, HiveKeys.KEY_os_api_level)
        put(jsonBody, HiveKeys.KEY_os)
        put(jsonBody, HiveKeys.KEY_device_model)
        put(jsonBody, HiveKeys.KEY_country)
        put(jsonBody, HiveKeys.KEY_game_language)
        put(jsonBody, HiveKeys.KEY_idp_id)
        put(jsonBody, HiveKeys.KEY_profile_img)
        put(jsonBody, HiveKeys.KEY_profile_name)
    }

    /**
     * ProfileApi.toCoreRequest sets the body and headers but not the URL, so each subclass sets
     * the URL here.
     */
    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ProfileApi.upload
        return super.toCoreRequest()
    }

    /**
     * Reading response before this call throws, because it is lateinit.
     */
    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UploadResponse(coreResponse)
    }
}
