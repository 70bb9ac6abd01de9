package com.galvivo.ui.repayment.model

/** Require: still to be paid back; Complete: paid back; Impossible: it can't be paid back here. */
enum class RepaymentState { Require, Complete, Impossible }
