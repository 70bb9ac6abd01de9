package com.galvivo

import org.json.JSONObject
import com.galvivo.iapv2.IAPV2Impl
import com.galvivo.iapv2.Market

/**
 * In-app purchases (v2): the markets the purchase server names, its shops of game products for a location (and their
 * badges), purchases of those products, which the purchase server takes before the market's purchase is consumed, and
 * restores of purchases it has not taken yet. Every call goes to the module, [IAPV2Impl.MarketInfo].
 */
object IAP {

    fun initialize(listener: IAPMarketInfoListener) = IAPV2Impl.MarketInfo.initialize(listener)

    fun getShopInfo(locationCode: String, listener: IAPShopInfoListener) = IAPV2Impl.MarketInfo.getShopInfo(locationCode, listener)

    fun getBadgeInfo(locationCode: String, listener: IAPBadgeInfoListener) = IAPV2Impl.MarketInfo.getBadgeInfo(locationCode, listener)

    /** Buys the game product [pid]; the listener carries the game's additional info, handed back with the purchase. */
    fun purchase(pid: String, listener: Market.PurchaseListener) = IAPV2Impl.MarketInfo.purchase(pid, listener)

    fun restore(listener: Market.RestoreListener) = IAPV2Impl.MarketInfo.restore(listener)

    fun getBalanceInfo(listener: IAPBalanceInfoListener) = IAPV2Impl.MarketInfo.getBalanceInfo(listener)

    fun showCharge(listener: IAPBalanceInfoListener) = IAPV2Impl.MarketInfo.showCharge(listener)

    fun showMarketSelection(listener: IAPMarketInfoListener) = IAPV2Impl.MarketInfo.showMarketSelection(listener)

    enum class IAPType(val value: Int) {
        GOOGLE_PLAYSTORE(2),
        HIVE_LEBI(3)
    }

    /** A game product of a shop: its pid, the market's pid it is sold as, and its price. */
    class IAPProduct(val originalJson: String) {
        private val json = JSONObject(originalJson)
        val gamePid: String = json.optString("pid")
        val marketPid: String = json.optString("market_pid")
        val price: Double = json.optDouble("price", 0.0)
        val currency: String = json.optString("currency")
        val displayPrice: String = json.optString("display_price")
        val title: String = json.optString("title")

        override fun toString() = "IAPProduct $gamePid ($marketPid) $displayPrice"
    }

    /** A shop of a location: its products and its badge (a badge answer has no products). */
    class IAPShop(val originalJson: String) {
        private val json = JSONObject(originalJson)
        val locationCode: String? = json.optString("location_code").ifEmpty { null }
        val shopId: Int = json.optInt("shop_id")
        val badge: Boolean = json.optInt("badge") != 0
        val badgeImgUrl: String = json.optString("badge_img_url")
        val productList: List<IAPProduct>? = json.optJSONArray("product_list")?.let { list ->
            (0 until list.length()).map { IAPProduct(list.getJSONObject(it).toString()) }
        }

        override fun toString() = "IAPShop $locationCode ($shopId) badge: $badge, products: $productList"
    }

    fun interface IAPMarketInfoListener {
        fun onIAPMarketInfo(result: ResultAPI, marketIds: ArrayList<IAPType>?)
    }

    fun interface IAPShopInfoListener {
        fun onIAPShopInfo(result: ResultAPI, shop: IAPShop?, balance: Int)
    }

    fun interface IAPBadgeInfoListener {
        fun onIAPBadgeInfo(result: ResultAPI, shop: IAPShop?)
    }

    fun interface IAPBalanceInfoListener {
        fun onIAPBalance(result: ResultAPI, balance: Int)
    }
}
