package com.galvivo.iapv4.vivo

import com.galvivo.iapv4.BaseMarketAPI

/**
 * vivo's market: its helper builds the order and reports it complete, but no payment call is here, so the market
 * answers as [com.galvivo.iapv4.NotSupportMarket] does.
 */
internal object VivoStore : BaseMarketAPI()
