/*
 * Listens to image loads made while preloading a banner list, bound to a single banner. Each stage
 * is logged. Only a completed load records anything, mapping the banner's pid to the image URI in
 * NewsV2Activity.downloadBannerList, so failed or cancelled loads leave that banner unrecorded.
 */
package com.galvivo.promotion

import android.graphics.Bitmap
import android.view.View

import com.galvivo.Promotion
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.ui.promotion.news.BannerList
import com.galvivo.ui.promotion.news.NewsV2Activity

import com.nostra13.universalimageloader.core.assist.FailReason as b
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener as a

class PreLoadBannerListener(private val banner: BannerList.Banner) : a {
    override fun onLoadingCancelled(imageUri: String?, view: View?) {
        LoggerImpl.i(Promotion.TAG, "[preLoadImageBannerList] onLoadingCancelled (imageUri: " + imageUri + ")")
    }

    override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
        LoggerImpl.i(Promotion.TAG, "[preLoadImageBannerList] onLoadingComplete (imageUri: " + imageUri + ")")
        // The key is the banner's pid and the value is the loaded URI, which the callback
        // signature allows to be null.
        NewsV2Activity.downloadBannerList.put(banner.pid, imageUri)
    }

    override fun onLoadingFailed(imageUri: String?, view: View?, failReason: b?) {
        LoggerImpl.i(Promotion.TAG, "[preLoadImageBannerList] onLoadingFailed (imageUri: " + imageUri +
                ", type: " + failReason?.type +
                ", cause: " + failReason?.cause + ")")
    }

    override fun onLoadingStarted(imageUri: String?, view: View?) {
        LoggerImpl.i(Promotion.TAG, "[preLoadImageBannerList] onLoadingStarted (imageUri: " + imageUri + ")")
    }
}
