/*
 * Defines the profile file-upload call, which differs from Upload by sending KEY_image_data in
 * place of KEY_profile_img. init passes its thirteen keys to put for jsonBody, toCoreRequest sets
 * the uploadFile URL before ProfileApi signs and encrypts the body, and toResponse stores
 * UploadFileResponse.
 */
package com.prilerex.hiveprotocol.profileapi

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class UploadFile : ProfileApi() {
    class UploadFileResponse : ProfileApiResponse {
        constructor(coreResponse: Response) : super(coreResponse)
    }

    // Response
    lateinit var response: UploadFileResponse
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
        put(jsonBody, HiveKeys.KEY_profile_name)
        // The image data is part of jsonBody, so it is covered by the SHA-256 signature and sent
        // inside the AES128-encrypted body.
        put(jsonBody, HiveKeys.KEY_image_data)
    }

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ProfileApi.uploadFile
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UploadFileResponse(coreResponse)
    }
}
