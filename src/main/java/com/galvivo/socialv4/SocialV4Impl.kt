/*
 * Routes social calls to provider adapters and opens the share UI. sharePhoto accepts only
 * FACEBOOK and showCommunity accepts only HIVE. Each fetches the matching SocialV4ProviderAdapter
 * and forwards its result to the caller's listener. A missing adapter is reported as
 * SocialProviderNotInitialized, and any other provider as SocialInvalidParam. showShare launches
 * HiveUiActivity and shows a PromotionUAShareDialog inside it, tying the dialog's lifetime to that
 * activity.
 */
package com.galvivo.socialv4

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import com.galvivo.HiveActivity
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.SocialV4
import com.galvivo.SocialV4.ProviderType
import com.galvivo.SocialV4.SocialV4SharePhotoListener
import com.galvivo.SocialV4.SocialV4ShowCommunityListener
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.promotion.PromotionUAShareDialog
import com.galvivo.social.provider.SocialV4ProviderAdapter
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Util

@Suppress("unused")
internal object SocialV4Impl {
    /**
     * Used as the log tag by the methods below.
     */
    val TAG: String = this::class.java.simpleName

    fun sharePhoto(providerType: ProviderType, listener: SocialV4SharePhotoListener) {
        LoggerImpl.i(TAG, "Call sharePhoto(providerType: " + providerType.stringValue)
        when (providerType) {
            // getInstance may return null; the elvis branch then reports the provider as
            // uninitialised instead of sharing.
            ProviderType.FACEBOOK -> SocialV4ProviderAdapter.getInstance(ProviderType.FACEBOOK)?.let {
                it.sharePhoto(object: SocialV4ProviderAdapter.SharePhotoListener{
                    override fun onShare(result: ResultAPI) {
                        listener.onShare(result)
                    }
                })
            } ?: let {
                LoggerImpl.d(SocialV4.TAG, "SocialProvider is not initialized.")
                // On each path the listener is called once, either with the adapter's result or
                // with a NOT_SUPPORTED result built here.
                listener.onShare(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.SocialProviderNotInitialized))
            }
            else -> {
                LoggerImpl.d(TAG, "sharePhoto() ProviderType(${providerType}) is not supported")
                listener.onShare(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.SocialInvalidParam))
            }
        }
    }

    fun showCommunity(providerType: ProviderType, listener: SocialV4ShowCommunityListener) {
        LoggerImpl.i(TAG, "Call showCommunity(providerType: " + providerType.stringValue)
        when (providerType) {
            // The same adapter lookup as sharePhoto, keyed on HIVE instead of FACEBOOK.
            ProviderType.HIVE -> SocialV4ProviderAdapter.getInstance(ProviderType.HIVE)?.let {
                it.showCommunity(object: SocialV4ProviderAdapter.ShowCommunityListener {
                    override fun onShowCommunity(result: ResultAPI) {
                        listener.onShowCommunity(result)
                    }
                })
            } ?: let {
                LoggerImpl.d(SocialV4.TAG, "SocialProvider is not initialized.")
                listener.onShowCommunity(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.SocialProviderNotInitialized))
            }
            else -> {
                LoggerImpl.d(TAG, "showCommunity() ProviderType(${providerType}) is not supported")
                listener.onShowCommunity(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.SocialInvalidParam))
            }
        }
    }

    fun showShare(inviteMessage: String, inviteLink: String) {
        val intent = Intent()
        // The orientation is read from the most recent activity at call time. Portrait maps to
        // sensor portrait and anything else to sensor landscape.
        intent.putExtra("hive_ui_activity_orientation",
                if (Util.isPortrait(HiveActivity.getRecentActivity())) ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), intent, object : OnActivityLifecycle() {
            // Assigned only in onCreate, so onDestroy depends on onCreate having run first.
            lateinit var promotionUAShareDialog: PromotionUAShareDialog

            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                super.onCreate(activity, savedInstanceState)
                // The share result is only logged; showShare gives its caller no result.
                promotionUAShareDialog = PromotionUAShareDialog(activity, inviteMessage, inviteLink, false, object: Promotion.PromotionShareListener {
                    override fun onPromotionShare(result: ResultAPI) {
                        LoggerImpl.i(TAG, "showShare ShareDialog's result : $result")
                    }
                })
                promotionUAShareDialog.show()
            }

            override fun onDestroy(activity: Activity) {
                // When the activity goes away without isCalledFinish() reporting true, the dialog
                // is dismissed so it does not outlive its host window.
                if (!isCalledFinish()) {
                    promotionUAShareDialog.dismiss()
                }
                super.onDestroy(activity)
            }
        })
    }
}
