/*
 * Base class for Android social-media integrations. Subclasses implement login, messaging and user
 * queries, and report each outcome through resultPostSocialMedia. That method queues a native
 * callback on the surface wrapper when a nonzero callbackRef and a wrapper were set through
 * setCallbackParams; otherwise it dispatches to the SocialMediaCallback by result type.
 * resultPostImageFromUrl follows the same two routes for downloaded images after re-encoding them
 * into a requested format. The nested PropertyUtil keeps one shared key/value file named after
 * LOG_TAG, and LOG_TAG is static state that every constructor overwrites.
 */
package com.daldavel.module.socialmedia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.daldavel.module.view.SurfaceViewWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Enumeration;
import java.util.Properties;

public abstract class DefaultMedia {
	public String SDKVersion = "";
	public Activity activity = null;
	public static String postMsg = null;
	
	/**
	 * Static and shared by all instances. It prefixes every LogI message and names the
	 * PropertyUtil file.
	 */
	public static String LOG_TAG="SocialMedia";
	
	/**
	 * Native callbacks receive ordinal(), so adding or reordering constants changes the integers
	 * the native side sees.
	 */
	public enum SocialMediaListnerType {
		LOGIN,
		LOGOUT,
		UNREGISTER,
		LOCALUSER,
		FRIENDS,
		SENDMESSAGE,
		GUESTLOGIN,
		OLDUSER,
		POSTSTORY,
		SENDPAYMENTINFO,
		CHECKBANNER,
		SENDLINKMESSAGE,
		ONRESUME,
		ONACTIVITYRESULT
	};
	
	/**
	 * Prefixes the message with the current LOG_TAG. A later constructor call therefore changes
	 * the prefix for every instance.
	 */
	public static void LogI(String tag) {
		tag = LOG_TAG + " : " + tag;		
		SocialMedia.logger.v(tag);
	}
	
	public DefaultMedia(Activity act, String tag) {
		activity = act;
		// Overwrites the static tag, so the most recently constructed media sets the tag used for
		// logging and for a PropertyUtil created afterwards.
		LOG_TAG = tag;
	}
	
	public abstract boolean initialize(String id, String serverName, String pw);
	public abstract void login();
	public abstract void logout();
	public abstract void unregister();
	public abstract void localUser();
	public abstract void friends();
	public abstract void sendMessage(String title, String msg, String btnTxt);
	public abstract void guestLogin();
	public abstract String getAccessToken();
	public abstract void oldUser();
	/**
	 * Default no-op; subclasses that support stories override it.
	 */
	public void postStory(Bitmap baseBm, byte[] bmData, int offsetX, int offsetY, String topTxt){};
	@Deprecated
	public boolean canGiveItem(){return false;};
	@Deprecated
	public void sendPaymentInfo(String purchaseId, float packageCost, String currencyCode){};
	@Deprecated
	public void checkBanner(){};
	@Deprecated
	public boolean clickBanner(String key){return false;};
	/**
	 * Lifecycle hooks are no-ops here, so subclasses override only what they need.
	 */
	public void onActivityResumed(){};
	public abstract void sendLinkMessage(String title, String message, Bitmap bmp, byte[] bmData, int offsetX, int offsetY, int bmSize, String linkUrl, String linkTxt);
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {};
	
	public void destroy(){
	};

	public abstract void uninitialize();

	/**
	 * Zero means no native callback is registered, and results go to socialMediaCallback instead.
	 */
	public int callbackRef = 0;
	
	public SurfaceViewWrapper surfaceViewWrapper;  
	public SocialMediaCallback socialMediaCallback;
	
	/**
	 * Must run before results are posted. With callbackRef 0 or no surface, results go to
	 * socialMediaCallback, which has to be non-null then.
	 */
	public void setCallbackParams( SocialMediaCallback callback, SurfaceViewWrapper surface, int callbackRef) {
		this.socialMediaCallback = callback;
		this.surfaceViewWrapper = surface;
		this.callbackRef = callbackRef;
	}
	
	/**
	 * Stays null unless a subclass assigns it, for example from PropertyUtil.getInstance.
	 */
	public PropertyUtil propertyUtil = null;

	/**
	 * Blocks the calling thread on the network. It returns null for an empty URL, for any
	 * exception including a malformed URL, and when BitmapFactory cannot decode the stream.
	 */
	public static Bitmap getDataFromUrl(String imgUrl){
		if(TextUtils.isEmpty(imgUrl)){
			return null;
		}

		Bitmap retImg = null;
		try{
			URL url = null;
			InputStream is = null;
	
			url = new URL(imgUrl);
			is = url.openConnection().getInputStream();
			retImg = BitmapFactory.decodeStream(is);
		}catch(Exception e){

		}
		return retImg;
	}
	
