package com.galvivo.iapv4.lebi

import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle
import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.Network
import com.prilerex.hivecore.Request
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONObject

/**
 * The Lebi wallet's server: the game's Lebi items, the pages the charge page may not open, buying an item with the
 * player's Lebi and the player's balance. Each call runs on a thread of its own and answers there.
 */
internal class LebiStoreHelper {
    class ItemList(json: JSONObject) {
        val lebiStoreProductList = ArrayList<LebiStoreProduct>().apply {
            val items = json.getJSONArray("item_list")
            for (i in 0 until items.length()) add(LebiStoreProduct(items.getJSONObject(i).toString()))
        }
    }

    class LebiBalance(json: JSONObject) {
        val lebi = json.optInt("lebi")
        val bonus = json.optInt("bonus")
        val total = lebi + bonus
    }

    val chargeUrl: String
        get() = UrlManager.Lebi.charge

    private fun call(url: String, body: JSONObject, networkError: ResultAPI.Code, jsonError: ResultAPI.Code,
                     answer: (ResultAPI, JSONObject?) -> Unit) = Thread {
        val account = HiveLifecycle.account
        body.put("appid", Configuration.appId).put("uid", account.uid ?: "").put("vid", account.vid ?: "")
            .put("sessionkey", account.uidSession ?: "").put("did", account.did ?: "")
        val response = Network.sync(Request(url = url, contentType = Request.ContentType.JSON, body = body.toString().toByteArray()))
        if (!response.isSuccess) return@Thread answer(ResultAPI(ResultAPI.NETWORK, networkError, "[HiveIAP] Lebi $url: ${response.result}"), null)
        try {
            val json = JSONObject(String(response.content ?: ByteArray(0)))
            if (json.getInt("result") == 0) answer(ResultAPI(), json)
            else answer(ResultAPI(ResultAPI.RESPONSE_FAIL, jsonError, json.optString("result_msg")), json)
        } catch (e: Exception) {
            LoggerImpl.w("[HiveIAP] Lebi $url: $e")
            answer(ResultAPI(ResultAPI.RESPONSE_FAIL, jsonError, e.toString()), null)
        }
    }.start()

    fun initialize(listener: (ResultAPI, ItemList?) -> Unit) =
        call(UrlManager.Lebi.itemList, JSONObject(), ResultAPI.Code.IAPLebiInitializeNetworkError, ResultAPI.Code.IAPLebiInitializeJsonException) { result, json ->
            val items = if (result.isSuccess && json != null) runCatching { ItemList(json) }.getOrNull() else null
            if (result.isSuccess && items == null)
                listener(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPLebiInitializeJsonException, "[HiveIAP] Lebi item list"), null)
            else listener(result, items)
        }

    fun requestBlackListScheme(listener: (ArrayList<String>) -> Unit) =
        call(UrlManager.Lebi.blacklist, JSONObject(), ResultAPI.Code.IAPLebiInternalRequestException, ResultAPI.Code.IAPLebiInternalRequestException) { _, json ->
            val urls = json?.optJSONArray("url_list")
            listener(ArrayList((0 until (urls?.length() ?: 0)).map { urls!!.getString(it) }))
        }

    /** Buys [marketPid] (a Lebi bill item) with the player's Lebi; the answer carries the trade's record. */
    fun purchase(pid: String, marketPid: String, additionalInfo: String?,
                 listener: (ResultAPI, String, String, String?, LebiStorePurchaseInfo?) -> Unit) =
        call(UrlManager.Lebi.purchase, JSONObject().put("billitemid", marketPid), ResultAPI.Code.IAPLebiPurchaseNetworkError,
            ResultAPI.Code.IAPLebiPurchaseJsonException) { result, json ->
            val info = if (result.isSuccess) runCatching { LebiStorePurchaseInfo(json?.getJSONObject("purchase_info")?.toString()) }.getOrNull() else null
            listener(result, marketPid, pid, additionalInfo, info)
        }

    fun balance(listener: (ResultAPI, LebiBalance?) -> Unit) =
        call(UrlManager.Lebi.balance, JSONObject(), ResultAPI.Code.IAPLebiBalanceNetworkError, ResultAPI.Code.IAPLebiBalanceParamJsonException) { result, json ->
            listener(result, if (result.isSuccess && json != null) LebiBalance(json) else null)
        }
}
