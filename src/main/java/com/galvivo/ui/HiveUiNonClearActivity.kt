package com.galvivo.ui

/**
 * The HiveUiActivity that keeps the screen behind it visible.
 */
class HiveUiNonClearActivity : HiveUiActivity()
