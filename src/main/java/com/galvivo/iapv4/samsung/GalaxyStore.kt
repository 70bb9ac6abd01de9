package com.galvivo.iapv4.samsung

import com.galvivo.iapv4.BaseMarketAPI

internal object GalaxyStore : BaseMarketAPI()
