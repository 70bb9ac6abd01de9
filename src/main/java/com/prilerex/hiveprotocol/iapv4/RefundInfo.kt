/*
 * Fetches the refund guide page. Init puts six identity and language keys, and toCoreRequest sets
 * the refundInfo URL. toResponse builds a RefundInfoResponse, which on success reads the guide
 * title, guide text, mobile customer site and refund list from contentJSONObject.
 */
package com.prilerex.hiveprotocol.iapv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray

/**
 * 退款指引页
 */
class RefundInfo : IapV4() {

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_vid_type)
        jsonBody.put(HiveKeys.KEY_uid)
        jsonBody.put(HiveKeys.KEY_vid)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_language)
    }

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV4.refundInfo
        return super.toCoreRequest()
    }

    class RefundInfoResponse(coreResponse: Response) : IapV4Response(coreResponse) {
        /**
         * Null when the call failed or the content holds no refund_list array.
         */
        var refundList: JSONArray? = null
        var guideTitle: String = ""
        var guideContent: String = ""
        var customerSite: String = ""

        init {
            // On failure, every field keeps its default.
            if (isSuccess) {
                try {
                    guideTitle = contentJSONObject.optString("guide_title")
                    guideContent = contentJSONObject.optString("guide_content")
                    // optJSONObject yields null when customer_site is absent or is not an object,
                    // and then customerSite stays empty.
                    contentJSONObject.optJSONObject("customer_site")?.optString("mobile")?.let {
                        customerSite = it
                    }
                    refundList = contentJSONObject.optJSONArray("refund_list")
                } catch (t: Throwable) {
                    Logger.protocolLog(t.toString(), Logger.LogType.Warning)
                    iapV4Result = -1
                    iapV4ResultMsg = "[Exception] $t"
                }
            }
        }
    }

    lateinit var response: RefundInfoResponse
        private set

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = RefundInfoResponse(coreResponse)
    }
}
