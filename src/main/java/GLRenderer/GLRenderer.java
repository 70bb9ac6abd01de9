/*
 * Bridges a native renderer library and the Android game activity. The GLSurfaceView.Renderer
 * callbacks forward straight to native code, and native code calls the static methods back for
 * text fields, spinners, the clipboard, push settings, local notifications, device data, downloads
 * and sound playback. Work that touches views is posted to the UI thread with runOnUiThread, and
 * results meant for native code are posted to the GL thread with queueEvent. Every static helper
 * goes through one static GameActivity that the one-argument constructor sets, so that constructor
 * must run before any of them. A device identifier is kept in a checksummed "uuid" file mirrored
 * across an SD path, an internal path and the app files directory, and sounds are tracked in
 * mMediaMap, which Sound_Load fills and the other Sound_ methods read.
 */
package GLRenderer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.Log;

import com.rentevo.circle.CircleManager;
import com.rentevo.circle.core.CircleConfig;
import com.rentevo.circle.settings.CircleSettings;
import com.rentevo.circle.util.CircleUtils;
import com.rentevo.nexus2.cpi.GiftData;
import com.rentevo.nexus2.cpi.GiftManager;
import com.rentevo.push.AppConfig;
import com.rentevo.push.ImeEditText;
import com.rentevo.push.GameActivity;
import download.CryptoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * The raw Map and HashMap in mMediaMap, and the casts of their values, are what these suppressions
 * cover.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class GLRenderer implements GLSurfaceView.Renderer {
	// Each 32-bit word of the uuid file is XORed with this key, both by the encoders
	// (__GetDeviceUUID, GetUUIDFromApk) and by GetDec, so changing it makes every stored file fail
	// the checksum.
	public static int uuid_exKey1 = 0x2be45621; // 736384545 : for make UUID
	// Maps each MediaPlayer to its PlaybackState; Sound_Play, Sound_Stop and Sound_Destroy read
	// it, so a player must go through Sound_Load first.
	public static Map mMediaMap = new HashMap();
	// Shared by every static method; it stays null until the one-argument constructor runs.
	static GameActivity gameActivity;
	// The same file name is used in all three stores: the SD path, the internal path and the app
	// files directory.
	public static String uuid_file_name = "uuid"; // for make UUID
	// Total download size; in the code shown only setProgressMax writes it.
	public static long downSize = 0;

	static {
		// Runs once at class initialisation, so the native methods below are bound before any
		// instance exists or any static call is made.
		System.loadLibrary("NdkGLRenderer");
	}

	// Leaves gameActivity as it was, so it is only usable after the other constructor has run.
	public GLRenderer() {
		super();
	}

	public GLRenderer(GameActivity gameActivity) {
		Log.i("", "~~~~~~~~~~~~~~~~~~~~~~~");
		// Writes the static field through this, so the newest renderer replaces the activity for
		// all static helpers.
		this.gameActivity = gameActivity;
	}

	//
	// native
	//

	public native void onNdkDrawFrame();
	public native void onNdkSurfaceChanged(int width, int height);
	public native void onNdkSurfaceCreated();
	public native void onNdkActivityResult(int arg1, int arg2, int arg3);
	public native int onNdkBackPressed();
	public native void onTouchEvent(final int type, final int x, final int y);
	public native void onNdkSetTouchState(int bTouch);
	public native void onNdkPurchaseCheckResult(long arg1, int arg2, long arg3);
	public native static void onPushMsg(int gvData);
	public native static void onReceivePushID(byte[] pushID);
	public native static void onNdkSoundState(int state);
	public native static void onNdkResume();
	public native static void onNdkPause();
	public native static void onNdkDestroy();
	public native static void onGetGiftJSON(byte[] json);
	public native static void setProgressMaxToNative(int max);
	public native static void refreshProgressToNative(int val);
	public native static void noticeProgresseFailedToNative();
	public native static void noticeNoStorageFailedToNative();
	public native static void noticeCDNStartToNative(long size);
	public native static void noticeDownloadCompletedToNative();
	public native long onNdkGetCrc(Context context);
	public native int onNdkGetSig(Context con);
	public native long onNdkVerify(byte[] arg1, byte[] arg2, long arg3);
	public static native byte[] GetScreenPixel(int aa, int bb);
	public native static void LoadFromSnapshotCallBack(byte[] data);
	public native static void GoogleLoginCallBack(boolean bSuccess);
	public static native void goMainToNative();
	public static native void RequestPermissionCallBack(boolean bSuccess);
	public static native void SetGoogleServiceNextSetp(boolean bRet);
	//

	public void TouchEvent(int _type, int _x, int _y) {
		// The ratio factors are game size divided by device size, as set by GetDeviceWidth and
		// GetDeviceHeight. For example, with a game width of 720 and a device width of 1080 the
		// factor is 0.667, so a touch at x=540 reaches native code as 360.
		int m_x = (int) (_x * gameActivity.ratio_factor_w);
		int m_y = (int) (_y * gameActivity.ratio_factor_h);
		onTouchEvent(_type, m_x, m_y);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		onNdkSurfaceCreated();
	}

	// The sizes are passed unscaled; mapping between game and device coordinates happens only in
	// GetDeviceWidth, GetDeviceHeight and the text-field helpers.
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		onNdkSurfaceChanged(width, height);
	}

	@Override  
	public void onDrawFrame(GL10 gl) {	
		onNdkDrawFrame();
	}

	public void onBackButtonPressed()
	{
		// The task is queued to the GL thread, the same thread as the draw callbacks, and is given
		// this renderer to make its call on.
		gameActivity.mGLSurfaceView.queueEvent(new BackButtonPressedTask(this));
	}

	public void onSetTouchState(final int nState) {
		onNdkSetTouchState(nState);
	}

	public long onVerify(byte[] data, byte[] key, long checksum) {
		return onNdkVerify(data, key, checksum);
	}

	public long onGetCrc(Context context) {
		return onNdkGetCrc(context);
	}

	public int onGetSig(Context context) {
		return onNdkGetSig(context);
	}

	public void onPurchaseCheckResult(long hash, int err, long extMsg) {
		onNdkPurchaseCheckResult(hash, err, extMsg);
	}

	// These factors run the other way from ratio_factor_w and ratio_factor_h, device over game, to
	// turn game coordinates into device pixels. For example, a 720 game width on a 1080 device
	// gives 1.5.
	public static void SetTextLocation(final int dt_id, final int x, final int y)
	{
		final float factor_w = (float)gameActivity.device_screen_width/(float)gameActivity.game_screen_width;
		final float factor_h = (float)gameActivity.device_screen_height/(float)gameActivity.game_screen_height;
		gameActivity.runOnUiThread(new SetTextLocationTask(dt_id, x, factor_w, y, factor_h));
	}

	public static void SetTextPos(final int pos_id, int pos_y)
	{
		final float factor_h = (float)gameActivity.device_screen_height/(float)gameActivity.game_screen_height;
		final int dt_y = (int)(pos_y * factor_h);
		// When editState is not 0 the move is dropped, not deferred, so native code must call
		// again later.
		if(gameActivity.editState == 0)
			gameActivity.runOnUiThread(new SetTextPosTask(pos_id, dt_y));
	}

	public static void TextFieldInit(final int pos_x, final int pos_y, final int width, final int height)
	{
		final float factor_w = (float)gameActivity.device_screen_width/(float)gameActivity.game_screen_width;
		final float factor_h = (float)gameActivity.device_screen_height/(float)gameActivity.game_screen_height;

		// Raw game coordinates travel with the factors, and the task does the scaling on the UI
		// thread, unlike CreateTextField, which converts first.
		gameActivity.runOnUiThread(new TextFieldInitTask(pos_x, factor_w, pos_y, factor_h, width, height));
	}

	public static void CreateTextField(int pos_x, int pos_y, int width, int height, final int style_id, final int edit_size)
	{
		final float factor_w = (float)gameActivity.device_screen_width/(float)gameActivity.game_screen_width;
		final float factor_h = (float)gameActivity.device_screen_height/(float)gameActivity.game_screen_height;

		// Converted to device pixels on the calling thread, so only final values reach the UI
		// task. With a factor of 1.5, pos_x 100 and width 200 become 150 and 300.
		final int dt_posX = (int)(pos_x * factor_w);
		final int dt_width = (int)(width * factor_w);
		final int dt_posY = (int)(pos_y * factor_h);
		final int dt_height = (int)(height * factor_h);

		gameActivity.runOnUiThread(new CreateTextFieldTask(dt_posX, dt_width, dt_posY, dt_height, style_id, edit_size));
	}

	public static void TextFieldDestroy()
	{
		gameActivity.runOnUiThread(new TextFieldDestroyTask());
	}

	public static void ClearTextField(final int field_id)
	{
		gameActivity.runOnUiThread(new ClearTextFieldTask(field_id));
	}

	public static void SetTextFieldHidden(final int field_id, final int is_hidden)
	{
		gameActivity.runOnUiThread(new SetTextFieldHiddenTask(field_id, is_hidden));
	}

	// The result is a one-byte array holding the character '0' both when decryption returns null
	// and when it throws, so native code sees that value rather than null.
	public static byte[] Decrypt(byte[] cipher, byte[] key)
	{
		byte[] retbytes = new byte[]{ '0'};
		try {
			byte[] plainBytes = CryptoUtils.aesDecrypt(key, (byte[]) cipher);
			if(plainBytes != null)
				retbytes = plainBytes;
			else
				retbytes = new byte[]{ '0' };
		}  catch (Exception e) {
			e.printStackTrace();
		}
		return retbytes;
	}

	// Uses the same one-byte '0' result as Decrypt when encryption returns null or throws.
	public static byte[] Encrypt(byte[] plain, byte[] key)
	{
		byte[] retbytes = new byte[]{ '0'};
		try {
			byte[] cipherBytes = CryptoUtils.aesEncrypt(key, (byte[]) plain);
			if(cipherBytes != null)
				retbytes = cipherBytes;
			else
				retbytes = new byte[]{ '0' };
		}  catch (Exception e) {
			e.printStackTrace();
		}
		return retbytes;
	}

	// Decodes the bytes with the platform default charset and re-encodes them as UTF-16LE, which
	// writes no byte-order mark. For example, "abc" becomes 6 bytes, two per UTF-16 code unit.
	public static byte[] getUTF(byte[] orgUTF)
	{
		byte[] retbytes = "".getBytes();
		try {
			String orgStr = new String(orgUTF);
			if(orgStr != null) {
				retbytes = orgStr.getBytes("UTF-16LE");
			}
		}catch(Exception e) {
			Log.i("","getUTF Exception!!");
		}
		return retbytes;
	}

	// Counts UTF-16 code units after decoding with the default charset, which is half the byte
	// length that getUTF returns for the same input, for example 3 for "abc".
	public static int getUTFlen(byte[] orgUTF)
	{
		int length = 0;
		try {
			String orgStr = new String(orgUTF);
			if(orgStr != null)
				length = orgStr.length();
		}catch(Exception e) {
			Log.i("","getUTFlen Exception!!");
		}
		return length;
	}

	public static void StartSpinner() 
	{
		gameActivity.runOnUiThread(new StartSpinnerTask());
	}

	public static void StopSpinner()
	{
		gameActivity.runOnUiThread(new StopSpinnerTask());
	}

	public static void CopyClipBoard(final byte[] buffer)
	{
		gameActivity.runOnUiThread(new CopyClipBoardTask(buffer));
	}

	// Returns empty bytes when there are no fields and null when field_id is at or past the count.
	// A negative id or any other exception is caught and also yields null.
	public static byte[] GetTextFieldString(int field_id)
	{
		byte[] retbuf = null;
		try {
			int count = gameActivity.arrEdit.size();
			if( count == 0)
				return retbuf = "".getBytes();
			if (field_id < count)
			{
				ImeEditText m_EditControl = (ImeEditText) gameActivity.arrEdit.get(field_id);
				String str_result = m_EditControl.getText().toString();
				// Encoded with the platform default charset, not UTF-16 as getUTF returns.
				retbuf = str_result.getBytes();
			}
		}catch(Exception e) {
			Log.i("","GetTextFieldString : " + e.getMessage());
		}
		return retbuf;
	}

	public static void PushMsgCB(final int gvData)
	{
		// The push value reaches native code on the GL thread, not on the thread that received the
		// push.
		gameActivity.mGLSurfaceView.queueEvent(new PushMsgTask(gvData));
	}

	public static void ReceivePushID(String pushID)
	{
		// A null ID is dropped without notifying native code.
		if (pushID != null) 
		{
			onReceivePushID(pushID.getBytes());
		}
	}

	public static void AndroidSystemSetting() {
		gameActivity.AndroidSystemSetting();
	}

	public static void RequestPermission(int permissionList) {
		gameActivity._RequestPermission(permissionList);
	}

	public static int CheckSelfPermission(int permissionList) {
		int checkResult = 0;

		checkResult = gameActivity._CheckSelfPermission(permissionList);

		return checkResult;
	} 

	// Besides returning the device width, this records the game width and sets ratio_factor_w,
	// which TouchEvent needs, so native code must call it before touches are scaled.
	public static int GetDeviceWidth(int width)
	{
		gameActivity.game_screen_width = width;
		gameActivity.ratio_factor_w = (float)gameActivity.game_screen_width/(float)gameActivity.device_screen_width;
		return gameActivity.device_screen_width;
	}

	public static int GetDeviceHeight(int height)
	{
		gameActivity.game_screen_height = height;
		// Divides by device_screen_height, which must already be set by the activity.
		gameActivity.ratio_factor_h = (float)gameActivity.game_screen_height/(float)gameActivity.device_screen_height;
		return gameActivity.device_screen_height;
	}

	public static int GetDeviceLang()
	{
		return gameActivity.appLang;		
	}

	// Returns the raw offset in minutes, without daylight saving. For example, UTC+9 gives
	// 32400000 ms / 60 / 1000 = 540.
	public static int GetTimeOffset()
	{
		java.util.Calendar cal = java.util.Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();
		return tz.getRawOffset()/60/1000;
	}

	public static void GameExit() {
		gameActivity.GameExit();
	}

	public static String GetResPath()
	{
		return gameActivity.mRootPath;
	}

	public static void StartDownloadRes(String tmpFile, String targetFile){
		gameActivity.startDownloadRes(tmpFile, targetFile);
	}
	
	public static void ResumeDownRes() {
		gameActivity.resumeDownRes();
	}

	public static void SetDownloadCompletedPush(String title, String sender, String msg) {
		GameActivity.SetDownloadCompletedPush(title, sender, msg);
	}

	public static byte[] GetUDID()
	{
		TelephonyManager tManager = (TelephonyManager)gameActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tManager.getDeviceId();
		// A null device ID becomes an empty array, so native code never gets null here.
		return deviceId != null ? deviceId.getBytes() : "".getBytes();
	}

	// Sources are tried in order: SD path, internal path, then the app files directory. The first
	// source that yields bytes decides the result, so a checksum mismatch there returns null
	// without trying the later sources.
	public static byte[] GetDeviceUUID()
	{
		int[] sizeBuf = new int[1];
		byte[] dec_buf = null;
		byte[] enc_buf = GetUUIDFromSDCard(sizeBuf);
		if(enc_buf != null)
		{
			dec_buf = GetDec(enc_buf, sizeBuf[0], uuid_exKey1);
			return dec_buf;
		}

		enc_buf = GetUUIDFromIN(sizeBuf);
		if(enc_buf != null)
		{
			dec_buf = GetDec(enc_buf, sizeBuf[0], uuid_exKey1);
			return dec_buf;
		}

		enc_buf = GetUUIDFromApk(sizeBuf);
		if(enc_buf != null)
		{
			dec_buf = GetDec(enc_buf, sizeBuf[0], uuid_exKey1);
			return dec_buf;
		}

		return null;
	}

	// Reads the encoded file from the app files directory and returns the plain ID when the
	// checksum matches. Otherwise it builds a new ID, writes it encoded, and returns the plain
	// bytes whether or not the write succeeds.
	public static byte[] __GetDeviceUUID()
	{
		int[] enc = new int[255];
		int i;

		try {
			FileInputStream is = gameActivity.openFileInput(uuid_file_name);
			// One read of up to 1024 bytes; the 255-word enc array also caps the file at 255
			// words.
			byte[] buf = new byte[1024];
			int read_cnt = is.read(buf);
			// Words are little-endian: byte 0 is the low byte, byte 3 the high byte.
			for(i=0; i < (read_cnt/4); i++)
			{
				enc[i] |= (buf[i*4]&(0x000000ff));
				enc[i] |= (buf[i*4+1]&(0x000000ff))<<8;
				enc[i] |= (buf[i*4+2]&(0x000000ff))<<16;
				enc[i] |= (buf[i*4+3]&(0x000000ff))<<24;
			}
			// Word 0 holds the checksum, so the data length is one less than the word count. For
			// example, a 24-byte file gives 6 words and 5 data bytes.
			byte[] data_buf = new byte[(read_cnt/4)-1];
			int chk = 0;
			for(i=0; i < data_buf.length; i++)
			{
				int dec_dt = enc[i+1]^0x2be45621;
				data_buf[i] = (byte)((dec_dt));
				chk += data_buf[i];
			}
			// The checksum is the sum of the decoded bytes as signed values, compared with word 0
			// after XOR with the key.
			if(chk == (enc[0]^0x2be45621))
				return (new String(data_buf)).getBytes();
		}catch(Throwable e) {
		}

		String deviceId = ((TelephonyManager)gameActivity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		// A null, single-space, empty or shorter-than-five-character telephony ID falls back to
		// the Wi-Fi MAC address, and the same test then falls back to ANDROID_ID.
		if(deviceId == null || deviceId.equals(" ") || deviceId.equals("") || deviceId.length() < 5)
		{
			deviceId = ((android.net.wifi.WifiManager)gameActivity.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		}

		if(deviceId == null || deviceId.equals(" ") || deviceId.equals("") || deviceId.length() < 5)
		{
			deviceId = Settings.Secure.getString(gameActivity.getContentResolver(), Settings.Secure.ANDROID_ID);  
		}

		byte[] ret_buf = deviceId.getBytes();

		enc[0] = 0;

		// Each plain byte, sign-extended, is XORed into its own word after the checksum word,
		// while the signed sum builds up in word 0.
		for(i=0; i < ret_buf.length ; i++ )
		{
			enc[0] += (int)(ret_buf[i]);
			enc[i+1] = (ret_buf[i])^(int)0x2be45621;
		}

		enc[0] = enc[0]^(int)0x2be45621;
		// One 4-byte word per ID byte plus the checksum word. For example, a 5-byte ID gives a
		// 24-byte file.
		byte[] enc_buf = new byte[(ret_buf.length+1)*4];
		for(i=0; i < enc_buf.length/4 ; i++ )
		{
			enc_buf[(i*4)+0] = (byte)((enc[i] & 0x000000ff));
			enc_buf[(i*4)+1] = (byte)((enc[i] & 0x0000ff00)>>8);
			enc_buf[(i*4)+2] = (byte)((enc[i] & 0x00ff0000)>>16);
			enc_buf[(i*4)+3] = (byte)((enc[i] & 0xff000000)>>24);
		}

		try {
			// Mode 0 is Context.MODE_PRIVATE, which replaces any existing file in the app files
			// directory.
			FileOutputStream outStream = gameActivity.openFileOutput(uuid_file_name, 0);
			outStream.write(enc_buf);
			return ret_buf;

		} catch (Throwable e) {

		}
		return ret_buf;
	}

	// size must be the encoded byte count: at least 4, since the data length is size/4 - 1, and at
	// most 1020, since enc holds 255 words. Any trailing bytes beyond a multiple of 4 are ignored.
	public static byte[] GetDec(byte[] enc_buf, int size, int exKey1){
		int[] enc = new int[255];
		int i;

		for(i=0; i < (size/4); i++) {
			enc[i] |= (enc_buf[i*4]&(0x000000ff));
			enc[i] |= (enc_buf[i*4+1]&(0x000000ff))<<8;
			enc[i] |= (enc_buf[i*4+2]&(0x000000ff))<<16;
			enc[i] |= (enc_buf[i*4+3]&(0x000000ff))<<24;
		}
		byte[] data_buf = new byte[(size/4)-1];
		int chk = 0;
		for(i=0; i < data_buf.length; i++)
		{
			int dec_dt = enc[i+1]^exKey1;
			data_buf[i] = (byte)((dec_dt));
			chk += data_buf[i];
		}
		// Returns null on a checksum mismatch. On a match the bytes pass through a String in the
		// default charset, as in __GetDeviceUUID.
		if(chk == (enc[0]^exKey1))
			return (new String(data_buf)).getBytes();
		return null;
	}

	// Reads the encoded file from the SD path, sets sizeBuf[0] to its length for GetDec, and
	// copies it into the stores that lack it.
	public static byte[] GetUUIDFromSDCard(int[] sizeBuf) {
		File file = null;
		byte[] buffer = null;
		if(gameActivity.mUUIDRootPath_SD != null)
			file = new File(gameActivity.mUUIDRootPath_SD+"/"+uuid_file_name);
		if(file != null && file.exists()) 
		{
			FileInputStream   inputStream  = null;
			try {
				inputStream = new FileInputStream(file); 
				// sizeBuf is an out-parameter; GetDeviceUUID passes sizeBuf[0] to GetDec as the
				// encoded length.
				sizeBuf[0] = inputStream.available();
				buffer = new byte[inputStream.available()]; 
				while(inputStream.read(buffer) > 0);        
			}catch(Exception e) { 
			} finally {
				try { 
					if(inputStream != null){
						inputStream.close();
					}
				} catch (IOException e) {
				}
			}
			// An empty file counts as missing, so GetDeviceUUID moves on to the next source.
			if(buffer != null && buffer.length == 0)
				buffer = null;
			if(buffer != null) {
				// The copies are written only where no file exists yet, so these calls never
				// overwrite the other stores.
				SaveUUIDInApk(buffer);
				SaveUUIDInPath(gameActivity.mUUIDRootPath_IN, buffer);
			}
		}

		return buffer;
	}

	// Same as GetUUIDFromSDCard but reads the internal path and mirrors to the SD path.
	public static byte[] GetUUIDFromIN(int[] sizeBuf) {
		File file = null;
		byte[] buffer = null;
		if(gameActivity.mUUIDRootPath_IN != null)
			file = new File(gameActivity.mUUIDRootPath_IN+"/"+uuid_file_name);
		if(file != null && file.exists()) 
		{  
			FileInputStream   inputStream  = null;
			try {
				inputStream = new FileInputStream(file); 
				sizeBuf[0] = inputStream.available();
				buffer = new byte[inputStream.available()]; 
				while(inputStream.read(buffer) > 0);        
			}catch(Exception e) { 
			} finally {
				try { 
					if(inputStream != null){
						inputStream.close();
					}
				} catch (IOException e) {
				}
			}
			if(buffer != null && buffer.length == 0)
				buffer = null;
			if(buffer != null) {
				SaveUUIDInApk(buffer);
				SaveUUIDInPath(gameActivity.mUUIDRootPath_SD, buffer);
			}
		}
		return buffer;
	}

	// Reads the app files directory copy and mirrors it to both paths. If that read throws, it
	// generates and stores a new encoded ID and returns the encoded buffer.
	public static byte[] GetUUIDFromApk(int[] sizeBuf) {
		byte[] ret_buf;
		try { 
			FileInputStream  fis  = gameActivity.openFileInput(uuid_file_name);
			// available() sets the buffer size, and a single read fills it.
			sizeBuf[0] = fis.available();
			byte[] buffer = new byte[sizeBuf[0]]; 
			fis.read(buffer);
			fis.close();
			SaveUUIDInPath(gameActivity.mUUIDRootPath_SD, buffer);
			SaveUUIDInPath(gameActivity.mUUIDRootPath_IN, buffer);
			return buffer;
		}
		catch (Throwable e) {          
		}
		// Uses the same fallback chain and the same encoding as __GetDeviceUUID: telephony ID,
		// then MAC address, then ANDROID_ID.
		String deviceId = ((TelephonyManager)gameActivity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		if(deviceId == null || deviceId.equals(" ") || deviceId.equals("") || deviceId.length() < 5)
		{
			deviceId = ((android.net.wifi.WifiManager)gameActivity.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		}

		if(deviceId == null || deviceId.equals(" ") || deviceId.equals("") || deviceId.length() < 5)
		{
			deviceId = Settings.Secure.getString(gameActivity.getContentResolver(), Settings.Secure.ANDROID_ID);  
		}

		ret_buf = deviceId.getBytes();

		int[] enc = new int[255];
		enc[0] = 0;
		for(int i=0; i < ret_buf.length ; i++ )
		{
			enc[0] += (int)(ret_buf[i]);
			enc[i+1] = (ret_buf[i])^(int)uuid_exKey1;
		}

		enc[0] = enc[0]^(int)uuid_exKey1;
		byte[] enc_buf = new byte[(ret_buf.length+1)*4];
		for(int i=0; i < enc_buf.length/4 ; i++ )
		{
			enc_buf[(i*4)+0] = (byte)((enc[i] & 0x000000ff));
			enc_buf[(i*4)+1] = (byte)((enc[i] & 0x0000ff00)>>8);
			enc_buf[(i*4)+2] = (byte)((enc[i] & 0x00ff0000)>>16);
			enc_buf[(i*4)+3] = (byte)((enc[i] & 0xff000000)>>24);
		}

		try {
			FileOutputStream  fos  = gameActivity.openFileOutput(uuid_file_name, 0);
			fos.write(enc_buf);
			fos.close();
			// The written file is reopened only to put its length in sizeBuf[0], which GetDec
			// needs to decode the returned buffer.
			FileInputStream  fis  = gameActivity.openFileInput(uuid_file_name);
			sizeBuf[0] = fis.available();
			fis.close();
			SaveUUIDInPath(gameActivity.mUUIDRootPath_SD, enc_buf);
			SaveUUIDInPath(gameActivity.mUUIDRootPath_IN, enc_buf);
			return enc_buf;
		} catch (Throwable e) {   
			return ret_buf;
		}
	}

	// Writes the buffer to path/uuid only when that file does not exist, creating the directory
	// first. A null path or an IOException leaves nothing written.
	public static void SaveUUIDInPath(String path, byte[] enc_buf){
		File localSaveDir = null;

		if(path != null)
			localSaveDir = new File(path+"/"+uuid_file_name);

		if(localSaveDir != null && !localSaveDir.exists()) {
			localSaveDir = new File(path);
			if (!localSaveDir.isDirectory()) { 
				localSaveDir.mkdirs();
			}        
			localSaveDir = new File(path+"/"+uuid_file_name);
			FileOutputStream fout;
			try {
				fout = new FileOutputStream(localSaveDir);
				FileChannel fc = fout.getChannel();
				ByteBuffer buffer = ByteBuffer.wrap(enc_buf);    
				fc.write(buffer);
				buffer.clear();

				fc.close();
				fout.close();    
			} catch (IOException e) {}
		}
	}
	
	public static void SaveUUIDInApk(byte[] buffer){
		// getFilesDir is where openFileInput and openFileOutput keep the file, so this reaches the
		// same copy that GetUUIDFromApk and __GetDeviceUUID read.
		String save_path = gameActivity.getFilesDir().getPath()+"/"+uuid_file_name;
		File localSaveDir = new File(save_path);
		if(!localSaveDir.exists())
		{
			FileOutputStream fout;
			try {
				fout = new FileOutputStream(localSaveDir);
				FileChannel fc = fout.getChannel();
				ByteBuffer bytebuffer = ByteBuffer.wrap(buffer);    
				fc.write(bytebuffer);
				bytebuffer.clear();

				fc.close();
				fout.close();    
			} catch (IOException e) {}
		}
	}

	public static void setProgressMax(final int max) {
		// Stored before queuing, so downSize holds the new maximum before the native callback
		// runs.
		downSize = max;
		gameActivity.mGLSurfaceView.queueEvent(new SetProgressMaxTask(max));
	}

	public static void refreshProgress(final int val) {
		// Like the other download notices below, the progress value reaches native code on the GL
		// thread.
		gameActivity.mGLSurfaceView.queueEvent(new RefreshProgressTask(val));
	}

	public static void noticeProgresseFailed() {
		gameActivity.mGLSurfaceView.queueEvent(new NoticeProgressFailedTask());
	}

	public static void noticeNoStorageFailed() {
		gameActivity.mGLSurfaceView.queueEvent(new NoticeNoStorageFailedTask());
	}

	public static void noticeCDNStart() {
		gameActivity.mGLSurfaceView.queueEvent(new NoticeCDNStartTask());
	}

	public static void goMain() {
		gameActivity.mGLSurfaceView.queueEvent(new GoMainTask());
	}

	public static int GetGvCompanyCode() {
		return CircleSettings.getCompanyCode();
	}

	public static int GetGvSale_cd() {
		return CircleSettings.getSaleCode();
	}

	public static int GetGvGid() {
		return CircleSettings.getGameId();
	}

	public static byte[] GetGvUUID() {
		return CircleUtils.getUuid(gameActivity).getBytes();
	}

	public static byte[] GetGvDeviceID() {
		return CircleUtils.getDeviceId(gameActivity).getBytes();
	}

	public static byte[] GetGvPhoneNumber() {
		return CircleUtils.getPhoneNumber(gameActivity).getBytes();
	}

	public static byte[] GetGvPhoneModel() {
		return CircleUtils.getPhoneModel().getBytes();
	}

	public static int GetAppID() {
		return AppConfig.APP_ID;
	}

	public static void GvSetNoticePush(int bOnOff) {
		// Only 1 turns notice pushes on; any other value turns them off.
		if (bOnOff == 1) {
			CircleConfig.getInstance().setNoticePushOn(gameActivity, true);
		} else {
			CircleConfig.getInstance().setNoticePushOn(gameActivity, false);
		}

	}

	// The opt-in is stored as two bytes, both 1 for on or both 0 for off, under "push_opt_in".
	// Only 1 counts as on.
	public static void GvSetRentevoPush(Context context, int bOnOff) {
		byte[] optIn = new byte[2];
		if (bOnOff == 1) {
			optIn[0] = 1;
			optIn[1] = 1;
		} else {
			optIn[0] = 0;
			optIn[1] = 0;
		}
		CircleUtils.writeData(context, "push_opt_in", optIn);
	}

	public static void GvSetRentevoPush(int bOnOff) {
		byte[] optIn = new byte[2];
		if (bOnOff == 1) {
			optIn[0] = 1;
			optIn[1] = 1;
		} else {
			optIn[0] = 0;
			optIn[1] = 0;
		}
		CircleUtils.writeData(gameActivity, "push_opt_in", optIn);
	}

	public static int GvGetRentevoPush() {
		int ret;

		byte[] readBuf = null;

		readBuf = CircleUtils.readData(gameActivity, "push_opt_in");
		// A missing record, or one shorter than two bytes, writes an opt-in of on and returns 1,
		// so push defaults to enabled.
		if (readBuf != null && readBuf.length > 1) {
			ret = (byte) readBuf[0] == (byte) 1 ? 1 : 0;
		} else {
			GvSetRentevoPush(1);
			ret = 1;
		}

		return ret;
	}

	public static boolean GvGetRentevoPush(Context context) {
		boolean ret;
		byte[] readBuf = null;

		readBuf = CircleUtils.readData(context, "push_opt_in");
		if (readBuf != null && readBuf.length > 1) {
			// The same rule as the int version, with a boolean result and the given context
			// instead of gameActivity.
			ret = (byte) readBuf[0] == (byte) 1 ? true : false;
		} else {
			GvSetRentevoPush(context, 1);
			ret = true;
		}

		return ret;
	}

	public static int GvGetNoticePush() {
		int ret;

		boolean readBuf = CircleConfig.getInstance().isPushEnabled(gameActivity);

		ret = readBuf ? 1 : 0;

		return ret;
	}

	public static void GvSetLocalPush(String title, String sender, String msg, int pos, int interval) {
		// Always uses push mode "1" with no callback, so the mode-"2" extras in
		// setLocalPushNotification are never set from here.
		setLocalPushNotification(gameActivity, pos, title, sender, msg, null, "1", null, null, interval);
	}

	public static void GvLocalPushCancel(int pos) {
		CircleUtils.cancelLocalPush(gameActivity, pos);
	}

	public static void GvLocalPushCancelAll() {
		Context ctx = gameActivity;
		// each id that setLocalPushNotification set (cancel(null) cancels nothing: it throws)
		SharedPreferences ids = ctx.getSharedPreferences("local_push", 0);
		for (String id : ids.getAll().keySet()) {
			CircleUtils.cancelLocalPush(ctx, Integer.parseInt(id));
		}
		ids.edit().clear().commit();
	}

	// Schedules a broadcast interval seconds from now. pushMode must be non-null because equals is
	// called on it.
	public static void setLocalPushNotification(Context ctx, int notiID, String title, String sender, String msg, String pushcallback, String pushMode, String pm1, String pm2, int interval) {
		// When LOCAL_PUSH_FLAG is set, nothing is scheduled and the id is not recorded.
		if (!(CircleSettings.isSet(CircleSettings.LOCAL_PUSH_FLAG))) {
			Intent simple_intent = new Intent("com.rentevo.push.intent.LOCAL");
			simple_intent.addCategory(ctx.getPackageName());
			simple_intent.putExtra("pushtype", pushMode);
			simple_intent.putExtra("title", title);
			simple_intent.putExtra("sender", sender);
			simple_intent.putExtra("msg", msg);
			simple_intent.putExtra("callback", pushcallback);
			simple_intent.putExtra("gvNotificationId", String.valueOf(notiID));
			if (pushMode.equals("2")) {
				simple_intent.putExtra("", pm1);
				simple_intent.putExtra("", pm2);
			}
			// notiID is the request code, so each id has its own PendingIntent.
			// FLAG_UPDATE_CURRENT replaces the extras of one already pending with the same id.
			PendingIntent pi = PendingIntent.getBroadcast(ctx, notiID, simple_intent, PendingIntent.FLAG_UPDATE_CURRENT);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			// For example, an interval of 3600 sets the alarm one hour ahead. RTC_WAKEUP wakes the
			// device when the alarm fires.
			cal.add(Calendar.SECOND, interval);
			simple_intent.getExtras();

			AlarmManager m_AlarmManager;
			m_AlarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			m_AlarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
			// Records the id as a key in "local_push" so that GvLocalPushCancelAll can find every
			// scheduled id.
			ctx.getSharedPreferences("local_push", 0).edit().putBoolean(String.valueOf(notiID), true).commit();
		}
	}

	public static int GetPushIDType() {
		return 2;
	}

	public static String GetVerStr() {
		String ver_str = "";
		try {
			PackageInfo i = gameActivity.getPackageManager().getPackageInfo(gameActivity.getPackageName(), 0);
			ver_str = i.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Returns an empty string when the package lookup fails.
		return ver_str;
	}

	// Sends the purchase record synchronously and blocks the calling thread until the whole
	// response is read. It returns the server's error_code, or -10000 when the request, the read
	// or the JSON parsing throws.
	public static int GvBuyItemReg(String item, String pay_code, String amount, int stage, boolean bCompile) {
		final DefaultHttpClient client = new DefaultHttpClient();

		try {
			final JSONObject requestJSON = new JSONObject();
			requestJSON.put("", GetGvGid());
			requestJSON.put("sale_cd", GetGvSale_cd());
			requestJSON.put("uuid", CircleUtils.getUuid(gameActivity));
			requestJSON.put("phone_number", CircleUtils.getPhoneNumber(gameActivity));
			requestJSON.put("phone_model", CircleUtils.getPhoneModel());
			requestJSON.put("device_id", CircleUtils.getDeviceId(gameActivity));
			requestJSON.put("company", GetGvCompanyCode());
			requestJSON.put("", GetVerStr());
			requestJSON.put("item_type", 1);
			requestJSON.put("item_name", "jewel10");
			requestJSON.put("item_amount", 0);
			requestJSON.put("pay_code", pay_code);
			requestJSON.put("price", amount);
			requestJSON.put("slot_number", 0);
			requestJSON.put("lv_stage", stage);

			HttpPost post = null;
			// bCompile selects which of the two server addresses receives the request.
			if (bCompile) {
				post = new HttpPost(AppConfig.serverUrl("https://pub3t.example/api/inapp_register.php?encoding=json"));
			} else {
				post = new HttpPost(AppConfig.serverUrl("https://pub3s.example/api/inapp_register.php?encoding=json"));
			}
			post.setHeader("GV-API-KEY", "");
			post.setHeader("Accept", "application/json");
			post.setHeader("Content-type", "application/json");
			post.setEntity(new StringEntity(requestJSON.toString()));

			final HttpResponse response = client.execute(post);
			final BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuilder result = new StringBuilder();
			String line = "";
			while ((line = rd.readLine()) != null) {

				result.append(line);
			}
			rd.close();

			// A reply without error_code or error_message throws here and ends in the -10000
			// result.
			final JSONObject responseJSON = new JSONObject(result.toString());
			Log.i("_GLRenderer_", responseJSON.getInt("error_code") + ":" + responseJSON.getString("error_message") + "" + bCompile + "\n" + post.getURI() + "\n" + requestJSON.toString());
			return responseJSON.getInt("error_code");
		} catch (Exception e) {
		}
		return -10000;
	}

	public static void GetGiftJSONData(final String szGiftJSON) {
		// A null payload is dropped; otherwise the JSON reaches native code on the GL thread.
		if (szGiftJSON != null) {
			gameActivity.mGLSurfaceView.queueEvent(new GetGiftJSONDataTask(szGiftJSON));
		}
	}

	public static boolean GvGetVisibleNewsFirst() {
		return CircleManager.getInstance().isNewsBannerShown("FULL_1");
	}

	public static int GvCheckCPI() {
		// Converts the gift-wall flag to 1 or 0 for native code.
		return GiftData.giftWallEnabled ? 1 : 0;
	}

	public static void GvSetVisibleNewsFirst(final int bVisible) {
		// This and the three setters below post their changes to the UI thread, since they change
		// visible views.
		gameActivity.runOnUiThread(new SetVisibleNewsFirstTask(bVisible));
	}

	public static void GvSetVisibleNewsSecond(final int bVisible) {
		gameActivity.runOnUiThread(new SetVisibleNewsSecondTask(bVisible));
	}

	public static void GvSetVisibleNewsTop(final int bVisible) {
		gameActivity.runOnUiThread(new SetVisibleNewsTopTask(bVisible));
	}

	public static void GvSetVisibleGift(final int bVisible) {
		gameActivity.runOnUiThread(new SetVisibleGiftTask(bVisible));
	}

	public static void GvStartCPIActivity() {
		GiftManager.openGiftActivity();
	}

	public static void GvRequestGift() {
		GiftManager.requestGift();
	}

	public static byte[] getPackageName()
	{
		return gameActivity.getPackageName().getBytes();
	}

	public static byte[] getPushKey()
	{
		// If reading pushKey throws, for example when it is null, the result is an empty array.
		byte[] ret = null;
		try{
			ret = GameActivity.pushKey.getBytes();
		}catch(Exception e) {
			ret = "".getBytes();
			Log.i("","getPushKey Exception!!");
		}
		return ret;
	}

	// Returns the whole asset, or null when the asset cannot be opened or read.
	public static byte[] getAssetRes(String res_name) {
		InputStream is;
		try {
			is = gameActivity.getAssets().open(res_name);
			try {
				// The buffer is sized by available(), and a single read fills it.
				byte[] res_buf = new byte[is.available()];
				is.read(res_buf);
				is.close();
				return res_buf;
			}
			catch (IOException e) {
				e.printStackTrace();
			}		
		} catch (IOException e) {
		}	
		return null;
	}

	// Decodes with the charset named by the charset bytes and re-encodes with the platform
	// default. An unknown charset name throws inside the try and yields an empty array.
	public static byte[] getUTF2(byte[] orgUTF, byte[] charset) {
		byte[] retbytes = "".getBytes();
		String chars = new String(charset);
		try {
			String orgStr = new String(orgUTF, chars);
			if (orgStr != null) {
				retbytes = orgStr.getBytes();
			}
		} catch (Exception e) {
			Log.i("", "getUTF2 Exception!!");
		}
		return retbytes;
	}

	// Only registers the player's state without touching the player. A nonzero isLoop is kept in
	// the length field, which Sound_Play reads as the looping flag.
	public static void Sound_Load(MediaPlayer mp, String file_name, int isLoop)
	{
		PlaybackState playState = new PlaybackState();
		playState.sourcePath = file_name;
		playState.length = isLoop;
		playState.playing = 0;
		playState.position = 0;
		mMediaMap.put(mp, playState);
	}

	public static void Sound_Stop(MediaPlayer mp)
	{
		// Uses the state without a null check, so mp must have been passed to Sound_Load first.
		PlaybackState state = (PlaybackState) mMediaMap.get(mp);
		state.position = 1;
		// Clearing playing makes the next Sound_Play reload the source, not just rewind.
		state.playing = 0;
		try {
			mp.stop();
		} catch (IllegalStateException e) {
		}
	}

	public static void Sound_Play(MediaPlayer mp)
	{
		final PlaybackState state = (PlaybackState) mMediaMap.get(mp);
		// When playing is 1 the loaded source is rewound and restarted. Otherwise the source is
		// reloaded from the resource path or the assets and prepared asynchronously.
		if (state.playing == 1) {
			try {
				mp.seekTo(0);
				mp.start();
			} catch (IllegalStateException e) {
			}
		} else {
			// Files under mRootPath take priority; the assets are used when that file is missing
			// or cannot be opened.
			String szLoadedFilename = gameActivity.mRootPath+state.sourcePath;
			File sound_file_path = new File(szLoadedFilename);
			FileInputStream soundfis = null;
			if(sound_file_path.isFile())
			{
				try {
					soundfis = new FileInputStream(sound_file_path);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				if(soundfis != null)
				{
				try {
					FileDescriptor fd;
					fd = soundfis.getFD();

					// reset returns the player to its idle state, which setDataSource requires
					// whatever state it was in before.
					mp.reset();
					mp.setDataSource(fd);
					// Zero means play once; any other value stored by Sound_Load means loop.
					if(state.length == 0)
						mp.setLooping(false);
					else
						mp.setLooping(true);

					mp.setOnPreparedListener(new SoundPreparedListener(state));

					try {
						// prepareAsync returns at once, and the listener built from this state is
						// called when preparation finishes.
						mp.prepareAsync();
					} catch (IllegalStateException e) {
					}

						} catch (IOException e) {
							e.printStackTrace();
						}
				}

					}
					else
					{
						Log.i("",""+szLoadedFilename);
						soundfis = null;
					}

					// MediaPlayer lets the caller close the descriptor once setDataSource returns,
					// so the stream is closed here after preparation starts. If setup threw an
					// IOException the stream is still non-null, so it is closed and the asset
					// fallback is skipped.
					if(soundfis != null)
					{
						try {
							soundfis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					else
					{ // asset loading
						try {
							// Asset loading passes the start offset and length because an asset
							// descriptor can point into a larger file.
							AssetFileDescriptor fd = gameActivity.getAssets().openFd(state.sourcePath);

							mp.reset();
							mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());

							fd.close();

							if(state.length == 0)
								mp.setLooping(false);
							else
								mp.setLooping(true);

							mp.setOnPreparedListener(new SoundPreparedListener(state));

							try {
								mp.prepareAsync();
							} catch (IllegalStateException e) {
							}

						} catch (IOException e) {
							Log.i("", "media err");
						}			
					}
				}
			}

			// The map entry is removed before release, so later Sound_ calls with this player find
			// no state.
			public static void Sound_Destroy(MediaPlayer mp)
			{
				mMediaMap.remove(mp);
				mp.release();
			}

			public static void OpenCrossingPopUp(byte[] url, byte[] msg, int listIndex) {
				// The URL and message bytes are decoded with the platform default charset.
				gameActivity.openCrossingPopUp((new String(url)), (new String(msg)), listIndex);
			}

			public static void StartWeb(byte[] urls) {
				String asdfasdf = new String(urls);
				// An empty URL does nothing; any other string is opened with an ACTION_VIEW
				// intent.
				if (!asdfasdf.equals("")) {
					String url = asdfasdf;
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					gameActivity.startActivity(intent);
				}
			}

			public static void VibrateStart(int time){
				Vibrator vib = (Vibrator)gameActivity.getSystemService(Context.VIBRATOR_SERVICE);
				// time is in milliseconds.
				vib.vibrate(time);
			}

			public static boolean hasVibrator(){
				Vibrator vib = (Vibrator)gameActivity.getSystemService(Context.VIBRATOR_SERVICE);
				return vib.hasVibrator();
			}

			public static boolean IsPossibleVib() {
				boolean bRet = false;
				try {
					// hasVibrator exists only from API 11, so older devices are assumed to have a
					// vibrator, and any exception gives false.
					if (Build.VERSION.SDK_INT >= 11) {
						bRet = hasVibrator();
					} else {
						bRet = true;
					}
				} catch (Exception e) {

				}
				return bRet;
			}

		}
