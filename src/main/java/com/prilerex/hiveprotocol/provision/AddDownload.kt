/*
 * Sends the add-download provision call and wraps its reply. toCoreRequest sets the endpoint URL
 * before the Provision base builds the request. toResponse lets the base handle the reply before
 * it fills response.
 */
package com.prilerex.hiveprotocol.provision

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager
import com.prilerex.hivecore.put

class AddDownload : Provision() {

	/** Protocol 응답 */
	lateinit var response: AddDownloadResponse
		/**
		 * This is assigned only in toResponse, so reading it earlier throws
		 * UninitializedPropertyAccessException.
		 */
		private set

	init
	{
		// Each key is passed to the single-argument put extension from hivecore to fill the JSON
		// body for this call.
		getJsonBody().put(HiveKeys.KEY_appid)
		getJsonBody().put(HiveKeys.KEY_app_version)
		getJsonBody().put(HiveKeys.KEY_country)
		getJsonBody().put(HiveKeys.KEY_language)
		getJsonBody().put(HiveKeys.KEY_game_language)
		getJsonBody().put(HiveKeys.KEY_did)
		getJsonBody().put(HiveKeys.KEY_os)
		getJsonBody().put(HiveKeys.KEY_os_api_level)
		getJsonBody().put(HiveKeys.KEY_os_version)
		getJsonBody().put(HiveKeys.KEY_device_model)
		getJsonBody().put(HiveKeys.KEY_hive_country)
		getJsonBody().put(HiveKeys.KEY_referrer)
		getJsonBody().put(HiveKeys.KEY_hive_certification_key)
	}

	override fun toCoreRequest(): Request
	{
		getCoreRequest().setUrl(UrlManager.Provision.getAddDownload())
		return super.toCoreRequest()
	}

	override fun toResponse(coreResponse: Response)
	{
		super.toResponse(coreResponse)

		response = AddDownloadResponse(coreResponse)
	}

	class AddDownloadResponse(coreResponse: Response) : ProvisionResponse(coreResponse)
}
