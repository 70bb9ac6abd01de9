/*
 * Handles the banner-detail response of promotion initialization. On failure it logs a warning and
 * stops. On success it pre-downloads each non-blank banner image URL in the response. The type and
 * web-view list arguments are not used.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.Init
import com.galvivo.Promotion
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.promotion.PromotionNetwork.WebViewInfo
import com.nostra13.universalimageloader.core.DisplayImageOptions as c

object BannerDetailCallback :
    Function3<Init, Int, ArrayList<WebViewInfo>, Unit> {
    override fun invoke(
        init: Init,
        type: Int,
        webViewInfoList: ArrayList<WebViewInfo>
    ) {
        // A failed response ends here, so no image is fetched.
        if (init.response.isFailure) {
            LoggerImpl.w(Promotion.TAG, "[initialize] promotion banner detail request failed : ${init.response}")
            return
        }
        LoggerImpl.i(Promotion.TAG, "[initialize] promotion banner detail success")
        // Downloaded banner images are kept in the disk cache only, not in memory.
        val bannerImageOptions = c.Builder().apply {
            cacheInMemory(false)
            cacheOnDisk(true)
        }.build()
        // 배너 이미지를 미리 다운로드
        init.response.imageList?.let { imageList ->
            for (index in 0 until imageList.length()) {
                val imageUrl = imageList.optString(index)
                // Blank entries are skipped; optString yields an empty
                // string for non-string entries.
                if (!imageUrl.isBlank()) {
                    PromotionImpl.preDownloadBannerImage(imageUrl, bannerImageOptions)
                }
            }
        }
    }
}
