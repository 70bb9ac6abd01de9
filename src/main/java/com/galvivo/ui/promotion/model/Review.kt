package com.galvivo.ui.promotion.model

/**
 * The review pop-up's texts and the store page that its first button opens.
 */
class Review(
    val title: String,
    val message: String,
    val ok: String,
    val no: String,
    val next: String,
    val url: String
)
