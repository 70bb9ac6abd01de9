/*
 * Hosts the game in a fullscreen portrait window with a GL surface driven by the native renderer.
 * onCreate picks a download root, measures free space and builds the shared static objects: the
 * download manager, its handler, and the CDN and completion-push holders. The static download
 * methods and DownloadHandler use those objects, so onCreate must run before them. Lifecycle
 * callbacks keep the counters start_state, resume_state and focus_state, which decide when a
 * result stored by onActivityResult reaches the renderer on the GL thread. The activity also
 * forwards lifecycle events to the circle manager and handles back presses, push registration,
 * gifts, runtime permissions and opening a URL built from game and device data.
 */
package com.rentevo.push;

import GLRenderer.GLRenderer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.AppEventsConstants;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.rentevo.circle.CircleGameListener;
import com.rentevo.circle.CircleManager;
import com.rentevo.circle.banner.ViewManager;
import com.rentevo.circle.banner.ZenPointsButton;
import com.rentevo.circle.settings.CircleSettings;
import com.rentevo.circle.gcm.GcmRegistrationListener;
import com.rentevo.nexus2.cpi.GiftListener;
import com.rentevo.nexus2.cpi.GiftManager;

import download.CryptoUtils;
import download.DownloadManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class GameActivity extends Activity implements CircleGameListener, GcmRegistrationListener, GiftListener {
	/**
	 * Request code whose result onActivityResult stores for later delivery to the renderer.
	 */
	private final static int FILTER = 0;
	public FrameLayout mainLayout;
	public RelativeLayout myGameLayout;
	public GameSurfaceView mGLSurfaceView;
	public static GameActivity mContext;
	public GLRenderer mGLRenderer;
	public static ImeEditText enableEditText;
	public RelativeLayout editTextLayout;
	private SharedPreferences pushPrefs = null;
	/**
	 * Static so that the static SetPushKey can write to it; it stays null until onCreate runs.
	 */
	public static SharedPreferences.Editor prefEditor = null;
	public static String pushKey;
	public FrameLayout rentevoLayout;
	public static int isExit;

	public int device_screen_width;
	public int device_screen_height;
	public int game_screen_width;
	public int game_screen_height;
	public float ratio_factor_w;
	public float ratio_factor_h;

	public int appLang;
	/**
	 * onStart and onRestart both add 1 and onStop resets it to 0. A first launch gives 1; a return
	 * from the stopped state gives 0, then 1 after onRestart, then 2 after onStart.
	 */
	public static int start_state;
	/**
	 * Incremented in onResume and decremented in onPause, so it is 1 while in the foreground and 0
	 * in the background.
	 */
	public int resume_state;
	public static int IAP_serviceDestroy = 0;
	public int focus_state;
	/**
	 * While nonzero, onPause and onResume leave the GL surface running. The focus runnable
	 * delivers the stored result only when this is 1, and clears it to 0 when it does.
	 */
	public static int activity_result_state;
	public int activity_result_value;
	public int activity_result_err_code;
	public int activity_result_sub_err_code;

	public int editState;
	public ArrayList arrEdit;
	public ProgressBar spinner;
	public static String mRootPath;
	/**
	 * Free bytes on the chosen storage, measured in onCreate and handed to the download manager on
	 * CDN_START.
	 */
	public static long mlAvailSize = 0;
	private static boolean sdCardMounted = false;
	
    public static String mUUIDRootPath_SD = null;
    public static String mUUIDRootPath_IN = null;
	
	static DownloadHandler downloadHandler = null;
	public static DownloadManager mCdnCtr = null;
	
	public static CdnInfo mCdnInfo;
	public static CompletedPushInfo mDNCompletedPush;
	
	/**
	 * Both are set by SetSoftKeyUiVisibility so that SoftKeyFoucsChanged can reapply the same
	 * flags when focus returns.
	 */
	private static View decorView;
	private static int softKeyUiFlags;
	
	private static String[] languageCodes = {"ko", "en", "en", "en", "en", "de", "en", "fr"};
	public static AppEventsLogger fb_logger;

	/**
	 * The key is always kept in memory; it is stored in preferences only once onCreate has created
	 * the editor, and commit writes synchronously.
	 */
	public static void SetPushKey(String regId) {
		pushKey = regId;
		if (prefEditor != null) {
			prefEditor.putString("pushkey", pushKey);
			prefEditor.commit();
		}
	}

	/**
	 * Flags are reapplied only when focus is gained. decorView is set only on Honeycomb and later,
	 * the same condition checked here.
	 */
	@SuppressLint("NewApi")
	public static void SoftKeyFoucsChanged(boolean hasFocus) {
		if (hasFocus == true) {
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        	decorView.setSystemUiVisibility( softKeyUiFlags );
			}
		}
	}
	
	/**
	 * The URL and path go into the shared holder before the message is posted, because the handler
	 * reads them later on its own thread.
	 */
	public static void startDownloadRes( String cdnUrl, String cdnPath ) {
		mCdnInfo.cdnUrl = cdnUrl;
		mCdnInfo.cdnPath = cdnPath;
		
    	Message msg = downloadHandler.obtainMessage();
		msg.what = DownloadHandler.CDN_START;
		downloadHandler.sendMessage(msg);
	}
	
	/**
	 * Posts the same CDN_START message as startDownloadRes, so the download restarts with the URL
	 * and path stored last.
	 */
	public static void resumeDownRes() {
    	Message msg = downloadHandler.obtainMessage();
		msg.what = DownloadHandler.CDN_START;
		downloadHandler.sendMessage(msg);
	}

	/**
	 * These texts are used only when CDN_END arrives while resume_state is 0.
	 */
	public static void SetDownloadCompletedPush( String title, String message, String imageUrl ) {
		mDNCompletedPush.title = title;
		mDNCompletedPush.message = message;
		mDNCompletedPush.imageUrl = imageUrl;
	}
	
	@SuppressLint("Override")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first result is checked; an empty array counts as denied.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			_RequestPermissionCallBack(true);
		} else {
			_RequestPermissionCallBack(false);
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on during loading and downloading; DownloadHandler clears the flag on
		// CDN_END or CDN_ZIP_END.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Log.i("_ndk_", "start!!");
		
		String ext_card_state = Environment.getExternalStorageState();
		// Shared external storage is treated as mounted as well.
		sdCardMounted = (ext_card_state.equals(Environment.MEDIA_MOUNTED) || ext_card_state
				.equals(Environment.MEDIA_SHARED));
		
		if (sdCardMounted) {
	        String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
			// mUUIDRootPath_SD is assigned only on this branch.
			mUUIDRootPath_SD   = basePath + "/" + ".mst_w";
			mRootPath = basePath + "/Android/data/" + getApplicationContext().getPackageName() + "/";            
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		    // Both factors are widened to long before multiplying: 4096-byte blocks times
		    // 1,000,000 free blocks is 4,096,000,000, which would overflow int.
		    mlAvailSize = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();			
		 } else {
			final String basePath = getDir("", 0).getAbsolutePath();
			mRootPath = basePath + "/.fdownload/";
		    StatFs stat = new StatFs(Environment.getDataDirectory().getPath()); 
		    mlAvailSize = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
		}
		
		// The internal path is set whatever the storage state.
		final String basePath = getDir("", 0).getAbsolutePath();
		mUUIDRootPath_IN = basePath + "/" + ".mst_w";

		mContext = this;
		start_state = 0;
		resume_state = 0;
		focus_state = 0;
		activity_result_state = 0;

		mainLayout = new FrameLayout(this);
		myGameLayout = new RelativeLayout(this);
		LayoutInflater inflater = getLayoutInflater();
		View v = inflater.inflate(ResLayout.main, null);
		
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to come before setContentView, which is called further down.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		//Hide hard/soft keys
		SetSoftKeyUiVisibility();
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		int sw, sh;
		// API 17 and later give the real size including system bars; 14 to 16 use reflection on
		// getRawWidth and getRawHeight; otherwise, or if reflection fails, the size without
		// decorations is used.
		if( Build.VERSION.SDK_INT >= 17 ) {
			DisplayMetrics outDisplayMetrics = new DisplayMetrics();
			display.getRealMetrics( outDisplayMetrics );
			sw = outDisplayMetrics.widthPixels;
			sh = outDisplayMetrics.heightPixels;
			
		} else if( Build.VERSION.SDK_INT >= 14 ) {
			try {
				Method mGetRawH = Display.class.getMethod( "getRawHeight" );            
				Method mGetRawW = Display.class.getMethod( "getRawWidth" );
				sw = (Integer) mGetRawW.invoke( display );
				sh = (Integer) mGetRawH.invoke( display );
			}
			catch( Exception ex ) {
				sw = display.getWidth();
				sh = display.getHeight();
				Log.e( "Display Info", "Couldn't use reflection to get the real display metrics." );
			}
		} else {
			sw = display.getWidth();
			sh = display.getHeight();
		}

		// Save full screen device screen size.
		device_screen_width = sw;
		device_screen_height = sh;

		FrameLayout.LayoutParams mllp = new FrameLayout.LayoutParams(
				device_screen_width, device_screen_height);
		mainLayout.setLayoutParams(mllp);

		RelativeLayout.LayoutParams mlp = new RelativeLayout.LayoutParams(
				device_screen_width, device_screen_height);
		myGameLayout.setLayoutParams(mlp);

		// EditText field
		arrEdit = new ArrayList();

		editState = 0;
		enableEditText = null;
		mGLSurfaceView = new GameSurfaceView(this, this);
		mGLRenderer = new GLRenderer(this);

		// 8 bits for each RGBA channel, a 16-bit depth buffer and no stencil. The config chooser
		// must be set before setRenderer.
		mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		mGLSurfaceView.setRenderer(mGLRenderer);

		mGLSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);

		myGameLayout.addView(mGLSurfaceView);

		setContentView(mainLayout);
		rentevoLayout = (FrameLayout) v.findViewById(ResId.rentevoLayout);
		// Reads the key from the "push" preferences file, with "" when none has been stored.
		pushPrefs = getSharedPreferences("push", 0);
		prefEditor = pushPrefs.edit();

		// for push key
		pushKey = pushPrefs.getString("pushkey", "");
		String strLan = getResources().getConfiguration().locale.getCountry();
		String strLan2 = getResources().getConfiguration().locale.getLanguage();
		Log.i("Lan", "--" + strLan + ":" + strLan2 + "---");

		// Only the language code decides appLang: ko is 0, de is 5, fr is 7, and any other
		// language, such as ja, is 1. The country code is only logged.
		if (strLan2.equals("ko")) {
			appLang = 0;
		} else if (strLan2.equals("de")) {
			appLang = 5;
		} else if (strLan2.equals("fr")) {
			appLang = 7;
		} else {
			appLang = 1;
		}

		final NotificationManager mgr = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		// Clears any notifications shown before launch.
		mgr.cancelAll();

		isExit = 0;

		spinner = new ProgressBar(this);
		RelativeLayout r = new RelativeLayout(this);
		RelativeLayout.LayoutParams rr = new RelativeLayout.LayoutParams(100,
				100);
		// Centres the 100-pixel spinner box: on a 1080x1920 screen the left and top margins are
		// 490 and 910.
		rr.setMargins(device_screen_width / 2 - 50,
				device_screen_height / 2 - 50, 0, 0);
		r.addView(spinner, rr);
		myGameLayout.addView(r);
		spinner.setVisibility(View.GONE);
		
		mainLayout.addView(myGameLayout);
		// rentevoLayout is added last so it draws above the game layer.
		mainLayout.addView(rentevoLayout);

        mContext = this;
		
        String version = "";
        try {
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            version = pi.versionName;
        } catch (NameNotFoundException e) {
        }
        mGLRenderer.onNdkGetSig(mContext);
        mGLRenderer.onNdkGetCrc(mContext);

        // These objects are created only here; startDownloadRes, resumeDownRes,
        // SetDownloadCompletedPush and DownloadHandler all dereference them.
        mCdnInfo = new CdnInfo(mContext);
        mCdnCtr = new DownloadManager();
        downloadHandler = new DownloadHandler(this);
        mDNCompletedPush = new CompletedPushInfo(mContext);
        
		fb_logger = AppEventsLogger.newLogger(mContext, "YOUR_FACEBOOK_APP_ID");
		fb_logger.logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP);
		
        // A failed config init is only logged, and the push callback is still registered.
        try {
            CircleManager.getInstance().initFromConfigFile(this, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CircleManager.getInstance().setPushCallback(this);
    }

    @Override
    protected void onDestroy() {
        // The circle manager is torn down before super.onDestroy, and killProcess is called last.
        CircleManager.getInstance().onDestroy();
        super.onDestroy();
        
        arrEdit = null;
        
        CircleManager.getInstance().killProcess();
    }

	@Override
	protected void onPause() {
		super.onPause();
        CircleManager.getInstance().onPause();
		
		// The GL surface is paused only when activity_result_state is 0; the surface is resumed
		// under the same condition.
		resume_state--;
		focus_state = 0;

		if (activity_result_state == 0) {
			mGLSurfaceView.onPause();
		}
	}

	@Override
	protected void onRestart() {
		// Increments before super.onRestart; onStart then adds another 1.
		final int vv_start = start_state + 1;
		start_state = vv_start;
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CircleManager.getInstance().onResume();
		SoftKeyFoucsChanged(true);
		resume_state++;

		if (activity_result_state == 0) {
			mGLSurfaceView.onResume();
		}

		// The timer fires one second after each resume, and DownloadHandler then restarts paused
		// media unless the keyguard is up.
		downloadHandler.sendEmptyMessageDelayed( DownloadHandler.TIMER_EVENT, 1000 );
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// The analytics session started here is ended in onStop, along with the gift play-time
		// record.
		FlurryAgent.onStartSession(this, CircleSettings.getFlurryApiKey());
        GiftManager.markStartTime();
        CircleManager.getInstance().onStart();
		start_state++;
	}

	@Override
	protected void onStop() {
		GiftManager.recordPlayTime();
        CircleManager.getInstance().onStop();
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.onEndSession(this);
		// Resets the count so the next onRestart and onStart build it up from 0.
		start_state = 0;
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		SoftKeyFoucsChanged(hasFocus);
		if (hasFocus) {
			// The stored result is queued only on the first focus gain of a resume, when started,
			// resumed exactly once and focus_state is 0. Setting focus_state to 1 stops later
			// focus changes from queuing it again; onPause resets it.
			if (start_state >= 1) {
				if (resume_state == 1) {
					if (focus_state == 0) {
						focus_state = 1;
						Runnable r = new Runnable() {
							public void run() {
								if (activity_result_state == 1) {
									activity_result_state = 0;
									
									// When the flag is 1, the stored result is overridden with
									// value 2, error -1 and sub-error 0, the same values used when
									// the result intent is null.
									if( IAP_serviceDestroy == 1) {
										activity_result_value = 2;
										activity_result_err_code = -1;
										activity_result_sub_err_code = 0;
									}
									
									mGLRenderer.onNdkActivityResult(activity_result_value, activity_result_err_code, activity_result_sub_err_code);
								}
							}
						};
						// queueEvent runs the runnable on the renderer's GL thread, so the native
						// call happens there.
						mGLSurfaceView.queueEvent(r);
					}
				}
			}
		}
	}

	@SuppressLint("NewApi")
	public void SetSoftKeyUiVisibility() {
		// Flags build on the current visibility: hide navigation from ICS, fullscreen from Jelly
		// Bean and immersive sticky from API 19.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	decorView = this.getWindow().getDecorView();
	    	softKeyUiFlags = this.getWindow().getDecorView().getSystemUiVisibility();

	    	if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
	    		softKeyUiFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar
	    	}

	    	if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
	    		softKeyUiFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN ;
	    	}
	    	
	        if (Build.VERSION.SDK_INT >= 19) {
	        	softKeyUiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	        }
	        
	    	decorView.setSystemUiVisibility( softKeyUiFlags );
		}
	}

	public void ShowExitPopup() {
		// Dialogs must be built on the UI thread, so the builder is posted there and callers can
		// use any thread.
		runOnUiThread(new Runnable() {
		    public void run() {
		    	AlertDialog.Builder dialog = new AlertDialog.Builder( GameActivity.this );
				dialog.setTitle( ResString.quit_title )
					  .setMessage( ResString.quit_msg )
					  .setPositiveButton( ResString.quit_btn_yes, new DialogInterface.OnClickListener() {
						  
						  @Override
						  public void onClick( DialogInterface di, int whichButton ) {
							  // isExit is set before the task moves back and finishes; the
							  // negative button only dismisses the dialog.
							  isExit = 1;
						      moveTaskToBack(true);            // exit app
							  finish();  
						  }
					  })
					  .setNegativeButton( ResString.quit_btn_no, null )
					  .show();
		    }
		});		
	}

	@Override
	public void onBackPressed() {
		// Back closes the FULL_1 banner first, then FULL_2, and only with neither shown goes to
		// the renderer.
		if (CircleManager.getInstance().isNewsBannerShown("FULL_1")) {
			GLRenderer.GvSetVisibleNewsFirst(0);
		} else if (CircleManager.getInstance().isNewsBannerShown("FULL_2")) {
			GLRenderer.GvSetVisibleNewsSecond(0);
		} else {
			mGLRenderer.onBackButtonPressed();
		}
	}
	
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        CircleManager.getInstance().onActivityResult(requestCode, resultCode, intent);
        
        // Only the FILTER request code is handled. The values are stored here and delivered later
        // by the runnable in onWindowFocusChanged.
        switch (requestCode) {
		case FILTER:
			if(intent == null)
			{
				activity_result_value = 2;
				activity_result_err_code = -1;
				activity_result_sub_err_code = 0;
				break;
			}
			
			// Missing extras default to 0.
			activity_result_err_code = intent.getIntExtra("iap_err", 0);
			activity_result_sub_err_code = intent.getIntExtra("iap_sub_err", 0);
			
			if (resultCode == RESULT_OK) {
				activity_result_value = 0;				
			} else if (resultCode == RESULT_CANCELED) {
				activity_result_value = 1;
			} else {
				// RESULT_OK is -1 and RESULT_CANCELED is 0, so any other code maps to itself plus
				// 1; for example, RESULT_FIRST_USER (1) becomes 2.
				activity_result_value = resultCode + 1;
			}
			break;
		}
    }

    public void onCircleLogoEnd() {
    }

    @Override
    public void onCircleGameStart() {
        // Starts gifts with the circle settings and clears any pending count.
        GiftManager.init(this, CircleSettings.getCpiAppKey(), CircleSettings.getGameId(), CircleSettings.getSaleCode(),
                CircleSettings.getMarket());
        
        // reset pending count
        GiftManager.setPendingCount(0);

        // The view with id 1 is cast to ImageButton and then ZenPointsButton, so it has to be one.
        ImageButton button = (ImageButton) ViewManager.getInstance().findView(1);
        GiftManager.setButton(button);
        GiftManager.setListener(this);
        
        // Moves the button to the top-left, 50 units down, converted to pixels by toPixels.
        final FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) button.getLayoutParams();
        param.gravity = Gravity.TOP | Gravity.LEFT; 

        ZenPointsButton buttonPoint = (ZenPointsButton) button;
        
        param.topMargin = buttonPoint.toPixels((50));
        
        button.setLayoutParams(param);
    }

    @Override
    public void onCircleGameResume() {
        // Unlike the timer in DownloadHandler, this restarts every paused player with a nonzero
        // position and checks no PlaybackState.
        for (final Map.Entry e : (Set<Map.Entry>) GLRenderer.mMediaMap.entrySet()) {
            final MediaPlayer vMedia = (MediaPlayer) e.getKey();
            if (!vMedia.isPlaying() && vMedia.getCurrentPosition() != 0) {
                vMedia.seekTo(vMedia.getCurrentPosition());
                vMedia.start();
            }
        }

        GiftManager.markStartTime();
    }

    @Override
    public void onCircleNewsClickEvent(final String id) {
    }

    @Override
    public void onGetGift(final JSONObject obj) {
        // A null gift is ignored. The toast is shown on the UI thread, and the JSON goes to the
        // renderer as a string.
        if (obj != null) {
            final Toast toast = Toast.makeText(this, ResString.gift_msg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
            runOnUiThread(new Runnable() {
               @Override
    
               public void run() {
            	   toast.show();
               }
            });
            
            GLRenderer.GetGiftJSONData(obj.toString());
        }
    }

    @Override
    public void onGetGiftFailed(final String message) {
    }
    
    @Override
    public void onCircleGcmRegistered(String regId) {
        // The trimmed ID is stored and sent to the renderer, then push is switched on with 1.
        SetPushKey(regId.trim());
        GLRenderer.ReceivePushID(regId.trim());
        
        GLRenderer.GvSetRentevoPush(1);
    }
    
    public void GameExit() {
		// Like the exit dialog, this sets isExit before finishing, but does not move the task
		// back.
		isExit = 1;
        finish();
    }

	public void AndroidSystemSetting() {
		String _ApplicationPkgName =  mContext.getPackageName();

		// Opens this app's details screen, and falls back to the general apps screen if no
		// activity handles that screen.
		try {
			// Open the specific App Info page
			Intent intent = new Intent(
					android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.parse("package:" + _ApplicationPkgName));
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Open the generic Apps page
			Intent intent = new Intent(
					android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
			startActivity(intent);
		}
	}
    
	/**
	 * Flags 1 to 4 select the permission. Returns 1 if granted or below API 23. Otherwise returns
	 * -1 when a rationale should be shown or on the first denied check, and -2 on any later check
	 * without a rationale.
	 */
	public int _CheckSelfPermission(int flag) {
		if (Build.VERSION.SDK_INT >= 23) {
			String permission = null;
			switch (flag) {
			case 1:
				permission = Manifest.permission.GET_ACCOUNTS;
				break;
			case 2:
				permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
				break;
			case 3:
				permission = Manifest.permission.READ_PHONE_STATE;
				break;
			case 4:
				permission = Manifest.permission.RECEIVE_SMS;
				break;
			}
			
			if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
					return -1;
				} else {
					// The preferences file and the key inside it are both named by the permission
					// string; a stored 1 marks that the first check has happened.
					SharedPreferences pref = getSharedPreferences(permission, 0);
					if (pref.getInt(permission, 0) == 0) {
						pref.edit().putInt(permission, 1).commit();
						return -1;
					} else {
						return -2;
					}
				}
			} else {
				return 1;
			}
		} else {
			return 1;
		}
	}
	
	/**
	 * Does nothing below API 23 or when the permission is already granted, so no callback follows
	 * in those cases.
	 */
	public void _RequestPermission(int flag) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String permission = null;
			switch (flag) {
			case 1:
				permission = Manifest.permission.GET_ACCOUNTS;
				break;
			case 2:
				permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
				break;
			case 3:
				permission = Manifest.permission.READ_PHONE_STATE;
				break;
			case 4:
				permission = Manifest.permission.RECEIVE_SMS;
				break;
			}
			
			if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				// The flag doubles as the request code; onRequestPermissionsResult does not read
				// it.
				ActivityCompat.requestPermissions(this, new String[] { permission }, flag);
			}
		}
	}
	
	/**
	 * The result is captured in a final field and reported to the renderer on the GL thread.
	 */
	public void _RequestPermissionCallBack(final boolean result) {
		Runnable r = new Runnable() {
			private final boolean granted;
			
			{
				granted = result;
			}
			
			public void run() {
				GLRenderer.RequestPermissionCallBack(granted);
			}
		};
		mGLSurfaceView.queueEvent(r);
	}
	
    public void openCrossingPopUp(final String gameUrl, final String ukey, final int dbIndex) {
        // Adds query parameters by plain concatenation. ekey is the SHA-1 hex of the device UUID,
        // and db_name counts from 1, so dbIndex 0 gives db_name=1.
        String url = gameUrl;
        url += "?game_type=MW";
        // languageCodes is indexed by appLang: ko 0, en 1, de 5, fr 7.
        url += "&lang_type=" + languageCodes[GLRenderer.GetDeviceLang()];
        url += "&ukey=" + ukey;
        url += "&ekey=" + CryptoUtils.sha1Hex(new String(GLRenderer.GetDeviceUUID()));
        url += "&db_name=" + (dbIndex + 1);
        
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(i);
    }
}
