package com.galvivo.iapv4.oppo

import com.galvivo.iapv4.BaseMarketAPI

/** OPPO's market: of its client only the receipt is here, so it answers as [com.galvivo.iapv4.NotSupportMarket] does. */
internal object OppoStore : BaseMarketAPI()
