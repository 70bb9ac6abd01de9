package com.galvivo.iapv2

import com.galvivo.IAP

/** The markets of the purchase module v2: an entry of the purchase server's market list ([Item]) and the one selected ([selectedMarketId]). */
object MarketSettings {
    class Item(originalJson: String) : IAPV2Impl.MarketInfo(originalJson)

    private var selectedMarket = 0

    /** The selected market's id; 0 while none is connected. */
    fun selectedMarketId() = selectedMarket

    /** Keeps the market chosen before if it connected again, else takes the first that did. */
    internal fun select(connected: List<IAP.IAPType>) {
        selectedMarket = connected.firstOrNull { it.value == selectedMarket }?.value ?: connected.firstOrNull()?.value ?: 0
    }
}
