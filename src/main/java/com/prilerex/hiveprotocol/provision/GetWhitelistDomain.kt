/*
 * Requests the list of allowed domains from the provisioning server and caches it in
 * Configuration. The init block names the body fields, toCoreRequest sets the endpoint and hands
 * off to Provision for signing and encryption, and toResponse wraps the decrypted reply. The
 * nested response class reads data.white_list only after the base class has decrypted the reply
 * and set resultCode.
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

/**
 * GetWhitelistDomain Json
 * {
    "appid": "xxxxxxxx",
    "app_version": "1.1.3.1",
    "os": "iOS",
    "sdk_version": "1.0.0",
    "device_country": "KR",
    "os_version": "1.0.0",
    "os_api_level": "1.0.0",
    "timestamp": "1000000000000",
    "timezone_offset": " +0900",
    "hive_certification_key": "decryption hiveCertificationKey key"
    }
 *
 */
class GetWhitelistDomain : Provision() {

    /**
     * Fields are added when the object is built, so they are already in jsonBody when
     * Provision.toCoreRequest serializes it.
     */
    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_app_version)
        jsonBody.put(HiveKeys.KEY_os)
        jsonBody.put(HiveKeys.KEY_sdk_version)
        jsonBody.put(HiveKeys.KEY_device_country)
        jsonBody.put(HiveKeys.KEY_os_version)
        jsonBody.put(HiveKeys.KEY_os_api_level)
        jsonBody.put(HiveKeys.KEY_timestamp)
        jsonBody.put(HiveKeys.KEY_timezone_offset)
        jsonBody.put(HiveKeys.KEY_hive_certification_key)
    }

    /**
     * Only toResponse sets this, so reading it before a reply has been handled throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: GetWhitelistDomainResponse
        private set

    override fun toCoreRequest(): Request {
        // The URL goes on coreRequest before the base call, which serializes, signs and encrypts
        // the body.
        coreRequest.url = UrlManager.Provision.getWhitelistDomain
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetWhitelistDomainResponse(coreResponse)
    }

    class GetWhitelistDomainResponse (coreResponse: Response) : ProvisionResponse(coreResponse) {
        var whiteListJSONArray: JSONArray? = null
        init {
            if (isSuccess()) {
                try {
                    // Configuration.whiteListDomains changes only when data.white_list is an
                    // array, and it is stored as its JSON text. Otherwise the cached value is kept
                    // and whiteListJSONArray stays null.
                    contentJSONObject.optJSONObject("data")?.let {
                        it.optJSONArray("white_list")?.let {
                            Configuration.whiteListDomains = it.toString()
                        }
                        whiteListJSONArray = it.optJSONArray("white_list")
                    }
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // -1 makes isSuccess false even though the server reported success.
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
