package com.galvivo.promotion

/**
 * The promotion's keys in the library's properties.
 */
object PromotionKeys {
    val DOWNLOAD_INFO_VERSION = "promotion.download_info_version"
    val IS_COMPANION_SENDED = "promotion.is_companion_sended"
    val NEWS_MENU_CLICKED_TIME = "promotion.news_menu_clicked_time"
    val OFFERWALL_STATE = "promotion.offerwall_state"
    val VIDEO_PROMOTION_PID = "promotion.video_pid"
    val VIDEO_PROMOTION_START_AT = "promotion.video_start_at"
}
