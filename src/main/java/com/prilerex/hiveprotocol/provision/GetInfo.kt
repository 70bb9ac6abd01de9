/*
 * Requests app and device info and applies the reply to global settings. The response has no
 * fields of its own: it passes any mirror object to UrlManager and the hive country and timezone
 * to Configuration. Unlike the other responses here, it parses data without checking isSuccess and
 * without a try block. Any exception from the Configuration or UrlManager calls therefore
 * propagates out of toResponse.
 */
package com.prilerex.hiveprotocol.provision

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager
import com.prilerex.hivecore.put

import org.json.JSONObject

/**
 * GetInfo 클래스
 * GetInfo를 이용한 Request, Response Class
 */

class GetInfo : Provision() {

    /** Protocol response */
    lateinit var response: GetInfoResponse
        private set

    init {
        getJsonBody().put(HiveKeys.KEY_appid)
        getJsonBody().put(HiveKeys.KEY_app_version)
        getJsonBody().put(HiveKeys.KEY_advertising_id)
        getJsonBody().put(HiveKeys.KEY_android_id)
        getJsonBody().put(HiveKeys.KEY_country)
        getJsonBody().put(HiveKeys.KEY_language)
        getJsonBody().put(HiveKeys.KEY_game_language)
        getJsonBody().put(HiveKeys.KEY_did)
        getJsonBody().put(HiveKeys.KEY_mdn)
        getJsonBody().put(HiveKeys.KEY_timezone_offset)
        getJsonBody().put(HiveKeys.KEY_timestamp)
        getJsonBody().put(HiveKeys.KEY_agreement)
        getJsonBody().put(HiveKeys.KEY_hive_certification_key)
    }

    override fun toCoreRequest(): Request {
        getCoreRequest().setUrl(UrlManager.Provision.getGetInfo())
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetInfoResponse(coreResponse)
    }

    class GetInfoResponse(coreResponse: Response) : ProvisionResponse(coreResponse) {
        init {
                // This runs whatever the result code is, so a failed reply that still carries data
                // also updates the settings.
                val resultData = contentJSONObject.optJSONObject("data")
                if (resultData != null) {
                    val mirror = resultData.optJSONObject("mirror")
                    if (mirror != null) {
                        UrlManager.setMirrorUrl(mirror)
                    }

                    // This is an empty string when hive_country is absent, and it is still written
                    // to Configuration.
                    val hiveCountry = resultData.optString("hive_country")
                    Configuration.setHiveCountry(hiveCountry)

                    val timezone = resultData.optJSONObject("timezone")
                    if (timezone != null) {
                        Configuration.setTimezone(timezone)
                    }

                }
        }
    }
}
