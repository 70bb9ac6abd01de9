/*
 * Bridges an AdPie rewarded video into the MoPub BaseAd API. Both checkAndInitializeSdk and load
 * first read app_id and slot_id from the ad data extras into fields. load then swaps in a fresh
 * AdPie ad object with this adapter as its listener. AdPie callbacks are passed on to
 * mLoadListener for load results, or to mInteractionListener for show, click, reward and
 * dismissal, and each is also logged. show dereferences the ad object without a null check, so it
 * must come after load.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adxcorp.gdpr.ADXGDPR;
import com.adxcorp.util.ADXLogUtil;
import com.gomfactory.adpie.sdk.AdPieError;
import com.gomfactory.adpie.sdk.AdPieSDK;
import com.gomfactory.adpie.sdk.RewardedVideoAd;
import com.gomfactory.adpie.sdk.videoads.FinishState;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.mopub.common.Preconditions;
import com.mopub.common.logging.MoPubLog;

import java.util.Map;

import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.CLICKED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.CUSTOM;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.LOAD_ATTEMPTED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.LOAD_FAILED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.LOAD_SUCCESS;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.SHOULD_REWARD;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.SHOW_ATTEMPTED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.SHOW_FAILED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.SHOW_SUCCESS;

public class AdPieRewardedVideo extends BaseAd implements RewardedVideoAd.RewardedVideoAdListener {
    private static final String ADAPTER_NAME = AdPieRewardedVideo.class.getSimpleName();

    private static final String SLOT_ID_KEY = "slot_id";
    private static final String APP_ID_KEY = "app_id";

    private String mSlotID;
    private String mAppID;

    private RewardedVideoAd mRewardedVideoAd;

    @Override
    public boolean checkAndInitializeSdk(@NonNull Activity launcherActivity, @NonNull AdData adData) throws Exception {
        // Besides validating, this call stores mAppID and mSlotID, which the SDK initialization
        // below reads.
        boolean isValid = extrasAreValid(launcherActivity, adData);
        if (isValid == true) {
            // The SDK is initialized only once per process. The method returns true whether or not
            // the extras were valid.
            if (AdPieSDK.getInstance().isInitialized() == false) {
                AdPieSDK.getInstance().initialize(launcherActivity, mAppID);
            }
        }
        return true;
    }

    @Override
    public void load(@NonNull Context context, @NonNull AdData adData) throws Exception {
        ADXLogUtil.logEvent("AdPie", "RewardedVideo", "Load");

        boolean isValid = extrasAreValid(context, adData);
        // Missing app_id or slot_id keys end the load here as a configuration error, before any
        // network call.
        if (isValid == false) {
            mLoadListener.onAdLoadFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return ;
        }

        // If the stored GDPR result equals the ordinal of the denied consent state, no ad is
        // requested and the load is reported as no fill.
        if (ADXGDPR.getResultGDPR(context.getApplicationContext()) == ADXGDPR.ADXConsentState.ADXConsentStateDenied.ordinal()) {
            mLoadListener.onAdLoadFailed(MoPubErrorCode.NETWORK_NO_FILL);
            return ;
        }

        // Any earlier ad is destroyed before it is replaced, so the adapter holds at most one
        // AdPie ad object.
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy();
            mRewardedVideoAd = null;
        }

        mRewardedVideoAd = new RewardedVideoAd(context, mSlotID);
        // The listener is attached before load() so the load callbacks below reach this adapter.
        mRewardedVideoAd.setAdListener(this);

        MoPubLog.log(getAdNetworkId(), LOAD_ATTEMPTED, ADAPTER_NAME);
        mRewardedVideoAd.load();
    }

    @Override
    public void show() {
        MoPubLog.log(getAdNetworkId(), SHOW_ATTEMPTED, ADAPTER_NAME);

        // If the ad has not finished loading, it is reported as a playback error and not shown.
        if (mRewardedVideoAd.isLoaded() == true) {
            mRewardedVideoAd.show();
        } else {
            if (mInteractionListener != null) {
                mInteractionListener.onAdFailed(MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
            }
            MoPubLog.log(getAdNetworkId(), SHOW_FAILED, ADAPTER_NAME, MoPubErrorCode.VIDEO_PLAYBACK_ERROR.getIntCode(), MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
        }
    }

    @Override
    public void onInvalidate() {
        // Releases the AdPie ad and clears the field, so a later load starts from scratch.
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy();
            mRewardedVideoAd = null;
        }
    }

    @Nullable
    @Override
    public LifecycleListener getLifecycleListener() {
        return null;
    }

    private boolean extrasAreValid(@NonNull final Context context, @NonNull final AdData adData) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(adData);


        final Map<String, String> extras = adData.getExtras();
        // With an empty map, the load listener, if set, is told of a configuration error here, and
        // false is returned.
        if (extras.isEmpty()) {
            MoPubLog.log(getAdNetworkId(), CUSTOM, ADAPTER_NAME, "Server data is null or empty.");
            if (mLoadListener != null) {
                mLoadListener.onAdLoadFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
            return false;
        }


        // Both keys must be present. If either is absent, false is returned without notifying any
        // listener, and the caller reports the failure.
        if (extras.containsKey(APP_ID_KEY) == true && extras.containsKey(SLOT_ID_KEY) == true) {
            mAppID = extras.get(APP_ID_KEY);
            mSlotID = extras.get(SLOT_ID_KEY);
        } else {
            return false;
        }

        return true;
    }

    @NonNull
    @Override
    public String getAdNetworkId() {
        // The slot id doubles as the network id in every log call. It is empty until
        // extrasAreValid has stored it.
        return mSlotID == null ? "" : mSlotID;
    }

    @Override
    public void onRewardedVideoLoaded() {
        ADXLogUtil.logEvent("AdPie", "RewardedVideo", "Success");
        if (mLoadListener != null) {
            mLoadListener.onAdLoaded();
        }
        MoPubLog.log(getAdNetworkId(), LOAD_SUCCESS, ADAPTER_NAME);
    }

    @Override
    public void onRewardedVideoFailedToLoad(int errorCode) {
        ADXLogUtil.logEvent("AdPie", "RewardedVideo", "Failure, " + errorCode + AdPieError.getMessage(errorCode));
        MoPubLog.log(getAdNetworkId(), LOAD_FAILED, ADAPTER_NAME);
        MoPubLog.log(getAdNetworkId(), CUSTOM, ADAPTER_NAME, "Failed to load AdPie rewarded video with message: " + AdPieError.getMessage(errorCode) + ". ErrorCode: " + errorCode);
        if (mLoadListener != null) {
            // Every AdPie load error code is reported to MoPub as NETWORK_NO_FILL. The actual code
            // appears only in the log lines above.
            mLoadListener.onAdLoadFailed(MoPubErrorCode.NETWORK_NO_FILL);
        }
    }

    @Override
    public void onRewardedVideoStarted() {
        ADXLogUtil.logEvent("AdPie", "RewardedVideo", "Impression");
        if (mInteractionListener != null) {
            // A started video counts as both shown and an impression.
            mInteractionListener.onAdShown();
            mInteractionListener.onAdImpression();
        }
        MoPubLog.log(getAdNetworkId(), SHOW_SUCCESS, ADAPTER_NAME);
    }

    @Override
    public void onRewardedVideoClicked() {
        ADXLogUtil.logEvent("AdPie", "RewardedVideo", "Click");
        if (mInteractionListener != null) {
            mInteractionListener.onAdClicked();
        }
        MoPubLog.log(getAdNetworkId(), CLICKED, ADAPTER_NAME);
    }

    @Override
    public void onRewardedVideoFinished(FinishState finishState) {
        // A reward is granted only for the COMPLETED state, with an empty label and an amount of
        // 0.
        if (finishState == FinishState.COMPLETED) {
            ADXLogUtil.logEvent("AdPie", "RewardedVideo", "Reward");
            if (mInteractionListener != null) {
                mInteractionListener.onAdComplete(MoPubReward.success("", 0));
            }
            MoPubLog.log(getAdNetworkId(), SHOULD_REWARD, ADAPTER_NAME, 0, "");
        }
        ADXLogUtil.logEvent("AdPie", "RewardedVideo", "Closed");
        // Dismissal is reported for every finish state, and after the reward when there is one.
        if (mInteractionListener != null) {
            mInteractionListener.onAdDismissed();
        }
    }
}
