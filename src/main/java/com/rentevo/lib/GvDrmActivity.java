/*
 * Shows a terms and consent screen when needed, waits for the auth result, optionally hands off to
 * an expansion-file download, and then finishes itself. onCreate records the launch extras and app
 * version, derives static screen-scaling values from the display and the declared orientation, and
 * builds the terms view only when auth is needed and neither the auth flag nor a confirmed state
 * is present; otherwise it starts an AuthTask. Either way the outcome arrives as numeric messages
 * on the handler that EventTracker is given. The handler shows dialogs, toggles view frames or
 * calls callGameActivity. Every place this class finishes goes through finishWithCancel.
 */
package com.rentevo.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.rentevo.circle.CircleManager;
import com.rentevo.circle.auth.AuthTask;
import com.rentevo.circle.banner.AuthTermsView;
import com.rentevo.circle.core.EventTracker;
import com.rentevo.circle.settings.CircleSettings;
import com.rentevo.circle.util.CircleUtils;
import com.rentevo.circle.util.LoadingDialog;
import com.rentevo.lib.download.AdditionalFileManager;

import java.util.Locale;

public class GvDrmActivity extends Activity {

	private String appTag = "examplegames";
	
	/**
	 * Non-null only when onCreate chose to show the terms view, and only until onDestroy. The
	 * handler's view cases and onResume check it, so after destroy they do nothing.
	 */
	AuthTermsView contentView;
	/**
	 * Created together with contentView, so the loading show and hide messages do nothing when no
	 * terms view is shown.
	 */
	LoadingDialog loadingDialog;
	private String versionName;
	/**
	 * Static, so the last onCreate's values are what toScreenPixels uses. 400x800 and rotation 0
	 * are only the values before any onCreate sets them.
	 */
	private static int rotation, baseWidth = 400, baseHeight = 800;
	private static float scale;
	private boolean started;

