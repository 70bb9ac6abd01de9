/*
 * Requests agreement data for the app and device, parses the reply into public fields and copies
 * several values into Configuration. toCoreRequest sets the agreement endpoint, and toResponse
 * runs the base handling before it constructs GetAgreementResponse. That constructor first syncs
 * HiveTime from the HTTP Date header. Then, only on success, it reads the data object: hive
 * country, timezone, terms review URL, maintenance list, company and app indexes. A failure while
 * reading data turns the response into result code -1.
 */
package com.prilerex.hiveprotocol.provision

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.HiveTime
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager
import com.prilerex.hivecore.put

import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * Agreement 클래스
 * GetAgreement protocol을 이용한 Request, Response Class
 */

class GetAgreement : Provision() {

    /** Protocol response */
    lateinit var response: GetAgreementResponse
        private set

    init {
        getJsonBody().put(HiveKeys.KEY_appid)
        getJsonBody().put(HiveKeys.KEY_did)
        getJsonBody().put(HiveKeys.KEY_is_exist_mdn)
        getJsonBody().put(HiveKeys.KEY_mdn)
        getJsonBody().put(HiveKeys.KEY_agreement)
        getJsonBody().put(HiveKeys.KEY_hive_certification_key)
    }

    override fun toCoreRequest(): Request {
        getCoreRequest().setUrl(UrlManager.Provision.getGetAgreement())
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetAgreementResponse(coreResponse)
    }

    class GetAgreementResponse(coreResponse: Response) : ProvisionResponse(coreResponse) {
        var agreementJSONArray: JSONArray? = null
        var hiveCountry: String = ""
        var reviewUrl: String = ""
        var maintenanceInfoJSONArray: JSONArray? = null
        var company = ""
        var companyIndex: Int = 0
        var appindex: Int = -1
        var timezone: JSONObject? = null

        init {
            // 서버 기준시간을 반환하는 경우 Header 체크
            try {
                // The header value is cast to String, so a non-string value throws
                // ClassCastException, which the catch below only logs. On any failure here the
                // base time is left unchanged and the result code is untouched.
                val dateString = coreResponse.header["Date"] as String?
                if (dateString != null) {
                    // The pattern matches the HTTP Date header layout of weekday name, comma, day,
                    // month name, year, time and zone. Locale.US keeps the English names parsable
                    // whatever the device locale is.
                    val dateFormat = SimpleDateFormat("EEE',' dd' 'MMM' 'yyyy HH':'mm':'ss zzz", Locale.US)
                    val date = dateFormat.parse(dateString)

                    if (date != null) {
                        HiveTime.setBaseTime(Timestamp(date.time))
                    }
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
            }

            if (isSuccess) {
                try {
                    val resultData = contentJSONObject.optJSONObject("data")

                    if (resultData != null) {
                        // optString yields an empty string when hive_country is absent, and that
                        // empty value is still written to Configuration.
                        hiveCountry = resultData.optString("hive_country")
                        Configuration.setHiveCountry(hiveCountry)

                        val timezone = resultData.optJSONObject("timezone")
                        // The timezone is stored and sent to Configuration only when it is
                        // present, so a reply without one does not call setTimezone.
                        if (timezone != null) {
                            this.timezone = timezone
                            Configuration.setTimezone(timezone)
                        }

                        val agreementJSONArray = resultData.optJSONArray("agreement")
                        if (agreementJSONArray != null) {
                            this.agreementJSONArray = agreementJSONArray

                            var index = 0
                            while (index < agreementJSONArray.length()) {
                                val agreementItem = agreementJSONArray.optJSONObject(index)
                                if (agreementItem != null) {
                                    val type = agreementItem.optString("type")
                                    val reviewUrl = agreementItem.optString("review_url")

                                    // Only an entry whose type is terms and whose review_url is
                                    // non-blank sets reviewUrl. If several match, the last one
                                    // wins, and non-object entries are skipped.
                                    if (type == "terms") {
                                        if (!reviewUrl.isBlank()) {
                                            this.reviewUrl = reviewUrl
                                        }
                                    }
                                }

                                index++
                            }
                        }

                        maintenanceInfoJSONArray = resultData.optJSONArray("maintenance")
                        company = resultData.optString("company")
                        Configuration.setCompany(company)
                        // optInt gives 0 when a key is missing, so appindex drops from its -1
                        // default to 0 rather than staying -1.
                        companyIndex = resultData.optInt("company_index")
                        Configuration.setCompanyIndex(companyIndex)
                        appindex = resultData.optInt("appindex")
                        Configuration.setAppindex(appindex)
                    }
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // Values already written to Configuration before the exception are kept. Only
                    // resultCode and resultMsg are overwritten to report the failure.
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
