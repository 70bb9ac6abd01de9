/*
 * Connects the ADX ad SDK to the MAX mediation adapter interfaces for banner, interstitial,
 * rewarded and native formats. Each load method reads the placement id from the response
 * parameters and logs a load event. On the UI thread it then builds the matching ADX ad object,
 * attaches a listener that turns ADX callbacks into mediation listener calls, and starts the load.
 * The ad objects are kept in fields, so the show methods can later show the loaded interstitial or
 * rewarded ad and onDestroy can release them all. A native load first downloads the ad's images,
 * then wraps them in a MaxAdxNativeAd, whose prepareViewForInteraction sends clicks and
 * impressions back through the shared mSimpleNativeAd.
 */
package com.applovin.mediation.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.adxcorp.ads.BannerAd;
import com.adxcorp.ads.InterstitialAd;
import com.adxcorp.ads.RewardedAd;
import com.adxcorp.ads.common.AdConstants;
import com.adxcorp.ads.mediation.util.ClickThroughUtil;
import com.adxcorp.ads.mediation.util.DisplayUtil;
import com.adxcorp.ads.nativeads.AdxNativeAd;
import com.adxcorp.ads.nativeads.AdxViewBinder;
import com.adxcorp.ads.nativeads.BaseNativeAd;
import com.adxcorp.ads.nativeads.NativeAd;
import com.adxcorp.ads.nativeads.SimpleNativeAd;
import com.adxcorp.ads.nativeads.renderer.AdxNativeAdRenderer;
import com.adxcorp.ads.nativeads.util.DrawableDownloadListener;
import com.adxcorp.ads.nativeads.util.DrawableDownloadUtil;
import com.adxcorp.gdpr.ADXGDPR;
import com.adxcorp.util.ADXLogUtil;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxNativeAdAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;

import java.net.URL;
import java.util.HashMap;

/**
 * One adapter instance serves all four formats and holds at most one ad object of each kind at a
 * time. Loading must come before showing: a show call without a loaded ad reports AD_NOT_READY to
 * the listener instead of throwing.
 */
