package com.galvivo.iapv4.xiaomi

import com.galvivo.iapv4.BaseMarketAPI

/** Xiaomi's market: none of its client is here, so it answers as [com.galvivo.iapv4.NotSupportMarket] does. */
internal object XiaomiStore : BaseMarketAPI()
