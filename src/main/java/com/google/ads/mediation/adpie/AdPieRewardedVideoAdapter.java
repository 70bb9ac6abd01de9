/*
 * Connects the AdPie SDK's rewarded video to the Google Mobile Ads mediation Adapter API. Both
 * initialize and loadRewardedAd read an app id and a slot id from a JSON server parameter and
 * start the SDK if it is not yet initialized. loadRewardedAd then builds a RewardedVideoAd with
 * this object as its listener. The SDK listener methods send the load result to the stored load
 * callback, whose onSuccess returns the rewarded callback that later start, finish and close
 * events report to. These fields are shared across calls, so showAd has nothing to show until a
 * load has succeeded.
 */
package com.google.ads.mediation.adpie;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.adxcorp.util.ADXLogUtil;
import com.gomfactory.adpie.sdk.AdPieError;
import com.gomfactory.adpie.sdk.AdPieSDK;
import com.gomfactory.adpie.sdk.RewardedVideoAd;
import com.gomfactory.adpie.sdk.videoads.FinishState;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.List;

import org.json.JSONObject;

public class AdPieRewardedVideoAdapter extends Adapter
                                    implements MediationRewardedAd,
                                            RewardedVideoAd.RewardedVideoAdListener {
  public static final String TAG = AdPieRewardedVideoAdapter.class.getSimpleName();

  public RewardedVideoAd rewardedVideoAd;

  /**
   * Set by initialize from an Activity context, or by loadRewardedAd from the request context when
   * still null; used both to initialize the SDK and to build the ad.
   */
  public Activity activity;
  public String appId;
  public String slotId;

  /**
   * Kept from the latest loadRewardedAd call so the asynchronous SDK listener can report success
   * or failure; each new load replaces it.
   */
  public MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> loadCallback;
  /**
   * Null until a load succeeds; every event forwarder checks it, so events arriving before success
   * are not passed on.
   */
  public MediationRewardedAdCallback rewardedCallback;

  public AdPieRewardedVideoAdapter() {}

  @Override
  public VersionInfo getVersionInfo() {
    String versionString = AdPieSDK.getInstance().getVersion() + ".0";
    String[] splits = versionString.split("\\.");

    if (splits.length >= 4) {
      // A non-numeric part makes Integer.parseInt throw NumberFormatException, which this method
      // does not catch.
      int major = Integer.parseInt(splits[0]);
      int minor = Integer.parseInt(splits[1]);
      int micro = (Integer.parseInt(splits[2]) * 100) + Integer
          .parseInt(splits[3]);
      return new VersionInfo(major, minor, micro);
    } else {
      String errorMessage = String
          .format("Unexpected adapter version format: %s." + "Returning 0.0.0 for adapter version.",
              versionString);
      Log.w(TAG, errorMessage);
      return new VersionInfo(0, 0, 0);
    }
  }

  @Override
  public VersionInfo getSDKVersionInfo() {
    String versionString = AdPieSDK.getInstance().getVersion();
    String[] splits = versionString.split("\\.");

    if (splits.length >= 3) {
      int major = Integer.parseInt(splits[0]);
      int minor = Integer.parseInt(splits[1]);
      int micro = Integer.parseInt(splits[2]);
      return new VersionInfo(major, minor, micro);
    } else {
      String errorMessage = String
          .format("Unexpected SDK version format: %s." + "Returning 0.0.0 for SDK version.",
              versionString);
      Log.w(TAG, errorMessage);
      return new VersionInfo(0, 0, 0);
    }
  }

  @Override
  public void initialize(Context context,
      final InitializationCompleteCallback callback,
      List<MediationConfiguration> configurations) {

    // The SDK is initialized with this context, and the Activity stored below is later used to
    // create the ad.
    if(!(context instanceof Activity)) {
      callback.onInitializationFailed("SDK requires an Activity context to initialize");
      return;
    }

    activity = (Activity) context;

    String parameter = "";
    // If several configurations are rewarded, the last one's parameter wins; with none, parameter
    // stays empty, the JSON parse below throws and initialization fails.
    for(MediationConfiguration configuration : configurations) {
      if(configuration.getFormat() == AdFormat.REWARDED) {
        parameter = configuration.getServerParameters().getString("parameter");
      }
    }

    // Expects a JSON object string with "app_id" and "slot_id" keys; a missing key or malformed
    // text throws and reports a failure.
    try {
      JSONObject jsonObject = new JSONObject(parameter);
      appId = jsonObject.getString("app_id");
      slotId = jsonObject.getString("slot_id");

    } catch(final Exception e) {
      Log.w(TAG, "Parameters are invalid.");
      callback.onInitializationFailed("Parameters are invalid.");
      return;
    }

    // The SDK is initialized at most once here; when it already is, success is reported at once.
    if(!AdPieSDK.getInstance().isInitialized())
    {
      AdPieSDK.getInstance().initialize(context, appId, new AdPieSDK.OnInitializedListener() {
        @Override
        public void onCompleted(boolean success) {
          if(success)
          {
            callback.onInitializationSucceeded();
          }
          else
          {
            callback.onInitializationFailed("Initialization failed");
          }
        }
      });
    }
    else
    {
      callback.onInitializationSucceeded();
    }
  }

  @Override
  public void loadRewardedAd(
          MediationRewardedAdConfiguration mediationRewardedAdConfiguration,
          MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
                  mediationAdLoadCallback) {

    ADXLogUtil.logEvent("AdPie","RewardedVideo","Load");
    // Stored before parsing so the failure path below and the later SDK listener methods all use
    // this request's callback.
    loadCallback = mediationAdLoadCallback;

    try {
      // Parsed again per request, so appId and slotId reflect this ad request rather than the
      // values from initialize.
      String parameter = mediationRewardedAdConfiguration.getServerParameters().getString("parameter");
      JSONObject jsonObject = new JSONObject(parameter);
      appId = jsonObject.getString("app_id");
      slotId = jsonObject.getString("slot_id");

    } catch(final Exception e) {
      Log.w(TAG, "Parameters are invalid.");
      loadCallback.onFailure("Parameters are invalid.");
      return;
    }

    // AdPieSDK 콜백용 Activity 설정.
    try {
      // Only fills activity when initialize left it null; an existing Activity is kept even if
      // this request carries a different one.
      if (activity == null &&
              mediationRewardedAdConfiguration.getContext() instanceof Activity)
      {
        activity = (Activity) mediationRewardedAdConfiguration.getContext();
      }
    } catch (Exception e) {
    }

    if(!AdPieSDK.getInstance().isInitialized())
    {
      AdPieSDK.getInstance().initialize(activity, appId, new AdPieSDK.OnInitializedListener() {
        @Override
        public void onCompleted(boolean success) {

          // Ad creation is posted to the main looper because this completion listener gives no
          // thread guarantee.
          new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
              rewardedVideoAd = new RewardedVideoAd(activity,slotId);
              rewardedVideoAd.setAdListener(AdPieRewardedVideoAdapter.this);
              // An ad already reported as loaded is returned at once; otherwise load() starts and
              // the result arrives through onRewardedVideoLoaded or onRewardedVideoFailedToLoad.
              if (rewardedVideoAd.isLoaded()) {
                rewardedCallback = loadCallback.onSuccess(AdPieRewardedVideoAdapter.this);
                ADXLogUtil.logEvent("AdPie","RewardedVideo","Success");
              } else {
                rewardedVideoAd.load();
              }
            }
          });
        }
      });
    }
    else
    {
      // Same steps as the posted runnable above, run directly on the caller's thread because the
      // SDK is already initialized.
      rewardedVideoAd = new RewardedVideoAd(activity,slotId);
      rewardedVideoAd.setAdListener(AdPieRewardedVideoAdapter.this);
      if (rewardedVideoAd.isLoaded()) {
        rewardedCallback = loadCallback.onSuccess(AdPieRewardedVideoAdapter.this);
        ADXLogUtil.logEvent("AdPie","RewardedVideo","Success");
      }
      else
      {
        rewardedVideoAd.load();
      }
    }

  }

  @Override
  public void showAd(Context context) {
    // Shows only a loaded ad; if no load ever succeeded, rewardedCallback is null and the failure
    // is not reported.
    if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
      rewardedVideoAd.show();
    } else {
      if (rewardedCallback != null) {
        rewardedCallback.onAdFailedToShow("No ad to show.");
      }
    }
  }

  @Override
  public void onRewardedVideoLoaded() {
    ADXLogUtil.logEvent("AdPie","RewardedVideo","Success");
    // The returned callback is where every later ad event goes.
    rewardedCallback = loadCallback.onSuccess(this);
  }

  @Override
  public void onRewardedVideoStarted() {
    ADXLogUtil.logEvent("AdPie","RewardedVideo","Impression");
    // Opening, video start and impression are all reported together when playback starts.
    if(rewardedCallback != null) {
      rewardedCallback.onAdOpened();
      rewardedCallback.onVideoStart();
      rewardedCallback.reportAdImpression();
    }
  }

  @Override
  public void onRewardedVideoFailedToLoad(int errorCode) {

    ADXLogUtil.logEvent("AdPie","RewardedVideo","Failure, "+errorCode + AdPieError.getMessage(errorCode));

    if(loadCallback != null) {
      loadCallback.onFailure("Failed to load ad from AdPie.");
    }
  }

  @Override
  public void onRewardedVideoFinished(FinishState state) {

    // Only a completed playback grants the reward, a fixed item of type "reward" and amount 1;
    // every finish state ends in onAdClosed.
    if(state == FinishState.COMPLETED) {

      ADXLogUtil.logEvent("AdPie","RewardedVideo","Reward");

      if(rewardedCallback != null) {
        rewardedCallback.onVideoComplete();
        rewardedCallback.onUserEarnedReward(new RewardItem() {
          @Override
          public String getType() {
            return "reward";
          }

          @Override
          public int getAmount() {
            return 1;
          }
        });
      }
    }


    ADXLogUtil.logEvent("AdPie","RewardedVideo","Closed");
    if(rewardedCallback != null) {
      rewardedCallback.onAdClosed();
    }
  }

  @Override
  public void onRewardedVideoClicked() {
    // Clicks are only logged and are not forwarded to the mediation callback.
    ADXLogUtil.logEvent("AdPie","RewardedVideo","Click");
  }
}
