package com.galvivo.ui.repayment.model

/** One refunded purchase that the player is to pay back. */
data class RepaymentItem(
    val refundIndex: Int,
    val marketId: Int,
    val market: String,
    val marketPid: String,
    val title: String,
    val displayPrice: String,
    val refundTime: String,
    var state: RepaymentState
)
