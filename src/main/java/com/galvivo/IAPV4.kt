package com.galvivo

import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.iapv4.IAPV4Impl
import com.galvivo.iapv4.lebi.LebiOnWXPay
import com.galvivo.standalone.HiveLifecycle
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.put
import org.json.JSONObject

/**
 * In-app purchases (v4): connects the markets the purchase server names, then asks the selected one for
 * products, purchases, restores and finishes. Every call goes to [IAPV4Impl].
 */
object IAPV4 {

    fun marketConnect(listener: IAPV4MarketInfoListener) = IAPV4Impl.marketConnect(listener)

    fun getProductInfo(listener: IAPV4ProductInfoListener) = IAPV4Impl.getProductInfo(listener)

    fun getSubscriptionProductInfo(listener: IAPV4ProductInfoListener) = IAPV4Impl.getSubscriptionProductInfo(listener)

    fun purchase(marketPid: String, additionalInfo: String?, listener: IAPV4PurchaseListener) =
        IAPV4Impl.purchase(marketPid, additionalInfo, listener)

    /** The newer form: the receipt or the error come with the server's answer ([IAPV4Receipt.response]). */
    fun purchase(marketPid: String, additionalInfo: String?, listener: PurchaseListener) =
        IAPV4Impl.purchase(marketPid, additionalInfo, object : IAPV4PurchaseListener {
            override fun onIAPV4Purchase(result: ResultAPI, iapV4Receipt: IAPV4Receipt?) =
                listener.onPurchase(result, iapV4Receipt, if (iapV4Receipt == null) IAPV4ErrorResult(result) else null)
        })

    fun purchaseSubscriptionUpdate(marketPid: String, oldMarketPid: String?, additionalInfo: String?, listener: IAPV4PurchaseListener) =
        IAPV4Impl.purchaseSubscriptionUpdate(marketPid, oldMarketPid, additionalInfo, listener)

    fun restore(listener: IAPV4RestoreListener) = IAPV4Impl.restore(listener)

    fun restoreSubscription(listener: IAPV4RestoreListener) = IAPV4Impl.restoreSubscription(listener)

    fun transactionFinish(marketPid: String, listener: IAPV4TransactionFinishListener) =
        IAPV4Impl.transactionFinish(marketPid, listener)

    fun transactionMultiFinish(marketPidList: ArrayList<String>, listener: IAPV4TransactionMultiFinishListener) =
        IAPV4Impl.transactionMultiFinish(marketPidList, listener)

    fun getBalanceInfo(listener: IAPV4BalanceInfoListener) = IAPV4Impl.getBalanceInfo(listener)

    fun showCharge(listener: IAPV4BalanceInfoListener) = IAPV4Impl.showCharge(listener)

    fun showMarketSelection(listener: IAPV4MarketInfoListener) = IAPV4Impl.showMarketSelection(listener)

    val selectedMarket: IAPV4Type
        get() = IAPV4Type.findValue(IAPV4Impl.selectedMarket)

    fun setWechatAppId(appId: String) {
        LebiOnWXPay.wechatAppId = appId
    }

    fun setWechatPaymentKey(paymentKey: String) {
        LebiOnWXPay.wechatPaymentKey = paymentKey
    }

    /** A product promoted from outside the game (an engagement link): kept for the game to buy. */
    fun setPromotePurchaseMarketPid(marketPid: String) {
        LoggerImpl.i("[HiveIAP] promote purchase market pid: $marketPid")
        IAPV4Impl.promotePurchaseMarketPid = marketPid
    }

    enum class IAPV4Type(val value: Int, val displayName: String) {
        NOT_SELECTED(0, ""),
        APPLE_APPSTORE(1, "App Store"),
        GOOGLE_PLAYSTORE(2, "Google Play"),
        HIVE_LEBI(3, "Lebi"),
        ONESTORE(4, "ONE store"),
        AMAZON_APPSTORE(5, "Amazon Appstore"),
        SAMSUNG_GALAXYSTORE(6, "Galaxy Store"),
        HUAWEI_APPGALLERY(7, "AppGallery"),
        OPPO_APPMARKET(9, "OPPO App Market"),
        VIVO_APPSTORE(10, "vivo App Store"),
        TENCENT_APPSTORE(11, "Tencent App Store"),
        XIAOMI_APPSTORE(12, "Xiaomi App Store"),
        HUAWEI_APPGALLERY_CHINA(13, "AppGallery China"),
        FACEBOOK_CLOUD_GAME(14, "Facebook Cloud Game");

