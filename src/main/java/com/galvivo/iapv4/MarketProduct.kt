package com.galvivo.iapv4

import org.json.JSONObject

/**
 * A product as one market's SDK describes it; [toJSONObject] is what is sent to the purchase server, which
 * answers with the product as the game sees it.
 */
abstract class MarketProduct {
    var marketPid: String = ""
    var marketPrice: Double = 0.0
    var marketCurrency: String = ""
    var marketTitle: String = ""
    var marketDescription: String = ""
    /** The market's proof of a purchase of this product, once one is made (purchases v2). */
    var receipt: String? = null

    abstract fun toJSONObject(): JSONObject
}