	// bitmapFormat: 1 = JPEG, 2 = PNG, 3 = RGBA ints (big endian), 4 = raw ARGB_8888 pixels
	public void resultPostImageFromUrl(final int bitmapFormat, 
			final String userID, 
			final byte[] imgData, 
			final int callbackID,
			final ImageFromUrlListner imgListener,final int width,final int height){
		
		// Decodes imgData, optionally scales it, converts it to the bytes of the requested format,
		// and delivers the result either natively or through imgListener.
		DefaultMedia.LogI("resultPostImageFromUrl");
		

		if(imgData != null){

			// These are final so the anonymous Runnable below can capture them, and every switch
			// branch assigns each one exactly once.
			final byte[] retImgByteData;
			final int retImgSize;
			final int retImgWidth;
			final int retImgHeight;

			// decodeByteArray returns null for undecodable bytes, which is reported the same way
			// as missing data.
			Bitmap bitmapImg = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
			if (bitmapImg == null) {
				// Calling again with null data reaches the else branch, so a bad image is reported
				// as missing with zero sizes.
				resultPostImageFromUrl(bitmapFormat, userID, null, callbackID, imgListener, width, height);
				return;
			}

			// Scaling needs both sizes positive: width 128 with height 0 keeps the decoded size.
			if (width > 0 && height > 0)
				bitmapImg = Bitmap.createScaledBitmap( bitmapImg, width, height, true);
			
			switch(bitmapFormat){
				case 1:{
					ByteArrayOutputStream baos = new ByteArrayOutputStream();  
					// Uses quality 100. The size reported is the byte count of the encoded stream,
					// equal to the array length.
					bitmapImg.compress(Bitmap.CompressFormat.JPEG, 100, baos);     
					retImgByteData =  baos.toByteArray(); 
					retImgSize = baos.size();
					retImgWidth = bitmapImg.getWidth();
					retImgHeight = bitmapImg.getHeight();
					break;
				}
				case 2:{
					ByteArrayOutputStream baos = new ByteArrayOutputStream();  
					bitmapImg.compress(Bitmap.CompressFormat.PNG, 100, baos);     
					retImgByteData =  baos.toByteArray(); 
					retImgSize = baos.size();
					retImgWidth = bitmapImg.getWidth();
					retImgHeight = bitmapImg.getHeight();
					break;
				}
				case 3:{
					// Redrawing into an ARGB_8888 copy makes the pixel layout fixed at 4 bytes per
					// pixel, whatever config the decoded image had.
					Bitmap argb = Bitmap.createBitmap(bitmapImg.getWidth(),bitmapImg.getHeight(), Bitmap.Config.ARGB_8888);
				    new Canvas(argb).drawBitmap(bitmapImg, 0.0f, 0.0f, null);
				    
				    // With 4 bytes per pixel and no row padding, a 10×5 image gives 40 × 5 = 200
				    // bytes.
				    retImgSize = argb.getRowBytes() * argb.getHeight(); 
				    retImgWidth = argb.getWidth();
					retImgHeight = argb.getHeight();
				    
					ByteBuffer buf = ByteBuffer.allocate(retImgSize);
				    // The IntBuffer view writes into buf's backing array in big-endian order, so
				    // each int lands as four bytes, high byte first.
				    buf.order(ByteOrder.BIG_ENDIAN);
				    IntBuffer intbuf = buf.asIntBuffer();
				    int[] dat = new int[retImgWidth * retImgHeight];
					// Pixels arrive as ARGB ints. The loop below turns 0x80FF0000 into (x << 8) =
					// 0xFF000000 OR (x >>> 24) = 0x80, giving 0xFF000080, stored as bytes FF 00 00
					// 80 (R, G, B, A). The unsigned shift keeps the alpha's sign bit from
					// smearing.
					argb.getPixels(dat, 0, retImgWidth, 0, 0, retImgWidth, retImgHeight);
					// ARGB -> RGBA
					for(int i=0;i<dat.length;i++)
						intbuf.put((dat[i] << 8) | (dat[i] >>> 24));
					
					retImgByteData = buf.array();
					break;
				}
				case 4:{
					Bitmap argb = Bitmap.createBitmap(bitmapImg.getWidth(),bitmapImg.getHeight(), Bitmap.Config.ARGB_8888);
				    new Canvas(argb).drawBitmap(bitmapImg, 0.0f, 0.0f, null);
				    
				    retImgSize = argb.getRowBytes() * argb.getHeight(); 
				    retImgWidth = argb.getWidth();
					retImgHeight = argb.getHeight();
				    
					ByteBuffer buf = ByteBuffer.allocate(retImgSize);
					// Copies the bitmap's stored pixel bytes as they are, without the reordering
					// of case 3. The buffer is sized to the full row bytes times height so the
					// copy fits.
					argb.copyPixelsToBuffer(buf);
					
					retImgByteData = buf.array();
					break;
				}
				// An unknown format still reaches the native callback, with null data and zero
				// sizes.
				default:{
					retImgByteData = null;
					retImgWidth = 0;
					retImgHeight = 0;
					retImgSize = 0;
				}
			}
			
			// A null result is only logged; delivery continues below.
			if(retImgByteData == null){
				DefaultMedia.LogI("imgByteData is null");
			}
			
			DefaultMedia.LogI("imgSize : "+retImgSize);
			DefaultMedia.LogI("imgWidth : "+retImgWidth);
			DefaultMedia.LogI("imgHeight : "+retImgHeight);

			// The native route needs both a nonzero callbackID and a surface wrapper; otherwise
			// the listener gets the scaled Bitmap, not the converted bytes.
			if(callbackID != 0){
				if(surfaceViewWrapper != null){
					// Passes the call to the wrapper's event queue instead of calling native code
					// from this thread.
					surfaceViewWrapper.queueEvent(new Runnable(){
						@Override
						public void run() {
							SocialMedia.jniResultPostImageFromUrl(userID, callbackID, retImgByteData, retImgSize,retImgWidth, retImgHeight);
						}
					});
					// Returning here keeps the listener from also being called.
					return;
				}
			}
			if(imgListener != null){
				DefaultMedia.LogI("call listner");
				imgListener.onImageFromUrl(userID, bitmapImg);
			}
			
		}else{
			DefaultMedia.LogI("imgData is null");
			if(callbackID != 0){
				if(surfaceViewWrapper != null){
					surfaceViewWrapper.queueEvent(new Runnable(){
						@Override
						public void run() {
							SocialMedia.jniResultPostImageFromUrl(userID, callbackID, null, 0,0,0);
						}
					});
					return;
				}
			}
			if(imgListener != null){
				imgListener.onImageFromUrl(userID, null);
			}
		}
	}
	/**
	 * The base body is empty, so calls have no effect unless a subclass overrides it.
	 */
	public void getUserImgFromUrl(final int bitmapFormat, final String userID, final String imgUrl, final int callbackID,final ImageFromUrlListner imgListener,final int width,final int height){

	}
	
