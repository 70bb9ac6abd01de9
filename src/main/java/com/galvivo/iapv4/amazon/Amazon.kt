package com.galvivo.iapv4.amazon

import com.galvivo.iapv4.BaseMarketAPI

internal object Amazon : BaseMarketAPI()
