package com.galvivo.ui.repayment.source

import com.galvivo.ui.repayment.model.RepaymentItem
import com.galvivo.ui.repayment.model.RepaymentState

/** What the repayment window shows: the refunded purchases of the player and the guide. */
class RepaymentSource(
    var market: Int = 0,
    var customerSite: String = "",
    var vid: String = "",
    val list: MutableList<RepaymentItem> = ArrayList(),
    var guideTitle: String = "",
    var guideContent: String = ""
) {
    @Synchronized
    fun setTo(source: RepaymentSource) {
        market = source.market
        customerSite = source.customerSite
        vid = source.vid
        list.clear()
        list.addAll(source.list)
        guideTitle = source.guideTitle
        guideContent = source.guideContent
    }

    @Synchronized
    fun getItem(item: RepaymentItem?): RepaymentItem? = item?.let { list.firstOrNull { i -> i.refundIndex == it.refundIndex } }

    @Synchronized
    fun getRequireItem(marketPid: String) = list.firstOrNull { it.marketPid == marketPid && it.state == RepaymentState.Require }

    @Synchronized
    fun changeItemState(item: RepaymentItem, state: RepaymentState) {
        item.state = state
    }

    @Synchronized
    fun isFullComplete() = list.all { it.state == RepaymentState.Complete }
}