	/**
	 * Created while the activity is constructed, so it runs on that thread's looper. The log text
	 * in each case names the event.
	 */
	private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch(msg.what) {
                case 18:
                    CircleUtils.log("MSG_CALL_ACTIVITY");
                    callGameActivity();
                    break;

                case 11:
                case 12:
                	CircleUtils.log("+-------------------------------");
                    CircleUtils.log("|DRM\tMSG_AUTH_EXECPTION_PASS\t " + msg.obj);
                    CircleUtils.log("+-------------------------------");
                	// Case 12 with FLAG_AUTH already set goes straight on. Case 11, or case 12
                	// without the flag, first shows msg.obj as a warning and goes on only when OK
                	// is tapped, so msg.obj must be a String here.
                	if(CircleSettings.isSet(CircleSettings.FLAG_AUTH)&& msg.what==12){
                		callGameActivity();
                		
                	}else{
	                    AlertDialog dialog = new AlertDialog.Builder(GvDrmActivity.this)
	                    .setTitle("경고")
	                    .setMessage((String) msg.obj)
	                    .setPositiveButton("OK", new DialogInterface.OnClickListener()                    {
	                        public void onClick(DialogInterface dialog, int whichButton) {
	                        	callGameActivity();
	                        }
	                    }).create();
	                    dialog.show();
                	}
                    break;
                    
                case 10:
                	CircleUtils.log("+-------------------------------");
	             	CircleUtils.log("|\tMSG_AUTH_EXECPTION_BLOCK\tAlertDialog " + msg.arg1);
	             	CircleUtils.log("+-------------------------------");
	             	// The blocked state is recorded before the dialog appears, not when OK is
	             	// tapped. The dialog cannot be cancelled, so OK, which finishes with the
	             	// cancel result, is the only way out.
	             	CircleSettings.setAuthState(GvDrmActivity.this,CircleSettings.AUTH_BLOCKED);
                    AlertDialog dialog = new AlertDialog.Builder(GvDrmActivity.this).setTitle("경고").setMessage((String) msg.obj)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener()                    {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	finishWithCancel();
                        }
                    }).create();
                    dialog.setCancelable(false);
                    	dialog.show();
                    break;
                    
                case 6:
                	if (loadingDialog != null) {
                		CircleUtils.log("MSG_LOADING_SHOW");
						// Any exception from showing or cancelling the dialog is caught and
						// ignored, so the flow keeps running without it.
						try {
							loadingDialog.setCancelable(true);
							loadingDialog.show();
						} catch (Exception e) {
						}
					}
                	break;
                case 7:
                	if (loadingDialog != null) {
                		CircleUtils.log("MSG_LOADING_HIDE");
						try {
							loadingDialog.cancel();
						} catch (Exception e) {
						}
					}
                	break;
                case 17: // SSL error
                	AlertDialog sslDialog = new AlertDialog.Builder(GvDrmActivity.this).setTitle("SSL Error").setMessage("SSL 보안 이슈로 종료 후 재 시작해 주셔야 합니다.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener()                    {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	finishWithCancel();
                        }
                    }).create();
                    // Not cancellable, so the activity can only leave through OK and
                    // finishWithCancel.
                    sslDialog.setCancelable(false);
                    sslDialog.show();
                	break;
                case 13:
                	CircleUtils.log("MSG_AUTH_HIDE_TERMS_FRAME");
                	if (contentView != null) {
						contentView.findViewById(AuthTermsView.drmLayoutId).setVisibility(View.INVISIBLE);
					}
                	break;

                case 14:
                	CircleUtils.log("MSG_AUTH_SHOW_SMS_FRAME");
                	if (contentView != null) {
						contentView.findViewById(AuthTermsView.smsLayoutId).setVisibility(View.VISIBLE);
						TextView cnsTV = (TextView) contentView.findViewById(AuthTermsView.messageId);
						
						// Subtype 3 gets a shorter prompt; every other subtype gets the longer
						// text.
						if (CircleSettings.getSubType() == 3) {						
							cnsTV.setText("각종 혜택이 담긴 푸시 및 SMS 알림 동의를 하시겠습니까?");
						}else{
							cnsTV.setText("예제게임즈의 각종 혜택이 담긴 푸시 및 SMS 알림 동의를 하시겠습니까?");
						}
						
						// Setting the view's own layout params back on it makes it lay out again
						// for the new text.
						cnsTV.setLayoutParams(cnsTV.getLayoutParams());
					}
                	break;
                case 15:
                	CircleUtils.log("MSG_AUTH_HIDE_SMS_FRAME");
                	if (contentView != null) {
						contentView.findViewById(AuthTermsView.smsLayoutId).setVisibility(View.INVISIBLE);
					}
				
                	break;
                default:
            }
        }
    };
    
    /** Scales a value of the reference layout to screen pixels. */
    public static int toScreenPixels(float value) {
    	// Example: a landscape 1280x800 screen gives baseWidth 1280 and scale 800, so 100 maps to
    	// 1280*100/800 = 160. A portrait 1080x1920 screen gives baseWidth 1080 and scale 480, so
    	// 100 maps to 225.
    	return (int)(baseWidth * value / scale);
    }
	final void finishWithCancel() {
		// Back, blocking, SSL errors and normal completion through releaseAndFinish all set this
		// same code, so the result code alone does not tell them apart.
		setResult( 44449 );
		finish();
	}
    
    /**
     * Hides the terms view first. With authRequired, which is public and false unless a caller
     * sets it, the finish waits delayMillis on the calling thread's looper; otherwise it happens
     * at once.
     */
    private void proceedToGame() {
		if (contentView != null)
			contentView.setVisibility(View.INVISIBLE);
		if (authRequired)
			scheduleFinish();
		else
			releaseAndFinish();
	}
    final void releaseAndFinish() {
    	// CircleManager is told auth has finished before the activity finishes.
    	CircleManager.getInstance().onAuthFinished();
    	finishWithCancel();
    }
    
    /**
     * Read each time scheduleFinish posts, so changing it affects only later finishes.
     */
    public int delayMillis = 800;
    private void scheduleFinish() {
    	Handler handler = new Handler();
    	handler.postDelayed(new Runnable() {
    		public void run() {
    			releaseAndFinish();
    		}
    	}, delayMillis);
    }

    
    public boolean authRequired = false;
    /**
     * 통신사 인증 필요한지 확인한다. 
     * 조건1 MCC가 450 일때 인증 대상
     * 조건2 MCC가 안 잡힐 경우(0) Default 나라가 한국이면 (Locale.KOREA, Locale.KOREAN) 인증 대상
     */
    public boolean needsAuth2() {
    	CircleUtils.log("+--------------------------");
		CircleUtils.log("|needsAuth()");
		CircleUtils.log("|getNetworkMcc = " + CircleUtils.getNetworkMcc(this));
		CircleUtils.log("|Locale.getDefault() = " + Locale.getDefault());
		CircleUtils.log("+--------------------------");
    	// The locale fallback applies only when the MCC is exactly "0". Locale.equals is exact:
    	// ko_KR matches KOREA and plain ko matches KOREAN, but en_KR or a locale with a variant
    	// matches neither.
    	return CircleUtils.getNetworkMcc(this).equals("450") ||
    			(CircleUtils.getNetworkMcc(this).equals("0") && (Locale.getDefault().equals(Locale.KOREA) || Locale.getDefault().equals(Locale.KOREAN)));
    }
    
    public void callGameActivity() {
    	CircleUtils.log("+--------------------------");
		CircleUtils.log("|callGameActivitIntent()");
		CircleUtils.log("+--------------------------");
		
		// A URL of 10 characters or fewer counts as none. When startDownload returns false, it has
		// already launched the download screen and this method stops there. Only a complete file
		// already on disk lets it proceed.
		if (CircleSettings.getDownloadUrl() !=null &&  CircleSettings.getDownloadUrl().length() > 10) {	
				if (AdditionalFileManager.getInstance().startDownload(GvDrmActivity.this, CircleSettings.getDownloadUrl(),CircleSettings.getDownloadFileName(), CircleSettings.getDownloadFileSize())) {
					proceedToGame();
				}
		} else {
			proceedToGame();
		}
    }

    
    @Override
    protected void onActivityResult(int req, int res, Intent intent) {
    	// Only logs, so the result of the download screen started by AdditionalFileManager is not
    	// acted on here.
    	super.onActivityResult(req, res, intent);
    	CircleUtils.log("+---- GvDrmActivity On Activity Result ------");
    	CircleUtils.log("| requestCode : " + req);
    	CircleUtils.log("| resultCode : " + res);
    	CircleUtils.log("+-----------------------------------------");
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must come before any setContentView, which is why it precedes the view setup below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        CircleUtils.log("+--------------------");
        CircleUtils.log("| GvDrmActivity onCreate");
        CircleUtils.log("+--------------------");
		
        started = false;
    	try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Used when the package lookup fails, so CircleSettings always receives a version
			// string.
			versionName = "1.0.0";
		}
    	
    	CircleSettings.setAppVersion(versionName);
    	
    	Bundle e = getIntent().getExtras();
		if ( e != null ) {
			System.out.println("+--------------------");
			System.out.println("| GvDrmActivity addressId => " + e.getString("addressId"));
			System.out.println("+--------------------");
			
			// This addressId may be replaced just below by one taken from callback.
			CircleSettings.setAddressId(e.getString("addressId"));
			CircleSettings.setEventId(e.getString("eventId"));
			String callback = e.getString("callback");
			CircleSettings.setCallback(callback);

			if(callback != null && callback.contains("addressId")){
				// Skips the nine letters of "addressId" plus one separator character and keeps the
				// rest of the string. For example, "x?addressId=42" gives indexOf 2, start 12 and
				// addressId "42". Anything after the value, such as further parameters, is kept
				// too.
				int start = callback.indexOf("addressId") + 10;
				String addressId = callback.substring(start,callback.length());
				CircleSettings.setAddressId(addressId);    		
			}
    		
					
		}else{
			CircleSettings.setAddressId((String)null);
			CircleSettings.setEventId((String)null);
			CircleSettings.setCallback((String)null);
		}



        DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		try {
			ComponentName cn = new ComponentName(this.getPackageName(), this.getClass().getName());
			ActivityInfo ai = getPackageManager().getActivityInfo(cn, PackageManager.GET_META_DATA);
			CircleUtils.log("+------------------------------");
	         CircleUtils.log("| GvDrmActivity.screenOrientation = " + ai.screenOrientation);
	         CircleUtils.log("+------------------------------");
			
	         // 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, so rotation 2 marks portrait and 1
	         // everything else. If the lookup throws, rotation keeps its earlier static value,
	         // which is 0 on the first run and takes the portrait branch below.
	         if (ai.screenOrientation == 1) 
	        	 rotation=2;
	         else
	        	 rotation=1;
				
		} catch (PackageManager.NameNotFoundException e1) {
			CircleUtils.log("+------------------------------");
	         CircleUtils.log("| GvDrmActivity  NameNotFoundException");
	         CircleUtils.log("+------------------------------");
			e1.printStackTrace();
		}
		
		CircleUtils.log("+--------------------");
		CircleUtils.log("| GvDrmActivity rotation " + rotation);
		CircleUtils.log("| GvDrmActivity metrics.widthPixels " + dm.widthPixels);
		CircleUtils.log("| GvDrmActivity metrics.heightPixels " + dm.heightPixels);
		CircleUtils.log("+--------------------");			
		
		// Landscape branch: baseWidth is the longer side. Scale is 800 up to a ratio of 1.666,
		// then 480*ratio; for example, 1280x800 has ratio 1.6 and scale 800.
		if (rotation == 1 || rotation == 3)
        {
			if ( dm.widthPixels > dm.heightPixels )
			{
				baseWidth = dm.widthPixels;
				baseHeight = dm.heightPixels;
			}
			else
			{
				baseWidth = dm.heightPixels;
				baseHeight = dm.widthPixels;
			}
			float ratio = (float)baseWidth / baseHeight;
			
			if ( ratio > 1.666f)
				scale = 480.0f * ratio;
			else
				scale = 800.0f;
        }
		else
		{
			// Portrait branch: baseWidth is the shorter side. Scale is 480 from a ratio of 1.666
			// up, else 800/ratio; for example, 1080x1920 has ratio about 1.78 and scale 480.
			if ( dm.widthPixels < dm.heightPixels )
			{
				baseWidth = dm.widthPixels;
				baseHeight = dm.heightPixels;
			}
			else
			{
				baseWidth = dm.heightPixels;
				baseHeight = dm.widthPixels;
			}
			float ratio = (float)baseHeight / baseWidth;
			
			if ( ratio < 1.666f)
				scale = 800.0f / ratio;
			else
				scale = 480.0f;
		}
        
		// The terms view is built only when all three conditions hold. A set FLAG_AUTH or a
		// confirmed stored state skips it even on a device that needs auth.
		if (needsAuth2() && 
				!CircleSettings.isSet(CircleSettings.FLAG_AUTH) &&
				CircleSettings.getAuthState(this) != CircleSettings.AUTH_CONFIRMED ){
			
			contentView = new AuthTermsView(this,rotation);
			loadingDialog = new LoadingDialog(GvDrmActivity.this);
			
		}

		if (contentView!=null)
			setContentView(contentView);


        // Registered before AuthTask starts, so its events already have a receiver.
        EventTracker.getInstance().setHandler(handler);

        // With no terms page to show here, the terms server decides on the consent that it keeps
        // for this device; its answer comes back as the events above.
        if (contentView == null) {
        	AuthTask task = new AuthTask();
        	task.setContext(this);
        	task.execute("0");
        }
    }
    
    @Override
	protected void onDestroy() {
    	super.onDestroy();
    	CircleUtils.log("+------------------------------");
         CircleUtils.log("| GvDrmActivity  onDestroy()");
         CircleUtils.log("+------------------------------");
        if (contentView != null) {
        	// After this, contentView is null, so any message that arrives later skips all view
        	// work.
        	contentView.removeAllViews();
        	contentView.clearVersionLabel();
        }
        contentView = null;
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: // Back button
				// Back never reaches super; it ends the activity with the same result as every
				// other exit.
				finishWithCancel();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    
    @Override
	protected void onResume() {
    	super.onResume();

         CircleUtils.log("+------------------------------");
         CircleUtils.log("| GvDrmActivity  onResume");
         CircleUtils.log("+------------------------------");
         
        // Runs on every resume, not only the first.
        if (contentView != null)
        	contentView.loadWithVersion(this);


	}
}