public class AdxMediationAdapter
        extends MediationAdapterBase
        implements MaxAdViewAdapter,
                MaxInterstitialAdapter,
                MaxRewardedAdapter,
                MaxNativeAdAdapter
{
    /**
     * Log tag passed to every ADXLogUtil call, including those in the inner native ad class.
     */
    static final String TAG = AdxMediationAdapter.class.getSimpleName();

    /**
     * Set only inside the UI-thread runnable of loadAdViewAd; each new banner load overwrites it,
     * and onDestroy destroys it and clears it to null.
     */
    private BannerAd         mBannerAd;
    /**
     * Written by loadInterstitialAd and read by showInterstitialAd, both on the UI thread, so the
     * isLoaded check and the show call see the same object.
     */
    private InterstitialAd   mInterstitialAd;
    /**
     * Written by loadRewardedAd and read by showRewardedAd on the UI thread; null after onDestroy,
     * which makes a later show report AD_NOT_READY.
     */
    private RewardedAd       mRewardedAd;
    /**
     * The native loader object, which delivers results through its NativeNetworkListener; kept
     * only so onDestroy can release it.
     */
    AdxNativeAd              mNativeAd;
    /**
     * The concrete native ad from the most recent successful native load. The privacy icon click
     * handler and every MaxAdxNativeAd read it at event time, so they always act on the latest ad
     * this adapter loaded, not on the ad they were built from.
     */
    SimpleNativeAd mSimpleNativeAd;

    public AdxMediationAdapter(final AppLovinSdk appLovinSdk) {
        super(appLovinSdk);
    }

    /**
     * Derived from the SDK version with a fourth component added, so an SDK version of "a.b.c"
     * gives an adapter version of "a.b.c.0".
     */
    @Override
    public String getAdapterVersion()
    {
        return ADXGDPR.ADX_SDK_VERSION + ".0";
    }

    /**
     * Reports the version constant compiled into the ADX library, the same value the adapter
     * version is built on.
     */
    @Override
    public String getSdkVersion()
    {
        return ADXGDPR.ADX_SDK_VERSION;
    }

    /**
     * Completes at once with DOES_NOT_APPLY and no message; no ADX setup happens here, so the load
     * methods do not depend on this call finishing first.
     */
    @Override
    public void initialize(final MaxAdapterInitializationParameters parameters, final Activity activity, final OnCompletionListener onCompletionListener)
    {
        onCompletionListener.onCompletion(InitializationStatus.DOES_NOT_APPLY, null);
    }

    /**
     * Always requests a 320x50 banner, whatever adFormat is passed; adFormat is used only in the
     * log message. The banner view itself is handed to the listener as the ad view.
     */
    @Override
    public void loadAdViewAd(final MaxAdapterResponseParameters parameters, final MaxAdFormat adFormat, final Activity activity, final MaxAdViewAdapterListener listener)
    {
        // A second reference to the same Activity; the parameter is already final, so the runnable
        // could capture either one.
        final Activity finalActivity = activity;
        final String adId = parameters.getThirdPartyAdPlacementId();

        d("Loading " + adFormat.getLabel() + " AdView ad for placement: " + adId + "...");

        final Bundle serverParameters = parameters.getServerParameters();
        // Only the server parameters bundle is logged; none of its values are read to configure
        // the banner.
        ADXLogUtil.d(TAG, "loadAdViewAd - " + serverParameters);

        ADXLogUtil.logAppLovinEvent("ADX", "Banner", "Load");

        // Only an exception that comes out of the runOnUiThread call itself reaches this catch.
        // Callbacks that the ADX SDK fires later run outside this try block.
        try {
            AppLovinSdkUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The banner is built on the UI thread because it is a view that the caller
                    // attaches to its own layout.
                    mBannerAd = new BannerAd(finalActivity, adId, AdConstants.BANNER_AD_SIZE.AD_SIZE_320x50);
                    // Auto refresh is turned off, so the banner changes only when a new
                    // loadAdViewAd call builds a new one.
                    mBannerAd.disableAutoRefresh();
                    mBannerAd.setBannerListener(new BannerAd.BannerListener() {
                        @Override
                        public void onAdLoaded() {
                            ADXLogUtil.logAppLovinEvent("ADX", "Banner", "Success");
                            if (listener != null) {
                                // Loaded and displayed are reported together, one right after the
                                // other. This banner listener has no impression callback, so
                                // displayed is tied to the load succeeding.
                                listener.onAdViewAdLoaded(mBannerAd);
                                listener.onAdViewAdDisplayed();
                            }
                        }

                        @Override
                        public void onAdError(int errorCode) {
                            // The ADX error code goes only into the event log; the mediation layer
                            // sees NO_FILL for every code.
                            ADXLogUtil.logAppLovinEvent("ADX", "Banner", "Failure, " + errorCode);
                            if (listener != null) {
                                listener.onAdViewAdLoadFailed(MaxAdapterError.NO_FILL);
                            }
                        }

                        @Override
                        public void onAdClicked() {
                            ADXLogUtil.logAppLovinEvent("ADX", "Banner", "Click");
                            if (listener != null) {
                                listener.onAdViewAdClicked();
                            }
                        }
                    });
                    // Called after the listener is attached, so no load result can arrive before a
                    // listener is there to receive it.
                    mBannerAd.loadAd();
                }
            });
        } catch (Exception e) {
            ADXLogUtil.e(TAG, e);
            if (listener != null) {
                listener.onAdViewAdLoadFailed(MaxAdapterError.INTERNAL_ERROR);
            }
        }
    }

    /**
     * Same pattern as the banner: build the ad on the UI thread, attach the listener, then load.
     * The loaded object stays in mInterstitialAd until showInterstitialAd uses it.
     */
    @Override
    public void loadInterstitialAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxInterstitialAdapterListener listener)
    {
        final Activity finalActivity = activity;
        final String adId = parameters.getThirdPartyAdPlacementId();

        d("Loading interstitial ad for ad id: " + adId + "...");

        final Bundle serverParameters = parameters.getServerParameters();
        ADXLogUtil.d(TAG, "loadInterstitialAd - " + serverParameters);

        ADXLogUtil.logAppLovinEvent("ADX", "InterstitialAd", "Load");

        try {
            AppLovinSdkUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Replaces any earlier interstitial reference without destroying it first;
                    // only onDestroy calls destroy.
                    mInterstitialAd = new InterstitialAd(finalActivity, adId);
                    mInterstitialAd.setInterstitialListener(new InterstitialAd.InterstitialListener() {
                        @Override
                        public void onAdLoaded() {
                            ADXLogUtil.logAppLovinEvent("ADX", "InterstitialAd", "Success");
                            if (listener != null) {
                                listener.onInterstitialAdLoaded();
                            }
                        }

                        @Override
                        public void onAdError(int errorCode) {
                            ADXLogUtil.logAppLovinEvent("ADX", "InterstitialAd", "Failure, " + errorCode);
                            if (listener != null) {
                                listener.onInterstitialAdLoadFailed(MaxAdapterError.NO_FILL);
                            }
                        }

                        // Displayed is reported on the ADX impression event, not when show() is
                        // called, so a show that never reaches an impression produces no displayed
                        // callback.
                        @Override
                        public void onAdImpression() {
                            ADXLogUtil.logAppLovinEvent("ADX", "InterstitialAd", "Impression");
                            if (listener != null) {
                                listener.onInterstitialAdDisplayed();
                            }
                        }

                        @Override
                        public void onAdClicked() {
                            ADXLogUtil.logAppLovinEvent("ADX", "InterstitialAd", "Click");
                            if (listener != null) {
                                listener.onInterstitialAdClicked();
                            }
                        }

                        // Closing the ad maps to hidden, which ends the show cycle for the
                        // mediation layer.
                        @Override
                        public void onAdClosed() {
                            ADXLogUtil.logAppLovinEvent("ADX", "InterstitialAd", "Closed");
                            if (listener != null) {
                                listener.onInterstitialAdHidden();
                            }
                        }

                        // Covers a show attempt that fails after isLoaded passed; the not-ready
                        // case is handled in showInterstitialAd itself.
                        @Override
                        public void onAdFailedToShow() {
                            if (listener != null) {
                                listener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
                            }
                        }
                    });
                    mInterstitialAd.loadAd();
                }
            });
        } catch (Exception e) {
            ADXLogUtil.e(TAG, e);
            if (listener != null) {
                listener.onInterstitialAdLoadFailed(MaxAdapterError.INTERNAL_ERROR);
            }
        }
    }

    /**
     * The native load runs in two stages: the ADX native request, then a download of up to three
     * images. onNativeAdLoaded is called only after both stages succeed.
     */
    @Override
    public void loadNativeAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxNativeAdAdapterListener listener)
    {
        ADXLogUtil.logAppLovinEvent("ADX", "Native", "Load");

        final String thirdPartyAdPlacementId = parameters.getThirdPartyAdPlacementId();

        d("Loading native ad for ad id: " + thirdPartyAdPlacementId + "...");
        final Bundle serverParameters = parameters.getServerParameters();
        ADXLogUtil.d(TAG, "loadNativeAd - " + serverParameters);

        try {
            AppLovinSdkUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The callback receives a generic NativeAd; the fields used below come from
                    // its base ad.
                    mNativeAd = new AdxNativeAd(activity, thirdPartyAdPlacementId, new AdxNativeAd.NativeNetworkListener() {

                        @Override
                        public void onNativeLoad(final NativeAd nativeAd) {

                            try {
                                final BaseNativeAd baseNativeAd = nativeAd.getBaseNativeAd();
                                // The cast expects the base ad to be a SimpleNativeAd; if it is
                                // another type, the ClassCastException is caught below and
                                // reported as INTERNAL_ERROR.
                                mSimpleNativeAd = (SimpleNativeAd) baseNativeAd;
                                // Keys are fixed strings that are read back from the downloaded
                                // map in onDownloadSuccess. An empty URL adds no entry, so the
                                // matching drawable later comes back null.
                                final HashMap<String, URL> imageUrlList = new HashMap<>();

                                if (!TextUtils.isEmpty(mSimpleNativeAd.getIconImageUrl())) {
                                    // An invalid URL throws MalformedURLException here, before any
                                    // download starts, and the catch below turns it into
                                    // INTERNAL_ERROR.
                                    imageUrlList.put("icon_key", new URL(mSimpleNativeAd.getIconImageUrl()));
                                }

                                if (!TextUtils.isEmpty(mSimpleNativeAd.getMainImageUrl())) {
                                    imageUrlList.put("main_image_key", new URL(mSimpleNativeAd.getMainImageUrl()));
                                }

                                if (!TextUtils.isEmpty(mSimpleNativeAd.getPrivacyInformationIconImageUrl())) {
                                    imageUrlList.put("privacy_icon_key", new URL(mSimpleNativeAd.getPrivacyInformationIconImageUrl()));
                                }

                                // The download utility is given the URL map and hands back
                                // drawables under the same keys. The whole native result waits on
                                // this one callback.
                                new DrawableDownloadUtil(new DrawableDownloadListener() {
                                    @Override
                                    public void onDownloadSuccess(HashMap<String, Drawable> imageDrawableList) {
                                        ADXLogUtil.logAppLovinEvent("ADX", "Native", "Success");

                                        // Any of these three may be null when its URL was empty;
                                        // the code below handles a null privacy icon and passes
                                        // the others on as they are.
                                        Drawable iconDrawable = imageDrawableList.get("icon_key");
                                        Drawable mainDrawable = imageDrawableList.get("main_image_key");
                                        Drawable privacyIconDrawable = imageDrawableList.get("privacy_icon_key");

                                        // The main image is always wrapped in a new ImageView and
                                        // used as the media view, even when mainDrawable is null.
                                        ImageView mediaImage = new ImageView(activity);
                                        mediaImage.setImageDrawable(mainDrawable);

                                        // An ImageView is always created and passed as the options
                                        // view. With no privacy drawable it stays empty, with
                                        // default layout params and no click handler.
                                        ImageView privacyIconImage = new ImageView(activity);
                                        if (privacyIconDrawable != null) {
                                            privacyIconImage.setVisibility(View.VISIBLE);
                                            // Given a fixed 20 dp square, the same size
                                            // prepareViewForInteraction later applies to the
                                            // options container.
                                            privacyIconImage.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtil.dpToPx(activity, 20), DisplayUtil.dpToPx(activity, 20)));
                                            privacyIconImage.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        // The click-through URL is read from the field when
                                                        // the click happens, so it follows whichever native
                                                        // ad is current at that moment; browser errors are
                                                        // only printed.
                                                        ClickThroughUtil.goToBrowser(activity, mSimpleNativeAd.getPrivacyInformationIconClickThroughUrl());
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                            privacyIconImage.setImageDrawable(privacyIconDrawable);
                                        }

                                        // Title, body and call to action are copied as text, and
                                        // the icon drawable is wrapped as a MaxNativeAdImage even
                                        // when it is null.
                                        MaxNativeAd.Builder builder = new MaxNativeAd.Builder()
                                                .setAdFormat(MaxAdFormat.NATIVE)
                                                .setTitle(mSimpleNativeAd.getTitle())
                                                .setBody(mSimpleNativeAd.getText())
                                                .setCallToAction(mSimpleNativeAd.getCallToAction())
                                                .setIcon(new MaxNativeAd.MaxNativeAdImage(iconDrawable))
                                                .setMediaView(mediaImage)
                                                .setOptionsView(privacyIconImage);

                                        // The listener is passed in so that the impressions and
                                        // clicks that prepareViewForInteraction hooks up are
                                        // reported to the same listener that receives the load
                                        // result.
                                        MaxAdxNativeAd maxAppLovinNativeAd = new MaxAdxNativeAd(builder, listener);
                                        if (listener != null) {
                                            // The second argument is null, so no extra info bundle
                                            // goes with the loaded ad.
                                            listener.onNativeAdLoaded(maxAppLovinNativeAd, null);
                                        }
                                    }

                                    @Override
                                    public void onDownloadFailure() {
                                        // A failed image download fails the whole native load with
                                        // NO_FILL, even though the text assets were available.
                                        ADXLogUtil.logAppLovinEvent("ADX", "Native", "Failure, (Native ad images failed to download.)");
                                        if (listener != null) {
                                            listener.onNativeAdLoadFailed(MaxAdapterError.NO_FILL);
                                        }
                                    }
                                }).execute(imageUrlList);
                            } catch (Exception e) {
                                ADXLogUtil.e(TAG, e);
                                ADXLogUtil.logAppLovinEvent("ADX", "Native", "Failure, (" + e.toString() + ")");
                                if (listener != null) {
                                    listener.onNativeAdLoadFailed(MaxAdapterError.INTERNAL_ERROR);
                                }
                            }
                        }

                        // The ADX native request returned nothing, so no image download is
                        // attempted.
                        @Override
                        public void onNativeFail() {
                            ADXLogUtil.logAppLovinEvent("ADX", "Native", "Failure");
                            if (listener != null) {
                                listener.onNativeAdLoadFailed(MaxAdapterError.NO_FILL);
                            }
                        }
                    });
                    // The binder is built with 0 as its argument, and the renderer is registered
                    // before loadAd is called.
                    AdxViewBinder adxViewBinder = new AdxViewBinder.Builder(0).build();
                    AdxNativeAdRenderer adxNativeAdRenderer = new AdxNativeAdRenderer(adxViewBinder);
                    mNativeAd.registerAdRenderer(adxNativeAdRenderer);
                    mNativeAd.loadAd();
                }
            });

        } catch (Exception e) {
            ADXLogUtil.e(TAG, e);
        }
    }

    /**
     * Mirrors the interstitial flow. The rewarded callbacks also add the video start, video
     * completion and reward events that the mediation layer expects.
     */
    @Override
    public void loadRewardedAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxRewardedAdapterListener listener)
    {
        final Activity finalActivity = activity;
        final String adId = parameters.getThirdPartyAdPlacementId();

        d("Loading rewarded ad for ad id: " + adId + "...");

        ADXLogUtil.logAppLovinEvent("ADX", "RewardedAd", "Load");

        final Bundle serverParameters = parameters.getServerParameters();
        ADXLogUtil.d(TAG, "loadRewardedAd - " + serverParameters);

        try {
            AppLovinSdkUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRewardedAd = new RewardedAd(finalActivity, adId);
                    mRewardedAd.setRewardedAdListener(new RewardedAd.RewardedAdListener() {
                        @Override
                        public void onAdLoaded() {
                            ADXLogUtil.logAppLovinEvent("ADX", "RewardedAd", "Success");
                            if (listener != null) {
                                listener.onRewardedAdLoaded();
                            }
                        }

                        @Override
                        public void onAdError(int errorCode) {
                            ADXLogUtil.logAppLovinEvent("ADX", "RewardedAd", "Failure, " + errorCode);
                            if (listener != null) {
                                listener.onRewardedAdLoadFailed(MaxAdapterError.NO_FILL);
                            }
                        }

                        // A single ADX impression is reported twice: first as displayed, then as
                        // video started, in that order.
                        @Override
                        public void onAdImpression() {
                            ADXLogUtil.logAppLovinEvent("ADX", "RewardedAd", "Impression");
                            if (listener != null) {
                                listener.onRewardedAdDisplayed();
                                listener.onRewardedAdVideoStarted();
                            }
                        }

                        @Override
                        public void onAdClicked() {
                            ADXLogUtil.logAppLovinEvent("ADX", "RewardedAd", "Click");
                            if (listener != null) {
                                listener.onRewardedAdClicked();
                            }
                        }

                        // Completion is reported before the reward. The reward object comes from
                        // getReward() in the base class, not from any ADX data.
                        @Override
                        public void onAdRewarded() {
                            ADXLogUtil.logAppLovinEvent("ADX", "RewardedAd", "Reward");
                            if (listener != null) {
                                listener.onRewardedAdVideoCompleted();
                                listener.onUserRewarded(getReward());
                            }
                        }

                        // Hidden is reported on close whether or not onAdRewarded fired first.
                        @Override
                        public void onAdClosed() {
                            ADXLogUtil.logAppLovinEvent("ADX", "RewardedAd", "Closed");
                            if (listener != null) {
                                listener.onRewardedAdHidden();
                            }
                        }

                        @Override
                        public void onAdFailedToShow() {
                            if (listener != null) {
                                listener.onRewardedAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
                            }
                        }
                    });
                    mRewardedAd.loadAd();
                }
            });
        } catch (Exception e) {
            ADXLogUtil.e(TAG, e);
            if (listener != null) {
                listener.onRewardedAdLoadFailed(MaxAdapterError.INTERNAL_ERROR);
            }
        }
    }

    /**
     * Each existing ad object is destroyed and its field set to null, so a second call skips
     * everything. Both the native loader and the native ad it produced are released.
     */
    @Override
    public void onDestroy()
    {
        log("Destroy called for adapter " + this);

        if (mBannerAd != null) {
            mBannerAd.destroy();
            mBannerAd = null;
        }

        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }

        if (mRewardedAd != null) {
            mRewardedAd.destroy();
            mRewardedAd = null;
        }

        if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
        }

        // Clearing this field makes the native click and impression handlers do nothing from now
        // on, because they check it for null at event time.
        if(mSimpleNativeAd != null){
            mSimpleNativeAd.destroy();
            mSimpleNativeAd = null;
        }
    }

    /**
     * The ready check and the show run together on the UI thread, the same thread that writes
     * mInterstitialAd during load.
     */
    @Override
    public void showInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener listener)
    {
        final Bundle serverParameters = parameters.getServerParameters();
        ADXLogUtil.d(TAG, "showInterstitialAd - " + serverParameters);

        final MaxInterstitialAdapterListener onCompletionListener = listener;

        try {
            AppLovinSdkUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Not ready covers three cases: no load was started, the load has not
                    // finished, or onDestroy has cleared the field. All three report AD_NOT_READY.
                    if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        log("Interstitial ad not ready");
                        ADXLogUtil.d(TAG, "Interstitial ad not ready");
                        if (onCompletionListener != null) {
                            onCompletionListener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_NOT_READY);
                        }
                    }
                }
            });
        } catch (Exception e) {
            ADXLogUtil.e(TAG, e);

        }
    }

    /**
     * Same ready check as showInterstitialAd, applied to mRewardedAd; a successful show leads to
     * the rewarded callbacks set up in loadRewardedAd.
     */
    @Override
    public void showRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, MaxRewardedAdapterListener listener)
    {
        final Bundle serverParameters = parameters.getServerParameters();
        ADXLogUtil.d(TAG, "showRewardedAd - " + serverParameters);

        final MaxRewardedAdapterListener onCompletionListener = listener;

        try {
            AppLovinSdkUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The show runs only when an ad object exists and reports itself loaded;
                    // otherwise the listener gets AD_NOT_READY.
                    if (mRewardedAd != null && mRewardedAd.isLoaded()) {
                        mRewardedAd.show();
                    } else {
                        log("Rewarded ad not ready");
                        ADXLogUtil.d(TAG, "Rewarded ad not ready");
                        onCompletionListener.onRewardedAdDisplayFailed(MaxAdapterError.AD_NOT_READY);
                    }
                }
            });
        } catch (Exception e) {
            ADXLogUtil.e(TAG, e);

        }
    }

    /**
     * A non-static inner class, so its handlers read the adapter's current mSimpleNativeAd rather
     * than holding a reference of their own.
     */
    public class MaxAdxNativeAd
            extends MaxNativeAd
    {
        /**
         * Null when the one-argument constructor is used; every use is null-checked, so events are
         * then simply not forwarded.
         */
        private MaxNativeAdAdapterListener listener;
        /**
         * Kept in a field so the attach callback can unregister itself from this same view.
         */
        private View observerView;

        /**
         * Without a listener, impressions and clicks on this ad are recorded by the ADX ad but
         * never reported to the mediation layer.
         */
        public MaxAdxNativeAd(Builder builder)
        {
            super(builder);
        }

        public MaxAdxNativeAd(Builder builder, MaxNativeAdAdapterListener maxNativeAdAdapterListener)
        {
            super(builder);
            listener = maxNativeAdAdapterListener;
        }

        /**
         * Wires the rendered MAX view to the ADX ad. It resizes the options container, forwards
         * impression and click events, routes taps on five asset views to handleClick, and records
         * the impression once the view is attached to a window.
         */
        @Override
        public void prepareViewForInteraction(final MaxNativeAdView maxNativeAdView)
        {
            ADXLogUtil.d(TAG, "prepareViewForInteraction");

            try {
                ViewGroup optionsViewGroup = maxNativeAdView.getOptionsContentViewGroup();

                // The container is resized to 20 dp square only when its parent gives it
                // LinearLayout params; any other layout is left unchanged.
                if (optionsViewGroup != null && optionsViewGroup.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) optionsViewGroup.getLayoutParams();
                    layoutParams.width = DisplayUtil.dpToPx(maxNativeAdView.getContext(), 20);
                    layoutParams.height = DisplayUtil.dpToPx(maxNativeAdView.getContext(), 20);
                    optionsViewGroup.setLayoutParams(layoutParams);
                }

                // Replaces any event listener already set on the shared ad, so the most recently
                // prepared view decides where impressions and clicks are reported.
                mSimpleNativeAd.setNativeEventListener(new BaseNativeAd.NativeEventListener() {
                    @Override
                    public void onAdImpressed() {
                        ADXLogUtil.logAppLovinEvent("ADX", "Native", "Impression");
                        if (listener != null) {
                            // A null is passed as the displayed-event info bundle.
                            listener.onNativeAdDisplayed(null);
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        ADXLogUtil.logAppLovinEvent("ADX", "Native", "Click");
                        if (listener != null) {
                            listener.onNativeAdClicked();
                        }
                    }
                });

                // Each of the title, body, icon, main view and call-to-action button gets the same
                // handler, guarded by a null check on the view. The handler checks mSimpleNativeAd
                // at click time because onDestroy may have cleared it.
                if (maxNativeAdView.getTitleTextView() != null) {
                    maxNativeAdView.getTitleTextView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mSimpleNativeAd != null) {
                                mSimpleNativeAd.handleClick(v);
                            }
                        }
                    });
                }

                if (maxNativeAdView.getBodyTextView() != null) {
                    maxNativeAdView.getBodyTextView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mSimpleNativeAd != null) {
                                mSimpleNativeAd.handleClick(v);
                            }
                        }
                    });
                }

                if (maxNativeAdView.getIconImageView() != null) {
                    maxNativeAdView.getIconImageView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mSimpleNativeAd != null) {
                                mSimpleNativeAd.handleClick(v);
                            }
                        }
                    });
                }

                if (maxNativeAdView.getMainView() != null) {
                    maxNativeAdView.getMainView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mSimpleNativeAd != null) {
                                mSimpleNativeAd.handleClick(v);
                            }
                        }
                    });
                }

                if (maxNativeAdView.getCallToActionButton() != null) {
                    maxNativeAdView.getCallToActionButton().setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (mSimpleNativeAd != null) {
                                mSimpleNativeAd.handleClick(v);
                            }
                        }
                    });
                }

                // Zero-size view whose attachment to the window records the impression once
                observerView = new View(maxNativeAdView.getContext());
                // A 0x0 size keeps the view from taking any space, so adding it does not change
                // the visible layout.
                observerView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
                // Inserted at index 0, so it sits below every other child and does not cover the
                // asset views.
                maxNativeAdView.addView(observerView, 0);
                observerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v)
                    {
                        if (observerView != null) {
                            // The listener removes itself before recording, so detaching and
                            // re-attaching the view does not record a second impression.
                            observerView.removeOnAttachStateChangeListener(this);
                        }
                        if (mSimpleNativeAd != null) {
                            // The attached view itself is passed in as the impression's view.
                            mSimpleNativeAd.recordImpression(v);
                        }
                    }

                    // Detaching needs no action, because the impression is recorded only once, on
                    // the first attach.
                    @Override
                    public void onViewDetachedFromWindow(View v)
                    {

                    }
                });
            } catch (Exception e) {
                // Any failure during setup is only logged; views that were wired before the
                // exception keep their click handlers.
                ADXLogUtil.e(TAG, e);

            }
        }
    }
}
