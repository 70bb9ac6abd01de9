/*
 * Download request. It sends device and app identifiers, including advertising, Android and vendor
 * IDs and emulator and hacking flags, to the download URL through the shared encrypted flow.
 * DownloadResponse reads the server's did and optional session limits from the decrypted JSON, but
 * only after the base errno check has passed.
 */
package com.prilerex.hiveprotocol.activeuser

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class Download: ActiveUser() {

    class DownloadResponse(coreResponse: Response): ActiveUser.ActiveUserResponse(coreResponse) {

        /**
         * Defaults stand when fields are absent: did becomes "" via optString, and session_max_num
         * 1 and session_max_time 0 are kept if config is missing.
         */
        var did: String = ""
        var session_max_num = 1
        var session_max_time = 0

        init {
            if (isSuccess()) {
                try {
                    did = contentJSONObject.optString("did")
                    contentJSONObject.optJSONObject("config")?.let {
                        // Missing keys inside config fall back to the same defaults, 1 and 0.
                        session_max_num = it.optInt("session_max_num", 1)
                        session_max_time = it.optInt("session_max_time", 0)
                    }
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // A parse failure here turns an already successful reply into a failed one,
                    // since isSuccess depends only on errno.
                    errno = -1
                    error = "[Exception] $e"
                }
            }
        }
    }


    // RES
    lateinit var response: Download.DownloadResponse
        private set


    // REQ
    init {
        jsonBody.put(HiveKeys.KEY_advertising_id)
        jsonBody.put(HiveKeys.KEY_agreement)
        jsonBody.put(HiveKeys.KEY_android_id)
        jsonBody.put(HiveKeys.KEY_api)
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_appversion)
        jsonBody.put(HiveKeys.KEY_bluestacks)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_device)
        jsonBody.put(HiveKeys.KEY_device_token)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_emulator)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_hacking)
        jsonBody.put(HiveKeys.KEY_hive_country)
        jsonBody.put(HiveKeys.KEY_language)
        jsonBody.put(HiveKeys.KEY_mac)
        jsonBody.put(HiveKeys.KEY_mdn)
        jsonBody.put(HiveKeys.KEY_osversion)
        jsonBody.put(HiveKeys.KEY_platform)
        jsonBody.put(HiveKeys.KEY_referrer)
        jsonBody.put(HiveKeys.KEY_server_id)
        jsonBody.put(HiveKeys.KEY_timezone)
        jsonBody.put(HiveKeys.KEY_udid)
        jsonBody.put(HiveKeys.KEY_vendor_id)
    }



    // REQ
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ActiveUser.getDownload()

        return super.toCoreRequest()
    }

    // RES
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // super.toResponse does nothing in ActiveUser; decoding happens in the DownloadResponse
        // constructor.
        response = Download.DownloadResponse(coreResponse)
    }
}
