/*
 * Connects a promotion offerwall to either Java listeners or native callback pointers. The
 * initialize variants store the listener or pointer, then at once report the current offerwall
 * state and a reward result with fixed values. showEx opens the offerwall through PromotionImpl
 * and relays its open and close events through the same two dispatchers. Each constructor records
 * the new object as the static instance, so getInstance returns the most recently constructed one.
 */
package com.daldavel.module.offerwall;

import android.app.Activity;
import android.text.TextUtils;

import com.daldavel.module.view.SurfaceViewWrapper;
import com.prilerex.hivecore.Logger;
import com.galvivo.Promotion;
import com.galvivo.ResultAPI;
import com.galvivo.analytics.logger.LoggerImpl;
import com.galvivo.configuration.ConfigurationImpl;
import com.galvivo.configuration.ModuleConst;
import com.galvivo.promotion.PromotionImpl;

import org.json.JSONException;

public class Offerwall {
	public static final int OFFERWALL_REWARD_CANCEL = 1;
	public static final int OFFERWALL_REWARD_FINISH = 2;
	public static final int OFFERWALL_REWARD_IN_PROGRESS = 3;
	public static final int OFFERWALL_REWARD_SUCCESS = 4;
	public static final int OFFERWALL_OPEN = -11;
	public static final int OFFERWALL_CLOSE = -12;
	public static final int OFFERWALL_NETWORK_DISCONNECT = -13;
	public static final int OFFERWALL_ACTIVATION = -14;
	public static final int OFFERWALL_DEACTIVATION = -15;
	
	private static final String LOG_TAG = "Offerwall";
	
	public String[] PERMISSION = { "android.permission.INTERNET" };

	private static Offerwall instance = null;
	
	private OfferwallCBforMercury mCBforMercury = null;
	private OfferwallCB mCB = null;
	private OfferwallRewardCB mRewardCB = null;
	private OfferwallCB mCBforShowRequest = null;
	/**
	 * Native callback pointers, where 0 means none registered; dispatch treats any nonzero value
	 * as the native target.
	 */
	private long mNativeCB = 0;
	private long mNativeRewardCB = 0;
	
	public static interface OfferwallCB
	{
		public void offerwallCallBack(int isSuccess);
	}
	
	public static interface OfferwallCBforMercury
	{
		public void offerwallCallBackforMercury(int isSuccess);
	}
	
	public static interface OfferwallRewardCB
	{
		public void offerwallRewardCallBack(int type, String name, int amount, String currency, String transactionId, int status);
	}
	
	public native void nativeOfferwallCallBack(long callback, int isSuccess);
	public native void nativeOfferwallRewardCallBack(long callback, int type, String name, int amount, String currency, String transactionId, int status);
	public native void nativeOfferwallInitialize();
	
	/**
	 * Only this constructor calls nativeOfferwallInitialize; calling it without the native library
	 * linked throws UnsatisfiedLinkError.
	 */
	public Offerwall(Activity activity, SurfaceViewWrapper wrapper)
	{
		LoggerImpl.INSTANCE.i(LOG_TAG, "[Offerwall]");
		
		instance = this;
		nativeOfferwallInitialize();
	}
	
	public Offerwall(Activity activity)
	{
		LoggerImpl.INSTANCE.i(LOG_TAG, "[Offerwall]");
		
		instance = this;
	}

	public static Offerwall getInstance() {
		LoggerImpl.INSTANCE.i(LOG_TAG, "[getInstance]");
		
		return instance;
	}

	public String getName() {
		LoggerImpl.INSTANCE.i(LOG_TAG, "[getName]");
		
		return LOG_TAG;
	}

	/**
	 * Only ENABLED maps to OFFERWALL_ACTIVATION (-14); DISABLED, UNKNOWN, a null state or any
	 * other value all yield OFFERWALL_DEACTIVATION (-15).
	 */
	public int getOfferwallState() {
		LoggerImpl.INSTANCE.i(LOG_TAG, "[getOfferwallState]");
		
		Promotion.OfferwallState offerwallState = PromotionImpl.INSTANCE.getOfferwallState();

		if(offerwallState == Promotion.OfferwallState.ENABLED){
			LoggerImpl.INSTANCE.i(LOG_TAG, "[getOfferwallState] case ENABLED");
			return OFFERWALL_ACTIVATION;
		} else if(offerwallState == Promotion.OfferwallState.DISABLED){
			LoggerImpl.INSTANCE.i(LOG_TAG, "[getOfferwallState] case DISABLED");
			return OFFERWALL_DEACTIVATION;
		} else if(offerwallState == Promotion.OfferwallState.UNKNOWN){
			LoggerImpl.INSTANCE.i(LOG_TAG, "[getOfferwallState] case UNKNOWN");
			return OFFERWALL_DEACTIVATION;
		} else{
			LoggerImpl.INSTANCE.i(LOG_TAG, "[getOfferwallState] not in case");
			return OFFERWALL_DEACTIVATION;
		}

	}

	public String[] getPermission() {
		LoggerImpl.INSTANCE.i(LOG_TAG, "[getPermission]");
		
		return PERMISSION;
	}

	public String getVersion() {
		LoggerImpl.INSTANCE.i(LOG_TAG, "[getVersion]");
		
		return ConfigurationImpl.INSTANCE.getModuleVersion(ModuleConst.ModuleVersion.Offerwall);
	}

	public void rewardFinish() throws JSONException {
		LoggerImpl.INSTANCE.i(LOG_TAG, "[rewardFinish]");
		
	}