	/**
	 * Reads the whole response into memory. It returns null for an empty URL or any failure,
	 * including a ClassCastException when the URL is not HTTP.
	 */
	public byte[] getByteFromUrl(String imgUrl){
		DefaultMedia.LogI("getByteFromUrl");
		
		if(TextUtils.isEmpty(imgUrl)){
			DefaultMedia.LogI("url is Empty");
			return null;
		}

		byte[] retBytes = null;
		
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] byteChunk = new byte[8096];
		
		URL url = null;
		HttpURLConnection conn = null;
		InputStream is = null;

		try {
			url = new URL(imgUrl);
			conn = (HttpURLConnection) url.openConnection();
			is = conn.getInputStream();
			
			int len; 
			// The loop stops when read returns -1 at end of stream. retBytes is set only after a
			// full read, so a failure partway through yields null, not partial data.
			while ((len = is.read(byteChunk)) > 0 ) {
				outStream.write(byteChunk, 0, len);  
			}
			retBytes = outStream.toByteArray();  
			
		} catch (Exception e) { 
			e.printStackTrace();
		} finally {
			// Each close is guarded separately so a failure in one does not skip the others.
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			try {
				outStream.close();
			} catch (IOException e) {
				
			}
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {
				}
			}
		}
		
		return retBytes;
	}

	/**
	 * Logs the result, then takes the native route or dispatches by type to socialMediaCallback.
	 */
	public void resultPostSocialMedia(final SocialMediaListnerType type, final int result, final String resultmeg, final Object originalData, final Object mediaUser, final Object value) {
		DefaultMedia.LogI("resultPostSocialMedia : "+type +", status : "+result +", message : "+ resultmeg);
		DefaultMedia.LogI("json : "+ (originalData!= null ? originalData.toString() : null));
 
		if(callbackRef != 0){
			if(surfaceViewWrapper != null){
				surfaceViewWrapper.queueEvent(new Runnable(){
					@Override
					public void run() {
						// The native side gets "" for a null message and the string form of
						// originalData, while mediaUser and value pass through as objects.
						SocialMedia.jniResultPostSocialMedia(callbackRef, type.ordinal(), result, resultmeg == null ? "" : resultmeg, originalData != null ? originalData.toString() : null, mediaUser , value);
					}
				});
				return;
			}
		}
		// The Java path passes resultmeg through as given, possibly null. GUESTLOGIN, OLDUSER,
		// ONRESUME and ONACTIVITYRESULT hit default and reach no callback.
		switch(type) {
			case LOGIN : 
				socialMediaCallback.onLogin(result, resultmeg, originalData, value);
			break;
			case LOGOUT : 
				socialMediaCallback.onLogout(result, resultmeg, originalData, value);
			break;
			case UNREGISTER : 
				socialMediaCallback.onUnregister(result, resultmeg, originalData, value);
			break;
			// Only LOCALUSER and FRIENDS forward mediaUser.
			case LOCALUSER : 
				socialMediaCallback.onLocalUser(result, resultmeg, originalData, mediaUser, value);
			break;
			case FRIENDS : 
				socialMediaCallback.onFriends(result, resultmeg, originalData, mediaUser, value);
			break;
			case SENDMESSAGE : 
				socialMediaCallback.onSendMessage(result, resultmeg, originalData, value);
			break;
			case SENDLINKMESSAGE : 
				socialMediaCallback.onSendLinkMessage(result, resultmeg, originalData, value);
			break;
			case POSTSTORY : 
				socialMediaCallback.onPostStory(result, resultmeg, originalData, value);
			break;
			case SENDPAYMENTINFO : 
				socialMediaCallback.onSendPaymentInfo(result, resultmeg, originalData, value);
			break;
			case CHECKBANNER : 
				socialMediaCallback.onCheckBanner(result, resultmeg, originalData, value);
			break;
			default:
			break;
		}
	}
	
	/**
	 * Process-wide singleton: the instance, the Properties, the file and the context are all
	 * static, so every caller shares one map and one file.
	 */
	public static class PropertyUtil {
		static private PropertyUtil m_propertyUtil = null;

		static private Properties m_pros = null;
		static private File m_profile = null;
		
		/**
		 * The initializer runs before the constructor body and reads LOG_TAG then, so later tag
		 * changes never move the file.
		 */
		private final String PROPERTIY_FILE = "/"+DefaultMedia.LOG_TAG+".properties";
		
		static private Context context = null;
		
		/**
		 * Each call replaces the stored context, but only the first call builds the instance, so
		 * the file path comes from the first context.
		 */
		public synchronized static PropertyUtil getInstance(Context ctx) {
			context = ctx;
			if (m_propertyUtil == null) {
				m_propertyUtil = new PropertyUtil();
			}
			return m_propertyUtil;
		}

		private PropertyUtil() {
			// Relies on getInstance having set a non-null context first.
			m_profile = new File(context.getFilesDir().getPath() + PROPERTIY_FILE);
			DefaultMedia.LogI("m_profile Path : "+context.getFilesDir().getPath() + PROPERTIY_FILE);
			
			m_pros = new Properties();

			try {
				// mkdir creates only one missing directory level. Failures are logged, and the
				// instance is still returned.
				if (!m_profile.getParentFile().exists()) {
					m_profile.getParentFile().mkdir();
				}
				if (!m_profile.exists()) {
					m_profile.createNewFile();
				}
			} catch (Exception e) {
				e.printStackTrace();
				DefaultMedia.LogI("Property File Load Failed -> "+e.getMessage());
			}
		}

		/**
		 * Merges the file into the in-memory map; keys held in memory but absent from the file
		 * stay.
		 */
		public synchronized void loadProperty() {
			FileInputStream input = null;
			try {
				input = new FileInputStream(m_profile);
				m_pros.load(input);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Rewrites the whole file from the in-memory map, with msg written as a header comment.
		 */
		public synchronized void storeProperty(String msg) {
			FileOutputStream output = null;
			try {
				output = new FileOutputStream(m_profile);
				m_pros.store(output, msg);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (output != null) {
					try {
						output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Changes memory only; storeProperty must run to persist the change.
		 */
		public synchronized void setProperty(String key, String value) { // create or update
			m_pros.setProperty(key, value);
		}

		/**
		 * Returns null for a missing key. It reads memory only, so call loadProperty first to see
		 * what the file holds.
		 */
		public String getProperty(String key) { // read value
			return m_pros.getProperty(key);
		}

		/**
		 * Removes the file but keeps the in-memory entries; the next storeProperty writes a new
		 * file.
		 */
		public void deleteFile() {
			m_profile.delete();
		}

		public Enumeration<Object> keysProperty() {
			return m_pros.keys();
		}

		/**
		 * Empties memory only; the file keeps its entries until the next storeProperty.
		 */
		public void clearProperty() {
			m_pros.clear();
		}
	}
}
