package com.galvivo.ui.repayment.model

interface RepaymentListener {
    fun onRepayment(item: RepaymentItem)
    fun onInquiry(url: String)
    fun onStartGame()
    fun onDestroy()
}