	public void setLogged(boolean aIsEnable) {
		LoggerImpl.INSTANCE.i(LOG_TAG, "[setLogged]");
		
		Logger.INSTANCE.setLogEnable(aIsEnable);
	}
	
	/******************************************************************
	* function : showEx(String pointInfo)
	* inputs : 
	* string pointInfo - additional info passed to the promotion
	* returns : N/A
	* description : 
	* Offerwall mock call, offerwall view show
	******************************************************************/
	public void showEx(String pointInfo)
	{
		LoggerImpl.INSTANCE.i(LOG_TAG, "[showEx]");
		
		// Additional info is forwarded only when non-empty, so an empty or null argument makes no
		// setAdditionalInfo call.
		if(TextUtils.isEmpty(pointInfo) == false)
			PromotionImpl.INSTANCE.setAdditionalInfo(pointInfo);

		PromotionImpl.showOfferwall(new Promotion.PromotionViewListener() {

			@Override
			public void onPromotionView(ResultAPI resultAPI, Promotion.PromotionViewResultType resultType) {
				LoggerImpl.INSTANCE.i(LOG_TAG, "[showEx] onPromotionView");
				// A null result type is ignored. OPENED sends -11, and CLOSED first fires the
				// reward callback with type 1, amount 1 and status 1, then sends -12.
				if(resultType != null){
					if(resultType == Promotion.PromotionViewResultType.OPENED)
						callback(OFFERWALL_OPEN);
					if(resultType == Promotion.PromotionViewResultType.CLOSED) {
						rewardCallback("1","1",String.valueOf(1),"1","1","1");
						callback(OFFERWALL_CLOSE);
					}
				}
			}
		});
	}
	
	/**
	 * The listener replaces any earlier Java listener, and the state report runs synchronously
	 * inside this call, so the listener fires before initialize returns.
	 */
	public void initialize(String mediaKey, boolean flagProductMode, OfferwallCB callback){
		LoggerImpl.INSTANCE.i(LOG_TAG, "[initialize]");
		this.mCB = callback;
		initialize();
	}
	
	public void initializeEx(String mediaKey, boolean flagProductMode, OfferwallCB callback, OfferwallRewardCB rewardCallback){
		LoggerImpl.INSTANCE.i(LOG_TAG, "[initializeEx]");
		this.mCB = callback;
		this.mRewardCB = rewardCallback;
		initialize();
	}

	/**
	 * Dispatch goes native only while mCB is null and to Java only while mNativeCB is 0, so an
	 * instance with both set logs instead of notifying either.
	 */
	public void nativeInitialize(String mediaKey, int flagProductMode, long callback){
		LoggerImpl.INSTANCE.i(LOG_TAG, "offerwall nativeInitialize(uid, isStaging, callback)");
		this.mNativeCB = callback;
		initialize();
	}
	
	public void nativeInitializeEx(String mediaKey, int flagProductMode, long callback, long rewardCallback){
		this.mNativeCB = callback;
		this.mNativeRewardCB = rewardCallback;
		initialize();
	}

	/**
	 * State is reported before the reward, so listeners see -14 or -15 first; the reward strings
	 * "1" are parsed back to int 1 for type, amount and status.
	 */
	private void initialize(){
		LoggerImpl.INSTANCE.i(LOG_TAG, "[initialize](private)");

		callback(getOfferwallState());
		rewardCallback("1","1",String.valueOf(1),"1","1","1");
	}

	
	/**
	 * A Mercury listener takes priority over both other paths, and mCBforShowRequest receives a
	 * copy only on the Java-listener path.
	 */
	private void callback(int isSuccess) {
		LoggerImpl.INSTANCE.i(LOG_TAG, "[callback]");
		
		// CallBack for Mercury.
		if (mCBforMercury != null) {
			mCBforMercury.offerwallCallBackforMercury(isSuccess);
		} else if (mCB == null && 0 != mNativeCB) {
			nativeOfferwallCallBack(mNativeCB, isSuccess);
		} else if (mCB != null && 0 == mNativeCB){
			mCB.offerwallCallBack(isSuccess);
			if(mCBforShowRequest != null){
				mCBforShowRequest.offerwallCallBack(isSuccess);
			}
		} else {
			LoggerImpl.INSTANCE.i(LOG_TAG, "[callback] Offerwall-Callback didn't register");
		}
	}
	
	/**
	 * Arguments arrive as strings and are parsed with Integer.valueOf, so a non-numeric type,
	 * amount or status throws NumberFormatException; name, currency and transactionId pass through
	 * unchanged, with the same native-or-Java routing as callback.
	 */
	private void rewardCallback(String type, String name, String amount, String currency, String transactionId, String status) {
		LoggerImpl.INSTANCE.i(LOG_TAG, "[rewardCallback]");
		
		if (mRewardCB == null && 0 != mNativeRewardCB) {
			nativeOfferwallRewardCallBack(mNativeRewardCB, Integer.valueOf(type), name, Integer.valueOf(amount), currency, transactionId, Integer.valueOf(status));
		} else if (mRewardCB != null && 0 == mNativeRewardCB) {
			mRewardCB.offerwallRewardCallBack(Integer.valueOf(type), name, Integer.valueOf(amount), currency, transactionId, Integer.valueOf(status));
		} else {
			LoggerImpl.INSTANCE.i(LOG_TAG, "[rewardCallback] Reward-Callback didn't register");
		}
	}
	
}
