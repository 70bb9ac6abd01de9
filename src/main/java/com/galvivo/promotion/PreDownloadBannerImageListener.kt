/*
 * An image loading listener for banner pre-downloads that logs each stage at info level with the
 * image URI. It keeps no state and ignores the loaded bitmap, so a failed or cancelled download
 * has no effect beyond the log line.
 */
package com.galvivo.promotion

import android.graphics.Bitmap
import android.view.View

import com.galvivo.Promotion
import com.galvivo.analytics.logger.LoggerImpl

import com.nostra13.universalimageloader.core.assist.FailReason as b
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener as a

class PreDownloadBannerImageListener : a {
    override fun onLoadingCancelled(imageUri: String?, view: View?) {
        LoggerImpl.i(Promotion.TAG, "[preDownloadBannerImage] onLoadingCancelled (imageUri: " + imageUri + ")")
    }

    override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
        LoggerImpl.i(Promotion.TAG, "[preDownloadBannerImage] onLoadingComplete (imageUri: " + imageUri + ")")
    }

    /**
     * The fail reason may be null, in which case its type and cause print as "null" instead of
     * throwing.
     */
    override fun onLoadingFailed(imageUri: String?, view: View?, failReason: b?) {
        LoggerImpl.i(Promotion.TAG, "[preDownloadBannerImage] onLoadingFailed (imageUri: " + imageUri +
                ", type: " + failReason?.type +
                ", cause: " + failReason?.cause + ")")
    }

    override fun onLoadingStarted(imageUri: String?, view: View?) {
        LoggerImpl.i(Promotion.TAG, "[preDownloadBannerImage] onLoadingStarted (imageUri: " + imageUri + ")")
    }
}
