package com.galvivo.iapv4.onestoreapi4

import com.galvivo.iapv4.BaseMarketAPI

/**
 * ONE store through its older payment API (receipt level 4). Of that client only the product and receipt are
 * here, so the market answers as [com.galvivo.iapv4.NotSupportMarket] does.
 */
internal object OneStoreApi4 : BaseMarketAPI()
