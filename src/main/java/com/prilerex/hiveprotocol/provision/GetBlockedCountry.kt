/*
 * Requests blocked-country data by sending the app id, timestamp and timezone offset, and parses
 * the reply. On success the response copies hive country and timezone into Configuration and keeps
 * the maintenance list and the raw data object. Parse exceptions are logged and reported as result
 * code -1.
 */
package com.prilerex.hiveprotocol.provision

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager
import com.prilerex.hivecore.put

import org.json.JSONArray
import org.json.JSONObject

/**
 * GetBlockedCountry 클래스
 * GetBlockedCountry protocol을 이용한 Request, Response Class
 */


class GetBlockedCountry : Provision() {

    /** Protocol response */
    lateinit var response: GetBlockedCountryResponse
        private set

    init {
        getJsonBody().put(HiveKeys.KEY_appid)
        getJsonBody().put(HiveKeys.KEY_timestamp)
        getJsonBody().put(HiveKeys.KEY_timezone_offset)
        getJsonBody().put(HiveKeys.KEY_hive_certification_key)
    }

    override fun toCoreRequest(): Request {
        getCoreRequest().setUrl(UrlManager.Provision.getGetBlockedCountry())
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetBlockedCountryResponse(coreResponse)
    }

    class GetBlockedCountryResponse(coreResponse: Response) : ProvisionResponse(coreResponse) {
        var hiveCountry: String = ""
        var data: JSONObject? = null
        var maintenanceInfoJSONArray: JSONArray? = null
        var timezone: JSONObject? = null

        init {
            if (isSuccess) {
                try {
                    val resultData = contentJSONObject.optJSONObject("data")

                    if (resultData != null) {
                        maintenanceInfoJSONArray = resultData.optJSONArray("maintenance")
                        // A missing hive_country gives an empty string, and that string still
                        // replaces the Configuration value.
                        hiveCountry = resultData.optString("hive_country")
                        Configuration.setHiveCountry(hiveCountry)

                        val timezone = resultData.optJSONObject("timezone")
                        // The timezone is kept and sent to Configuration only when the reply
                        // contains it.
                        if (timezone != null) {
                            this.timezone = timezone
                            Configuration.setTimezone(timezone)
                        }

                    }
                    // This is assigned outside the null check, so data is null when the reply has
                    // no data object, while the other fields keep their defaults.
                    this.data = resultData
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // Code -1 and the exception text replace the server result, but Configuration
                    // writes made before the failure remain.
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
