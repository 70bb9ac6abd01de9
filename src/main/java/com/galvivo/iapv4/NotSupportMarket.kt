package com.galvivo.iapv4

/** A market that this library can't serve: every call answers NOT_SUPPORTED (the base class's answers). */
internal object NotSupportMarket : BaseMarketAPI()
