package com.daldavel.module.socialmedia;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.daldavel.module.manager.AppStateAdapter;
import com.daldavel.module.manager.Modulable;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;
import com.daldavel.module.view.SurfaceViewWrapper;

/**
 * Facade that selects one media backend by reflection and forwards calls to it; most calls do
 * nothing unless initialize succeeded.
 */
public class SocialMedia extends AppStateAdapter implements Modulable {
	public static String Version = "1.3.0";
	public static String c2sAppId;
	/**
	 * Static and replaced by each constructor call, so the last created instance decides the
	 * logger for all.
	 */
	public static Logger logger;
	
	public static final int Kakao = 1;
	@Deprecated
	public static final int Facebook = 2;
	@Deprecated
	public static final int GooglePlus = 3;
	
	public DefaultMedia socialMedia = null;
	public Activity activity = null;
	public SocialMediaCallback socialMediaCallback = null;
	public SurfaceViewWrapper surfaceViewWrapper = null;
	
	private boolean isInitialized = false;
	private int initializedTarget = 0;
	
	/*
	 * Image formats
	 */
	public static final int SocialMedia_JPEG = 1;
	public static final int SocialMedia_PNG = 2;
	
	@Deprecated
	public static final int SocialMedia_RGBA = 3;
	@Deprecated
	public static final int SocialMedia_ARGB = 4;
	
	public SocialMedia(Activity activity, SocialMediaCallback callback) {
		this(activity, callback, null);
	}
	
	public SocialMedia(Activity activity, SurfaceViewWrapper svw) {
		this(activity, null, svw);
	}
	
	/**
	 * Native bridge is only registered when a surface wrapper is given; callback-only instances
	 * never call jniInitialize.
	 */
	private SocialMedia(Activity activity, SocialMediaCallback callback, SurfaceViewWrapper svw) {
		logger = LoggerGroup.createLogger("SocialMedia");
		this.activity = activity;
		this.socialMediaCallback = callback;
		this.surfaceViewWrapper = svw;
		if(surfaceViewWrapper != null)
			jniInitialize(this);
	}
	
	/**
	 * Initialize the SocialMedia Module.
	 *
	 * @param target SocialMedia.Kakao / SocialMedia.Facebook / SocialMedia.GooglePlus.
	 * @param appKey Application key of the application to use the SocialMedia manages.
	 * @param appId It is the reverse domain application to use on the SocialMedia manages.
	 * @param extendsClassName It is extends class name.
	 *
	 * @return It is result on Initiallize.
	 */
	public boolean initialize(int target, String appKey, String appId, String extendsClassName) {
		return initialize(target, 0, appKey, appId, extendsClassName);
	}
	
