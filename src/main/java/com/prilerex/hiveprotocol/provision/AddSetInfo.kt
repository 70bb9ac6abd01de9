/*
 * Sends the add-set-info provision call, whose body also carries player, server, SDK, agreement,
 * device and download keys, and wraps the reply in AddSetInfoResponse. The endpoint URL is set
 * before the Provision base builds the request. The base handles the reply before response is
 * assigned.
 */
package com.prilerex.hiveprotocol.provision

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager
import com.prilerex.hivecore.put

class AddSetInfo : Provision() {

    /** Protocol response */
    lateinit var response: AddSetInfoResponse
        /**
         * This stays uninitialized until toResponse runs, and reading it before then throws
         * UninitializedPropertyAccessException.
         */
        private set

    init {
        getJsonBody().put(HiveKeys.KEY_appid)
        getJsonBody().put(HiveKeys.KEY_country)
        getJsonBody().put(HiveKeys.KEY_language)
        getJsonBody().put(HiveKeys.KEY_game_language)
        getJsonBody().put(HiveKeys.KEY_did)
        getJsonBody().put(HiveKeys.KEY_hive_country)
        getJsonBody().put(HiveKeys.KEY_player_id)
        getJsonBody().put(HiveKeys.KEY_server_id)
        getJsonBody().put(HiveKeys.KEY_sdk_version)
        getJsonBody().put(HiveKeys.KEY_agreement)
        getJsonBody().put(HiveKeys.KEY_device)
        getJsonBody().put(HiveKeys.KEY_download)
        getJsonBody().put(HiveKeys.KEY_hive_certification_key)
    }

    override fun toCoreRequest(): Request {
        getCoreRequest().setUrl(UrlManager.Provision.getAddSetInfo())
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // AddSetInfoResponse adds nothing to ProvisionResponse, so callers read the result from
        // the base fields.
        response = AddSetInfoResponse(coreResponse)
    }

    class AddSetInfoResponse(coreResponse: Response) : ProvisionResponse(coreResponse)
}
