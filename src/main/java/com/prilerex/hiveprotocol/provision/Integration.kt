/*
 * Sends device, app and locale details to the provisioning server and applies the reply to shared
 * state. The init block names the body fields, and toCoreRequest points the request at the
 * integration endpoint before Provision signs and encrypts it. toResponse builds an
 * IntegrationResponse from the decrypted content. That response copies data fields into its own
 * properties and also writes Configuration.hiveCountry, Configuration.timezone and the mirror URLs
 * in UrlManager, so later requests see the new values.
 */
package com.prilerex.hiveprotocol.provision

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray
import org.json.JSONObject

/**
 * Integration request Json
 * {
    "did": "xxxxxxx",
    "appid": "xxxxxxxx",
    "device_country": "KR",
    "hive_country": "",
    "language": "ko",
    "game_language": "ko",
    "app_version": "1.0.0",
    "sdk_version": "1.0.0",
    "os": "iOS",
    "os_version": "14.0.0",
    "os_api_level": "26",
    "device_model": "iPhone12,1",
    "advertising_id": "xxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx",
    "android_id": "xxxxxxxxxxxxxxx",
    "mdn": "00000",
    "timezone_offset": " +0900",
    "agreement": "en",
    "download": "v-mtn-preprod",
    "hive_certification_key": "decryption hiveCertificationKey key"
    }
 *
 */
class Integration : Provision() {

    /**
     * Runs at construction, before any call to toCoreRequest reads jsonBody.
     */
    init {
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_device_country)
        jsonBody.put(HiveKeys.KEY_hive_country)
        jsonBody.put(HiveKeys.KEY_language)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_app_version)
        jsonBody.put(HiveKeys.KEY_sdk_version)
        jsonBody.put(HiveKeys.KEY_os)
        jsonBody.put(HiveKeys.KEY_os_version)
        jsonBody.put(HiveKeys.KEY_os_api_level)
        jsonBody.put(HiveKeys.KEY_device_model)
        jsonBody.put(HiveKeys.KEY_advertising_id)
        jsonBody.put(HiveKeys.KEY_android_id)
        jsonBody.put(HiveKeys.KEY_mdn)
        jsonBody.put(HiveKeys.KEY_timezone_offset)
        jsonBody.put(HiveKeys.KEY_agreement)
        jsonBody.put(HiveKeys.KEY_download)
        jsonBody.put(HiveKeys.KEY_hive_certification_key)
    }

    /**
     * Assigned in toResponse; reading it first throws UninitializedPropertyAccessException.
     */
    lateinit var response: IntegrationResponse
        private set

    override fun toCoreRequest(): Request {
        // Set before super.toCoreRequest, whose shown code only handles the body and headers.
        coreRequest.url = UrlManager.Provision.integration
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        // The base toResponse does nothing; the parsed result lives in response.
        super.toResponse(coreResponse)
        response = IntegrationResponse(coreResponse)
    }

    class IntegrationResponse (coreResponse: Response) : ProvisionResponse(coreResponse) {
        var maintenanceInfoJSONArray: JSONArray? = null
        var mirrorDomainJSONObject: JSONObject? = null
        /**
         * These are empty strings rather than null because optString yields "" when a key is
         * absent.
         */
        var did: String = ""
        var hiveCountry: String = ""
        var timezone: JSONObject? = null
        init {
            if (isSuccess()) {
                try {
                    // A missing data object leaves every property at its default, while resultCode
                    // stays as the server sent it.
                    contentJSONObject.optJSONObject("data")?.let {
                        did = it.optString("did")
                        hiveCountry = it.optString("hive_country")
                        // Written even when hive_country is absent, in which case the shared value
                        // becomes "".
                        Configuration.hiveCountry = hiveCountry
                        // The shared timezone is replaced only when the reply has one, but the
                        // timezone property below becomes null when it is missing.
                        it.optJSONObject("timezone")?.let {
                            Configuration.timezone = it
                        }
                        timezone = it.optJSONObject("timezone")
                        maintenanceInfoJSONArray = it.optJSONArray("maintenance")
                        // setMirrorUrl runs only for a present mirror object, and that same object
                        // is kept in mirrorDomainJSONObject. Otherwise the property is null.
                        mirrorDomainJSONObject = it.optJSONObject("mirror")?.let {
                            UrlManager.setMirrorUrl(it)
                            it
                        }
                    }
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
