/*
 * Asks the server for the country code of the caller's IP. It sets the TimeZone endpoint and sends
 * the base body. On reply, it copies the timezone object's country_code into both the response and
 * the global Configuration.hiveCountry.
 */
package com.prilerex.hiveprotocol.timezone

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

import org.json.JSONObject

class GetCountryCodeByIp : TimeZone() {

    lateinit var response: GetCountryCodeByIpResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.TimeZone.getCountryCodeByIp

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetCountryCodeByIpResponse(coreResponse)
    }

    class GetCountryCodeByIpResponse(coreResponse: Response) :
        TimeZone.ProvisionResponse(coreResponse) {
        var hiveCountry: String = ""

        init {
            // isSuccess is the base result_code check, which has already run in the superclass
            // init, so this block runs only for result_code 0.
            if (isSuccess) {
                try {
                    val jsonData: JSONObject? = contentJSONObject.optJSONObject("timezone")
                    // If the timezone object is absent, nothing is set, hiveCountry stays empty
                    // and Configuration keeps its earlier value.
                    jsonData?.let {
                        hiveCountry = it.optString("country_code")
                        Configuration.hiveCountry = it.optString("country_code")
                    }
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMessge = "[Exception] $e"
                }
            }
        }
    }
}
