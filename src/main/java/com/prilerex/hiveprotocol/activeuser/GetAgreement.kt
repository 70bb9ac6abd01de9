/*
 * GetAgreement request. It sends locale, app and device fields to the get-agreement URL, then
 * decodes the reply. GetAgreementResponse first syncs HiveTime.baseTime from the HTTP Date header,
 * whether or not the call succeeded. On success it reads the agreement and agreement_ex settings
 * and copies appindex, hive_country, timezone, company and company_index into the shared
 * Configuration, so these values outlive the response object.
 */
package com.prilerex.hiveprotocol.activeuser

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.HiveTime
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Locale

import org.json.JSONObject

class GetAgreement: ActiveUser() {

    class GetAgreementResponse(coreResponse: Response): ActiveUser.ActiveUserResponse(coreResponse) {

        var timezone: JSONObject? = null
        var agreement_show = -1
        var agreement_version = -1
        var agreement_url = ""
        var agreement_review_url = ""
        var agreement_scheme = ""
        var agreement_ex_show = -1
        var agreement_ex_url = ""
        var appindex = -1
        var hive_country: String? = ""
        var company = ""
        var companyIndex = 0

        init {
            try {
                // sync base time with the server's Date header
                (coreResponse.header["Date"] as String?)?.let {
                    // The pattern matches the HTTP date form: weekday name, comma, day, month
                    // name, year, time and zone. Locale.US keeps the English names parseable on
                    // any device locale.
                    var df  = SimpleDateFormat("EEE',' dd' 'MMM' 'yyyy HH':'mm':'ss zzz", Locale.US)
                    df.parse(it)?.let {
                        HiveTime.baseTime = Timestamp(it.time)
                    }
                }
            } catch(e: Exception) {
                // A missing or malformed Date header is only logged, and errno and success are
                // left untouched.
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
            }

            if (isSuccess()) {
                try {
                    // If agreement is absent, the fields keep -1 and ""; if it is present, missing
                    // inner keys read as 0 or "".
                    contentJSONObject.optJSONObject("agreement")?.let {
                        agreement_show = it.optInt("show")
                        agreement_version = it.optInt("version")
                        agreement_url = it.optString("url")
                        agreement_review_url = it.optString("review_url")
                        agreement_scheme = it.optString("scheme")
                    }
                    // agreement_ex_show is 1 when the object exists, even with no url, and 0
                    // otherwise; the let block yields Unit, so run fires only when the object is
                    // missing.
                    contentJSONObject.optJSONObject("agreement_ex")?.let {
                        agreement_ex_show = 1
                        agreement_ex_url = it.optString("url")
                    }?:run {
                        agreement_ex_show = 0
                    }
                    // optInt yields 0 when appindex is missing, and that 0 is still written to
                    // Configuration; company_index below behaves the same way.
                    contentJSONObject.optInt("appindex").apply {
                        appindex = this
                        Configuration.appindex = this
                    }
                    // A missing hive_country gives "", which also overwrites
                    // Configuration.hiveCountry; company below is handled the same way.
                    contentJSONObject.optString("hive_country").apply {
                        hive_country = this
                        Configuration.hiveCountry = this
                    }
                    // Unlike the fields around it, Configuration.timezone is replaced only when
                    // the reply carries a timezone object.
                    contentJSONObject.optJSONObject("timezone")?.let {
                        timezone = it
                        Configuration.timezone = it
                    }
                    contentJSONObject.optString("company").apply {
                        company = this
                        Configuration.company = this
                    }
                    contentJSONObject.optInt("company_index").apply {
                        companyIndex = this
                        Configuration.companyIndex = this
                    }
                } catch (e: Exception) {
                    // An exception partway through leaves the earlier Configuration writes in
                    // place, while errno becomes -1.
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    errno = -1
                    error = "[Exception] $e"
                }
            }
        }
    }


    // RES
    lateinit var response: GetAgreement.GetAgreementResponse
        private set


    // REQ
    init {
        jsonBody.put(HiveKeys.KEY_agreement_sms)
        jsonBody.put(HiveKeys.KEY_agreement_version)
        jsonBody.put(HiveKeys.KEY_api)
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_hive_country)
        jsonBody.put(HiveKeys.KEY_language)
        jsonBody.put(HiveKeys.KEY_mdn)
        jsonBody.put(HiveKeys.KEY_platform)
        jsonBody.put(HiveKeys.KEY_server_id)
        jsonBody.put(HiveKeys.KEY_timezone)
    }



    // REQ
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ActiveUser.getGetAgreement()

        return super.toCoreRequest()
    }

    // RES
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetAgreement.GetAgreementResponse(coreResponse)
    }
}