        companion object {
            @JvmStatic
            fun findValue(value: Int): IAPV4Type = values().firstOrNull { it.value == value } ?: NOT_SELECTED
        }
    }

    /** A product as the purchase server describes it (one entry of its product_list). */
    open class IAPV4Product(val originalJson: String) {
        private val json = JSONObject(originalJson)
        val productType: String = json.optString("product_type")
        val marketPid: String = json.optString("market_pid")
        val currency: String = json.optString("currency")
        val price: Double = json.optDouble("price", 0.0)
        val displayPrice: String = json.optString("display_price")
        val title: String = json.optString("title")
        val description: String = json.optString("description")
        val originalPrice: Double = json.optDouble("original_price", 0.0)
        val displayOriginalPrice: String = json.optString("display_original_price")
        val iconURL: String = json.optString("icon_url")
        val coinsReward: Int = json.optInt("coins_reward")

        fun toJSON(): JSONObject = JSONObject(originalJson)

        override fun toString() = "IAPV4Product $originalJson"
    }

    /**
     * What a market gives for a purchase. [hiveiapReceipt] is the store's proof that the purchase server checks;
     * [bypassInfo] is what the game hands to its own server to have the purchase checked there.
     */
    abstract class IAPV4Receipt(val type: IAPV4Type, val product: IAPV4Product, val receiptLevel: Int) {
        val account: HiveLifecycle.HiveAccount = HiveLifecycle.account
        var additionalInfo: String? = null
            private set

        /** The receipt as the newer purchase listener hands it on. */
        val response: JSONObject
            get() = toJSON()

        abstract val hiveiapReceipt: String
        abstract val uniqueId: String
        abstract val purchaseLog: JSONObject
        abstract val bypassInfo: String

        fun setAdditionalInfo(additionalInfo: String?) {
            this.additionalInfo = additionalInfo
        }

        /** The receipt as the game's server sends it to the purchase server: Base64 of its JSON. */
        protected fun setBypassInfo(): String = android.util.Base64.encodeToString(JSONObject().apply {
            put(HiveKeys.KEY_market_id, type.value)
            put(HiveKeys.KEY_market_pid, product.marketPid)
            put(HiveKeys.KEY_price, product.price)
            put(HiveKeys.KEY_currency, product.currency)
            put(HiveKeys.KEY_receipt_level, receiptLevel)
            put(HiveKeys.KEY_hiveiap_receipt, hiveiapReceipt)
            put(HiveKeys.KEY_vid, account.vid ?: account.uid)
        }.toString().toByteArray(), android.util.Base64.NO_WRAP)

        open fun toJSON(): JSONObject = JSONObject().apply {
            put("type", type.value)
            put("product", product.toJSON())
            put("additionalInfo", additionalInfo)
            put("bypassInfo", bypassInfo)
            put("hiveiapReceipt", hiveiapReceipt)
        }

        override fun toString() = "IAPV4Receipt type: $type, product: ${product.marketPid}, receiptLevel: $receiptLevel, additionalInfo: $additionalInfo"
    }

    /** A purchase that gave no receipt, as the newer purchase listener hands it on. */
    class IAPV4ErrorResult(result: ResultAPI) {
        val response: JSONObject = JSONObject().put("code", result.code.name).put("message", result.message)
    }

    interface IAPV4MarketInfoListener {
        fun onIAPV4MarketInfo(result: ResultAPI, marketTypeList: ArrayList<IAPV4Type>?)
    }

    interface IAPV4ProductInfoListener {
        fun onIAPV4ProductInfo(result: ResultAPI, iapV4ProductList: ArrayList<IAPV4Product>?, balance: Int)
    }

    interface IAPV4PurchaseListener {
        fun onIAPV4Purchase(result: ResultAPI, iapV4Receipt: IAPV4Receipt?)
    }

    interface PurchaseListener {
        fun onPurchase(result: ResultAPI, iapV4Receipt: IAPV4Receipt?, iapV4ErrorResult: IAPV4ErrorResult?)
    }

    interface IAPV4RestoreListener {
        fun onIAPV4Restore(result: ResultAPI, iapv4ReceiptList: ArrayList<IAPV4Receipt>?)
    }

    interface IAPV4TransactionFinishListener {
        fun onIAPV4TransactionFinish(result: ResultAPI, marketPid: String)
    }

    interface IAPV4TransactionMultiFinishListener {
        fun onIAPV4TransactionMultiFinish(resultList: ArrayList<ResultAPI>, marketPidList: ArrayList<String>)
    }

    interface IAPV4BalanceInfoListener {
        fun onIAPV4Balance(result: ResultAPI, balance: Int)
    }
}