	/**
	 * Initialize the SocialMedia Module.
	 *
	 * @param target SocialMedia.Kakao / SocialMedia.Facebook / SocialMedia.GooglePlus.
	 * @param imageFormat SocialMedia.SocialMedia_RGBA / SocialMedia.SocialMedia_ARGB / SocialMedia.SocialMedia_JPEG / SocialMedia.SocialMedia_PNG.
	 * @param appKey Application key of the application to use the SocialMedia manages.
	 * @param appId It is the reverse domain application to use on the SocialMedia manages.
	 * @param extendsClassName It is extends class name.
	 *
	 * @return It is result on Initiallize.
	 */
	public boolean initialize(int target, int imageFormat, String appKey, String appId, String extendsClassName) {
		// A second initialize is refused until uninitialize or destroy clears the flag, so the
		// backend cannot be swapped in place.
		if(isInitialized == false) {
			// An unknown target gives a null class name; Class.forName then throws, getMediaClass
			// returns null and the else branch runs.
			socialMedia = getMediaClass(getMediaClassName(target), activity, getMediaName(target));
			if(socialMedia != null) {
				isInitialized = true;
				initializedTarget = target;
				// Callback params go in before the backend's own initialize so results raised
				// during it have somewhere to go.
				socialMedia.setCallbackParams(socialMediaCallback, surfaceViewWrapper, imageFormat);
				DefaultMedia.LogI("SocialMedia Module, " + getMediaName(initializedTarget) + " v" + getVersion());
				// isInitialized is already true here even if the backend reports failure, so a
				// failed backend still blocks a retry until uninitialize.
				return socialMedia.initialize(appKey, appId, extendsClassName);
			} else {
				isInitialized = false;
				if(logger.isLogged())
					activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(activity, "Invalied Select Social Media.", Toast.LENGTH_SHORT).show();
					}
				});
				return false;
			}
		} else {
			if(logger.isLogged())
				activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(activity, "Is Initialized. Uninitialize first.", Toast.LENGTH_SHORT).show();
				}
			});
			
			return false;
		}
	}
	
	/**
	 * Destroy this instance.
	 */
	@Override
	public void destroy() {
		// Only the Kakao backend gets destroy(); other targets are dropped without it.
		if(isInitialized) {
			if(SocialMedia.Kakao == initializedTarget) {
				if(socialMedia != null)
					socialMedia.destroy();
			}
			if(surfaceViewWrapper != null)
				jniUninitialize();
		}
		// Cleared even when not initialized, so calling destroy twice is harmless.
		isInitialized = false;
	}
	
	/**
	 * Turns logging of the SocialMedia module on or off.
	 *
	 * @param logged true / false
	 */
	@Override
	public void setLogged(boolean logged) {
		logger.setLogged(logged);
		
		if(logger.isLogged())
			activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(activity, "SocialMedia Log is Active.", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Get version of SocialMedia Module.
	 *
	 * @return Version of SocialMedia Module.
	 */
	@Override
	public String getVersion() {
		return Version;
	}
	
	/**
	 * The name of the SocialMedia module.
	 *
	 * @return It is returns the module name.
	 */
	@Override
	public String getName() {
		return "SocialMedia";
	}
	
	@Override
	public void setAppIdForIdentity(String appId) {
		c2sAppId = appId;
	}

	/**
	 * The permissions using the SocialMedia module.
	 *
	 * @return It is using permissions to arrays.
	 */
	@Override
	public String[] getPermission() {
		return new String[] {Manifest.permission.INTERNET};
	}
	
	/**
	 * The result get on OnActivityResult method.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(socialMedia != null)
			socialMedia.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * OnActivityResumed.
	 */
	@Override
	public void onActivityResumed() {
		if(socialMedia !=null)
			socialMedia.onActivityResumed();
	}
	
	/**
	 * @return The access token of the selected media, or null if not initialized.
	 */
	public String getAccessToken() {
		if(isInitialized())
			return socialMedia.getAccessToken();
		else
			return null;
	}
	
	/**
	 * Login.
	 */
	public void login() {
		if(isInitialized())
			socialMedia.login();
	}
	
	/**
	 * Guest login.
	 */
	public void guestLogin() {
		if(isInitialized())
			socialMedia.guestLogin();
	}
	
	/**
	 * Logout.
	 */
	public void logout() {
		if(isInitialized())
			socialMedia.logout();
	}
	
	public void localUser() {
		if(isInitialized())
			socialMedia.localUser();
	}
	
	public void oldUser() {
		if(isInitialized())
			socialMedia.oldUser();
	}
	
	/**
	 * Unregister the SocialMedia ID.
	 */
	public void unregister() {
		if(isInitialized())
			socialMedia.unregister();
	}
	
	/**
	 * The find Game-Friends.
	 */
	public void friends() {
		if(isInitialized())
			socialMedia.friends();
	}
	
	/**
	 * Sends a message.
	 */
	public void sendMessage(String title, String message, String ids) {
		if(isInitialized())
			socialMedia.sendMessage(title, message, ids);
	}
	
	/**
	 * Post on a Story Feed.
	 */
	public void postStory(byte[] imageData, int argbWidth, int argbHeight, String executeUrl) {
		postStory(null, imageData, argbWidth, argbHeight, executeUrl);
	}
	public void postStory(byte[] imageData, int argbWidth, int argbHeight) {
		postStory(null, imageData, argbWidth, argbHeight, null);
	}
	/**
	 * Post on a Story Feed.
	 */
	public void postStory(Bitmap imageData, String executeUrl) {
		postStory(imageData, null, 0, 0, executeUrl);
	}
	public void postStory(Bitmap imageData) {
		postStory(imageData, null, 0, 0, null);
	}
	
	/**
	 * Tests the field directly, so unlike the public guards no toast is shown when not
	 * initialized.
	 */
	private void postStory(Bitmap imageData, byte[] argbData, int argbWidth, int argbHeight, String executeUrl) {
		if(isInitialized)
			socialMedia.postStory(imageData, argbData, argbWidth, argbHeight, executeUrl);
	}
	
	/**
	 * Sends a link message.
	 */
	public void sendLinkMessage(String text, String clickUrl, byte[] drawData, int argbWidth, int argbHeight, int imageFormat, String executeUrl, String imageUrl) {
		if(isInitialized())
			socialMedia.sendLinkMessage(text, clickUrl, null, drawData, argbWidth, argbHeight, imageFormat, executeUrl, imageUrl);
	}
	public void sendLinkMessage(String text, String clickUrl, Bitmap drawData, String executeUrl, String imageUrl) {
		if(isInitialized())
			socialMedia.sendLinkMessage(text, clickUrl, drawData, null, 0, 0, 0, executeUrl, imageUrl);
	}

	/**
	 * Get user image from URL.
	 */
	public void getUserImgFromUrl(String socialId, String url, ImageFromUrlListner listner, int width, int height) {
		// Target 3 is the GooglePlus constant and format 0 matches neither JPEG nor PNG.
		getUserImgFromUrl(3, socialId, url, 0, listner, width, height);
	}

	/**
	 * Get user image from URL.
	 */
	public void getUserImgFromUrl(String socialId, String url, ImageFromUrlListner listner) {
		getUserImgFromUrl(3, socialId, url, 0, listner, 0, 0);
	}
	
	/**
	 * Get user image from URL.
	 *
	 * @param target SocialMedia.Kakao / SocialMedia.Facebook / SocialMedia.GooglePlus
	 * @param socialId Social ID
	 * @param url Image URL
	 * @param imageFormat Image format (1: JPEG, 2: PNG)
	 * @param width Expected width
	 * @param height Expected height
	 */
	public void getUserImgFromUrl(int target, String socialId, String url, int imageFormat, int width, int height) {
		getUserImgFromUrl(target, socialId, url, imageFormat, null, width, height);
	}

	/**
	 * Backends get either a listener or, with the public six-argument form, a null listener.
	 */
	private void getUserImgFromUrl(int target, String socialId, String url, int imageFormat, ImageFromUrlListner listner, int width, int height) {
		if(isInitialized)
			socialMedia.getUserImgFromUrl(target, socialId, url, imageFormat, listner, width, height);
	}
	
	/**
	 * Send payment info.
	 *
	 * @param level Level.
	 * @param totalpayment Total payment.
	 * @param currencycode Currency code.
	 */
	@Deprecated
	public void sendPaymentInfo(String level, float totalpayment, String currencycode) {
		if(isInitialized())
			socialMedia.sendPaymentInfo(level, totalpayment, currencycode);
	}
	
	/**
	 * Check Banner.
	 */
	@Deprecated
	public void checkBanner() {
		if(isInitialized)
			socialMedia.checkBanner();
	}
	
	/**
	 * Click Banner.
	 */
	@Deprecated
	public boolean clickBanner(String type) {
		if(isInitialized)
			return socialMedia.clickBanner(type);
		return false;
	}
	
	/**
	 * Can give item.
	 */
	@Deprecated
	public boolean canGiveItem() {
		if(isInitialized)
			return socialMedia.canGiveItem();
		return false;
	}
	
	/**
	 * Get SDK Version of SocialMedia.
	 *
	 * @return SDK version of the selected media, or null if not initialized.
	 */
	public String getSDKVersion() {
		if(isInitialized())
			return socialMedia.SDKVersion;
		return null;
	}
	
	// Shows a toast when logging is on and the module is not initialized.
	private boolean isInitialized() {
		if(isInitialized)
			return true;
		else {
			if(logger.isLogged())
				activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(activity, "Is not Initialized.", Toast.LENGTH_SHORT).show();
				}
			});
		
			return false;
		}
	}
	
	/**
	 * The flag is cleared before destroy(), so destroy skips backend teardown and jniUninitialize;
	 * only the reference is dropped.
	 */
	public void uninitialize() {
		isInitialized = false;
		destroy();
		socialMedia = null;
	}
	
	private DefaultMedia getMediaClass(String className, Activity activity, String media) {
		DefaultMedia defaultMedia = null;
		
		try {
			// Every backend must have a public (Activity, String) constructor; any reflection
			// failure is swallowed and yields null.
			defaultMedia = (DefaultMedia) Class.forName(className).getConstructor(new Class[] { Activity.class, String.class }).newInstance(activity, media);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return defaultMedia;
	}
	
	private String getMediaClassName(int target) {
		switch(target) {
		case Kakao:
			return "com.daldavel.module.socialmedia.kakao.KakaoManager";
		case Facebook:
			return "com.daldavel.module.socialmedia.facebook.FacebookManager";
		case GooglePlus:
			return "com.daldavel.module.socialmedia.googleplus.GooglePlusManager";
		}
		return null;
	}
	
	private String getMediaName(int target) {
		String name = null;
		switch(target) {
		case Kakao:
			name = "KakaoManager";
			break;
		case Facebook:
			name = "FacebookManager";
			break;
		case GooglePlus:
			name = "GooglePlusManager";
			break;
		}
		
		return name;
	}
	
	/**
	 * Native hooks; the two result methods carry backend results back to native code.
	 */
	public static native void jniInitialize(SocialMedia socialMedia);
	public static native void jniUninitialize();
	public static native void jniResultPostSocialMedia(int requestType, int result, int errorType, String errorMessage, Object first, Object second, Object third);
	public static native void jniResultPostImageFromUrl(String socialId, int result, byte[] bytes, int width, int height, int imageFormat);

}
