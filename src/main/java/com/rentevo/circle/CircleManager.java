/*
 * Singleton that connects a host Android activity to the Circle services and drives the whole
 * startup sequence. The host calls initialize (or initFromConfigFile) once: it measures the
 * screen, copies the JSON config into CircleSettings, then runs an authorization check that either
 * launches an external activity or goes straight to onAuthFinished. onAuthFinished starts the
 * remaining services: launch report, news banners, push registration, receivers and the overlay
 * view. After that the host forwards its lifecycle callbacks and onActivityResult here. Game
 * events from EventTracker reach the listener through the private handler.
 */
package com.rentevo.circle;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.rentevo.circle.banner.RootLayout;
import com.rentevo.circle.banner.ViewManager;
import com.rentevo.circle.gcm.GcmRegistrationListener;
import com.rentevo.circle.gcm.GcmRegistry;
import com.rentevo.circle.news.BannerManager;
import com.rentevo.circle.news.NewsConfig;
import com.rentevo.circle.core.CircleConfig;
import com.rentevo.circle.core.EventTracker;
import com.rentevo.circle.settings.CircleSettings;
import com.rentevo.circle.settings.LaunchReportTask;
import com.rentevo.circle.settings.StartupTask;
import com.rentevo.circle.update.RootChecker;
import com.rentevo.circle.update.UpdateChecker;
import com.rentevo.circle.util.CircleUtils;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleManager
{	
	private static CircleManager instance;
	
	/**
	 * Creates the instance lazily on the first call and returns that same object on every later
	 * call, so newsBannerIds and other fields outlive a second initialize call on a new activity.
	 */
	public static CircleManager getInstance()
	{
		if( instance == null )
		{
			instance = new CircleManager();
		}
		return instance;
	}
		
	/**
	 * started turns true only at the end of onAuthFinished, so onStop stops the news service only
	 * after initNews has run; authChecking is set by the first onResume and blocks later resume
	 * checks while it is true.
	 */
	public boolean started, authChecking;
	
	/**
	 * Defaults until computeScreenScale overwrites them with the display size in pixels, longer
	 * side first in landscape and shorter side first otherwise.
	 */
	public float baseWidth = 400, baseHeight = 800;
	
	private boolean initialResumeDone, authDisabled = false;
	
	Activity activity;
	
	private BroadcastReceiver airplaneModeReceiver;
	
	private int orientation;
	private JsonParams config; 
	private HashMap newsBannerIds;
	/**
	 * Reference width computed by computeScreenScale; scaleToScreen divides by it.
	 */
	private float scale;
	private boolean paused;
	
	GcmRegistrationListener pushCallback;
	CircleGameListener listener;
	
	/**
	 * Turns EventTracker message codes into listener callbacks on the thread that created this
	 * handler; arg1 carries the value for complete, level up and item events, and the other codes
	 * go to CircleHandler.
	 */
	private final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == EventTracker.START) 
			{
				listener.onCircleGameStart();
			} 
			else if (msg.what == EventTracker.PAUSE) 
			{
				listener.onCircleGamePause();
			} 
			else if (msg.what == EventTracker.RESUME) 
			{
				listener.onCircleGameResume();
			} 
			else if (msg.what == EventTracker.COMPLETE) 
			{
				listener.onCircleGameComplete(msg.arg1);
			} 
			else if (msg.what == EventTracker.LEVELUP) 
			{
				listener.onCircleGameLevelUp(msg.arg1);
			} 
			else if (msg.what == EventTracker.ITEM) 
			{
				listener.onCircleGameItemUse(msg.arg1);
			}
			else
			{
				// warnings (10-12), GCM registered (60), news click (70)
				events.handleMessage(msg);
			}
		}
	};
	/**
	 * Declared after handler but used only inside handleMessage, so it is assigned before any
	 * message can be delivered.
	 */
	private final CircleHandler events = new CircleHandler(this);
	
	UserPresentReceiver userPresentReceiver;
	
	/**
	 * Copies the launch intent's addressId, eventId and callback extras into CircleSettings, or
	 * clears all three when the intent has no extras, so values from an earlier launch don't
	 * linger.
	 */
	private void checkIntent()
	{
		Bundle bundle = activity.getIntent().getExtras();
		if( bundle != null )
		{
			CircleSettings.setAddressId(( String )bundle.getString("addressId"));
			CircleSettings.setEventId(( String )bundle.getString("eventId"));
			String uri = (String) bundle.getString("callback");
			CircleSettings.setCallback(uri);
			if( uri != null && uri.contains("addressId") )
			{
				int start = uri.indexOf("addressId");
				CircleSettings.setAddressId(uri.substring(start+10, uri.length()));
			}	
			CircleUtils.log("+--------------------");
			CircleUtils.log("| checkIntent addressId => " + bundle.getString("addressId"));
			CircleUtils.log("| checkIntent eventId => " + bundle.getString("eventId"));
			CircleUtils.log("| checkIntent callback => " + bundle.getString("callback"));
			CircleUtils.log("+--------------------");
		}
		else
		{
			CircleUtils.log("+--------------------");
			CircleUtils.log("| checkIntent Bundle is null");
			CircleUtils.log("+--------------------");
			CircleSettings.setAddressId( (String)null );
			CircleSettings.setEventId( (String)null );
			CircleSettings.setCallback( (String)null );
		}
	}
	
	/**
	 * Must run before confirmAuth, which reads the disabled-option mask and other settings written
	 * here; commit at the end persists them together.
	 */
	private void loadConfig()
	{
		CircleSettings.setCooperationCode((byte)config.getInt("iCooperationCode"));
		CircleSettings.setMembershipCode(config.getInt("iMembershipCode"));
		CircleSettings.setComponentName(config.getString("sComponentName"));
		CircleSettings.setGid( config.getInt("iGid") );
		CircleSettings.setCompany( config.getInt("iCompany") );
		CircleSettings.setSaleCode( (byte)config.getInt("iSaleCode") );
		CircleSettings.setFlurryKey( config.getString("sFlurryKey") );
		CircleSettings.setNetEncrypt(config.getBoolean("bIsNetEncrypt"));
		CircleSettings.setDebugMode(false);
		CircleSettings.setTestServer(config.getBoolean("bIsTestServer"));
		CircleSettings.setCihEmbers(config.getString("sCihEmbers")); 
		CircleSettings.setAuthServerType((byte)config.getInt("iAuthServerType")); 
		CircleSettings.setPushServerType(config.getInt("iPushServerType")); 
		CircleSettings.setGcmSenderIds(config.getJsonArray("sGcmSenderId"));
		CircleSettings.setCircleMode((byte)config.getInt("iCircleMode"));
		// The names listed in aDisableOptions become bits by their index in DisableOptions, so
		// ["OPT_ROOTING_CHECK","OPT_CIH_CHECK"] yields 4|16 = 20, and unknown names add nothing.
		CircleSettings.setDisableOptions(DisableOptions.toOptionMask((config.getJsonArray("aDisableOptions"))));
		CircleSettings.setCpiAppKey(config.getString("sCpiAppKey"));
		
		// Fallback reported as the app version when the package lookup fails.
		String version = "1.0.0";
		try 
		{
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			version = info.versionName;
		}
		catch (PackageManager.NameNotFoundException e) 
		{ 
			
		}
		
		CircleSettings.setAppVersion(version);
		CircleSettings.setSktAid(config.getString("sSktAid"));
		CircleSettings.setKtAid(config.getString("sKtAid"));
		CircleSettings.setKtCid(config.getString("sKtCid"));
		CircleSettings.setLguAppId(config.getString("sLguAppId"));
		CircleSettings.setLguArmId(config.getString("sLguArmId"));
		
		String expansionFileName = config.getString("sExpansionFileName");
		long expansionFileSize = config.getLong("lExpansionfileSize"); 
		// The expansion file is set up only when the config names a file with a positive size.
		if(expansionFileName != null && expansionFileSize > 0)
		{
			
			CircleSettings.initExpansionFile(activity, CircleSettings.getExpansionFileVersion(), expansionFileName, expansionFileSize);
		}

		if( !CircleSettings.isOptionDisabled( CircleSettings.OPT_ROOTING_CHECK ) )
		{
			CircleSettings.setRooted( (byte) ( RootChecker.isRooted() ? 1 : 0 ) );
		}
		
		CircleSettings.commit( );
	}
	
	/**
	 * Returns early once onDestroy has cleared the activity. A pending state with flag 1 is
	 * promoted to confirmed, stamped with Unix time in seconds. onAuthFinished runs directly
	 * unless the device counts as Korean, GV auth isn't disabled, and the state is still
	 * unconfirmed. In that case only the external activity is started here, and its result arrives
	 * through onActivityResult with request code 44448.
	 */
	public void confirmAuth()
	{
		if(activity == null)
			return;

		// 인증 대기 상태이고 플래그가 1 이면 인증 완료 상태와 시각을 저장
	    if( CircleSettings.getAuthState( activity ) == CircleSettings.AUTH_PENDING 
	    		&& CircleSettings.getAuthFlag( activity ) == 1 )
	    {
	        CircleSettings.setAuthState( activity, CircleSettings.AUTH_CONFIRMED );
	        CircleSettings.setAuthTime(activity, System.currentTimeMillis() / 1000l );
	    }
		
		CircleUtils.log("+------------------------------");
		CircleUtils.log("| Auth Confirm State = " + CircleSettings.getAuthState(activity));
		CircleUtils.log("+------------------------------");
		
		if(isKoreaRegion() && !CircleSettings.isOptionDisabled(CircleSettings.OPT_GV_AUTH))
		{
			if( CircleSettings.getAuthState( activity ) != CircleSettings.AUTH_CONFIRMED )
			{
				CircleUtils.log("+------------------------------");
				CircleUtils.log("| Call Start GvDrmActivity !!");
				CircleUtils.log("+------------------------------");
				 
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setClassName(activity, "com.rentevo.lib.GvDrmActivity");
				activity.startActivityForResult(intent, 44448 );
			}
			else
			{
				CircleUtils.log("+------------------------------");
				CircleUtils.log("| Auth State Confirmed !!");
				CircleUtils.log("+------------------------------");

				onAuthFinished();
			}
		}
		else
		{
			CircleUtils.log("+------------------------------");
			CircleUtils.log("| Not need to display or Auth disabled");
			CircleUtils.log("+------------------------------");
			
			onAuthFinished();
		}
	}
	
	/**
	 * True for MCC "450", or for MCC "0" with a default locale of ko_KR or plain ko; for example,
	 * "0" under en_US gives false. authDisabled overrides both to false.
	 */
	private boolean isKoreaRegion()
	{
		if(authDisabled)
			return false;
		// MCC 가 450 이거나, 값이 0 이고 한국 로케일인 경우
		if( CircleUtils.getMcc(activity).equals("450") )
		{
			return true;
		}
		else if( CircleUtils.getMcc(activity).equals("0") )
		{
			if( Locale.getDefault().equals(Locale.KOREA) || Locale.getDefault().equals(Locale.KOREAN) )
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * isGooglePlayServicesAvailable returns 0 on success; any other code makes this return false,
	 * so registerGcm skips push registration.
	 */
	private boolean checkGooglePlayServices()
	{
		int output = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		
		boolean isSupportedService = true;
		
		if (output != 0)
		{
			
			if ( GooglePlayServicesUtil.isUserRecoverableError(output) )
			{
				// When the Amazon messaging class is present, no error dialog is shown and the
				// code only logs.
				if( CircleUtils.isClassAvailable("com.amazon.device.messaging.ADM") ) // AMAZON_DEVICE
				{
					CircleUtils.log("!!! This device is com.amazon.device!!!");
				}
				else
				{
					GooglePlayServicesUtil.getErrorDialog(output, activity, 9000).show();
				}
			} 
			else 
			{
				CircleUtils.log("!!! This device is not supported GooglePlayServices. !!!");
			}
			isSupportedService = false;
		}
		
		return isSupportedService;
	}
    
	/**
	 * Maps a size designed for the reference layout to pixels; on a 1280x720 landscape screen
	 * scale is 853.3, so scaleToScreen(100) = 1280*100/853.3 = 150.
	 */
	public int scaleToScreen(float n)
	{
		float r = baseWidth*n/scale;
		return (int) r;
	}
	
	/**
	 * 해당 엑티비티의 onActivityResult 오버라이드 아래 추가하세요.
	 * @param requestCode 요청 코드
	 * @param resultCode 결과 코드
	 * @param data 결과 데이터
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{		
		CircleUtils.log("+------------------------------");
		CircleUtils.log("|CircleManager activityResult "+requestCode+":"+resultCode);
		CircleUtils.log("+------------------------------");  
		

		// A result of 44449 for the auth request closes the host activity, but only while
		// authorization is still unconfirmed.
		if ( (requestCode == 44448) && (resultCode == 44449) && (CircleSettings.getAuthState( activity ) != CircleSettings.AUTH_CONFIRMED ) )
    	{
			CircleUtils.log("+------------------------------");
			CircleUtils.log("|CircleManager activityResult Kill Process "+Process.myPid());
			CircleUtils.log("+------------------------------");
			activity.finish();
    	}           	
    	if ( (requestCode == 22229) && (resultCode == 11119) ) 
    	{
    		activity.finish();
    	}
	}
	
	/**
	 * 다음과 같은 초기화를 수행합니다. <br> 
	 * - 컨텐츠뷰 사이즈 계산
	 * - 설정 값 읽어오기
	 * - 인증 확인 후 나머지 초기화 진행
	 * @param activity 등록할 Activity
	 * @param config Circle 설정
	 * @param listener 게임 이벤트 리스너
	 */
	public void initialize(Activity activity, JsonParams config, CircleGameListener listener)
	{
		// Fields are replaced on every call, while newsBannerIds is created only once and reused.
		this.activity = activity;
		this.listener = listener;
		this.config = config;
		this.started = false;
		this.initialResumeDone = false;
			
		if(newsBannerIds == null)
		{
			newsBannerIds = new HashMap();
		}
		
		// The screen is measured before the view manager attaches, so orientation and the base
		// sizes are set before the banner parameters are built.
		computeScreenScale();
		ViewManager.getInstance().attach(this.activity);
		
		loadConfig();

		confirmAuth();
	}
	
	/**
	 * Reads circleConfig.conf from assets and decodes it with the platform default charset before
	 * handing it to initialize.
	 */
	public void initFromConfigFile(Activity activity, CircleGameListener listener)
	{
		byte[] raw = CircleUtils.readAsset(activity, "circleConfig.conf");
		String s = new String(raw);
		initialize(activity, new JsonParams(s), listener);
	}
	
	public void setPushCallback(GcmRegistrationListener pushCallback)
	{
		this.pushCallback = pushCallback;
	}
	
	/**
	 * 해당 지정한 이름의 광고 배너를 표시합니다.
	 * @param alias 광고 배너의 이름
	 */
	public void showNewsBanner(String alias)
	{
		// The alias must match an alias from aNewsBannerInfo; the map translates it to the
		// addressId that NewsConfig keys banners by.
		if( newsBannerIds != null )
		{
			CircleUtils.log("|showCircleNewsBanner "+alias);
			NewsConfig.showBanner(( Integer )newsBannerIds.get(alias) );
		}
	}
	
	public void showToast(String message, int duration)
	{
		 Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
         toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
         toast.show();
	}
	
	/**
	 * Adds the view manager's root layout as an extra content view on top of the existing layout,
	 * skipped when a view with the given ID is already found.
	 */
	public void addCircleView()
	{
	    CircleUtils.log("+--------------------");
	    CircleUtils.log("| Add CircleView To ContentView");
	    CircleUtils.log("+--------------------");
	    final int ID = 55555555;
	    
    	View view = activity.findViewById(ID);
    	if(view == null)
        {
        	ViewManager manager = ViewManager.getInstance();
        	RootLayout root = manager.getRootLayout();
        	ViewGroup.LayoutParams params = root.getLayoutParams();
        	
        	activity.addContentView(root, params);
        } 
    }
	
	/**
	 * 지정한 이름의 광고 배너를 숨깁니다. 
	 * @param alias 광고 배너의 이름
	 */
	public void hideNewsBanner(String alias)
	{
		if( newsBannerIds != null )
		{
			CircleUtils.log("|hideCircleNewsBanner "+alias);
			NewsConfig.hideBanner(( Integer )newsBannerIds.get(alias));
		}
	}
	
	/**
	 * 현재 노출되고 있는 지정한 이름의 광고 배너인지 확인합니다.
	 * 
	 * @param alias 광고 배너의 이름
	 */
	public boolean isNewsBannerShown(String alias)
	{
		// Returns false before the map exists; otherwise NewsConfig answers for the alias's
		// addressId.
		return ( newsBannerIds != null ) ? NewsConfig.isBannerShown(( Integer )newsBannerIds.get(alias)) : false;
	}
	
	/**
	 * 현재 등록된 Activity 를 반환합니다.
	 * @return 등록된 Activity
	 */
	public Activity getActivity()
	{
		return this.activity;
	}
	
	public void onStart()
	{
		CircleUtils.log("+------------------------------");
		CircleUtils.log("|CircleManager start ");
		CircleUtils.log("+------------------------------");
		
		paused = false;
	}
	
	public void onResume()
	{
		CircleUtils.log("+------------------------------");
		CircleUtils.log("|CircleManager resume ");
		CircleUtils.log("+------------------------------");
		
		paused = false;

		// Unless disabled, the first resume after initialize runs the "ics" update check. Later
		// resumes run the "jellybeen" check, but only while authChecking is false.
		if( !CircleSettings.isOptionDisabled( CircleSettings.OPT_CIH_CHECK ) )
		{
			if( !initialResumeDone )
			{
				authChecking = true;
				runIcsCheck();
				initialResumeDone = true;
			}
			else if( !authChecking )
			{
				runJellybeenCheck();
			}
		}
		
		// While the lock screen restricts input, the listener is not told about the resume here; a
		// receiver for ACTION_USER_PRESENT is registered instead.
		KeyguardManager km = (KeyguardManager)activity.getSystemService(Context.KEYGUARD_SERVICE);
		if(km.inKeyguardRestrictedInputMode())
		{
			IntentFilter filter1 = new IntentFilter();		    
			filter1.addAction(Intent.ACTION_USER_PRESENT);
			userPresentReceiver = new UserPresentReceiver(this);
			activity.registerReceiver(userPresentReceiver, filter1);
		}
		else
		{
			listener.onCircleGameResume();
		}
	}
	
	public void onPause()
	{
		CircleUtils.log("+------------------------------");
		CircleUtils.log("|CircleManager pause ");
		CircleUtils.log("+------------------------------");
		
		paused = true;
	}
	
	public void onStop()
	{
		CircleUtils.log("+------------------------------");
		CircleUtils.log("|CircleManager stop ");
		CircleUtils.log("+------------------------------");
		
		if(started)
		{
			NewsConfig.stop();
		}
		
	}
	
	public void onDestroy()
	{
		CircleUtils.log("+------------------------------");
		CircleUtils.log("|CircleManager destroy ");
		CircleUtils.log("+------------------------------");
		
		// The activity reference is dropped last, after the airplane receiver is unregistered
		// through it; later calls that check for a null activity, such as confirmAuth, then return
		// early.
		ViewManager.getInstance().release();
		if( airplaneModeReceiver != null )
		{
			activity.unregisterReceiver(airplaneModeReceiver);
		}
		airplaneModeReceiver = null;
		activity = null;
	}
	
	public void killProcess()
	{
        CircleUtils.log("+------------------------------");
        CircleUtils.log("|CircleManager killProcess ");
        CircleUtils.log("+------------------------------");
        
		Process.killProcess(Process.myPid());
	}
	
	public void runJellybeenCheck()
	{
		new UpdateChecker(activity).execute("jellybeen");
	}	
	
	/**
	 * 인증 절차가 끝난 뒤 호출되어 나머지 Circle 초기화를 수행한다.
	 */
	public void onAuthFinished()
	{
		CircleUtils.log("+------------------------------");
		CircleUtils.log("| Auth Finished");
		CircleUtils.log("+------------------------------");
		
		if(CircleSettings.isTestServer())
			showToast("!!Circle TEST SERVER Warning!!\n Connecting TEST SERVER!!", Toast.LENGTH_LONG);
	    
		EventTracker.getInstance().setHandler(handler);
		
		reportLaunch();
		initNews();
		
		registerGcm();
		
		registerAirplaneReceiver();
		
		new StartupTask().execute(activity);
		
		checkIntent();
		started = true;
		
		addCircleView();
		
		listener.onCircleGameStart();

	}
	
	/**
	 * Runs only when push isn't disabled in the options, is enabled in CircleConfig, and Play
	 * Services are usable. An empty stored registration ID triggers background registration with
	 * the configured sender ID. An existing ID is re-sent only if it isn't marked as registered on
	 * the server.
	 */
	public void registerGcm()
	{
		if(	!CircleSettings.isOptionDisabled( CircleSettings.OPT_SERVER_PUSH_MESSAGE ) 
			&& CircleConfig.getInstance().isPushEnabled( activity ) )
		{
			Context context = activity.getApplicationContext();
			if( checkGooglePlayServices() )
			{
				String regId = GcmRegistry.getRegistrationId(context);
				if(regId.isEmpty())
				{
					GcmRegistry.registerInBackground(context, new String[]{CircleSettings.getGcmSenderId()});
				}
				else
				{
					if(!GcmRegistry.isRegisteredOnServer(context))
					   GcmRegistry.sendToServerInBackground(context, regId);
				}
			}
		}
	}
	
	/**
	 * 아직 보고되지 않은 경우에만 첫 실행 정보를 보고합니다.
	 */
	public void reportLaunch()
	{
		// The persisted launch-reported flag ensures the report task runs only until a launch has
		// been recorded.
		if(!CircleSettings.isLaunchReported(activity))
		{
			LaunchReportTask reporter = new LaunchReportTask();
			reporter.setActivity(activity);
			reporter.execute("2");
		}
	}
	
	/**
	 * 광고 배너를 이용하기 위한 값들을 초기화 합니다.
	 */
	public void initNews()
	{
		CircleUtils.log("=====================================");
		CircleUtils.log("|Initialize News Data !!! ");
		CircleUtils.log("=====================================");
		// Resets NewsConfig and BannerManager under the manager's lock, then clears the alias map,
		// so a second initialize call does not keep stale banners.
		synchronized( this )
		{
			NewsConfig.reset();
			BannerManager.getInstance().reset();
		}
		
		if( newsBannerIds != null )
			newsBannerIds.clear();
	
		try
		{
			// aNewsBannerInfo is a JSON array string whose entries each carry alias, addressId,
			// type and position. A malformed entry ends the loop, but the banners added before it
			// stay registered.
			JSONArray bannerInfo = new JSONArray(config.getString("aNewsBannerInfo"));
			for(int i= 0; i< bannerInfo.length(); i++)
			{
				JSONObject newsInfo = bannerInfo.getJSONObject(i);
				
				if( newsBannerIds != null )
					newsBannerIds.put(newsInfo.getString("alias"), newsInfo.getInt("addressId"));
				NewsConfig.addBanner(activity, newsInfo.getInt("addressId") ,newsInfo.getInt("type"), newsInfo.getInt("position"));
			}
		}
		catch( JSONException e )
		{
			e.printStackTrace();
		}		
		
		String newsAppKey = config.getString("sNewsAppKey");
		// Initializes the news service with the app version from loadConfig and the
		// orientation/size string from getNewsParams.
		NewsConfig.initialize(activity, newsAppKey, CircleSettings.getAppVersion(), "1", getNewsParams());
	}
	
	/**
	 * The receiver is kept in a field so that onDestroy can unregister it from the same activity.
	 */
	public void registerAirplaneReceiver()
	{
		IntentFilter airplaneModeFilter = new IntentFilter("android.intent.action.AIRPLANE_MODE");
		airplaneModeReceiver = new BroadcastReceiver() 
		{
			@Override
		    public void onReceive(Context context, Intent intent) 
		    {
		    }       
		        
		};
		
		activity.registerReceiver(airplaneModeReceiver, airplaneModeFilter);
	}
	
	
	public void runIcsCheck()
	{
		new UpdateChecker(activity).execute("ics");
	}
	
	/**
	 *  액티비티 상에서 현재 스크린에 대한 사이즈를 계산하여 뉴스배너나 프로모션을 규격에 맞게 표시되도록 보정한다.
	 */
	public void computeScreenScale()
	{
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		try 
		{
			ComponentName comp = new ComponentName(activity.getPackageName(), activity.getClass().getName());
			ActivityInfo info = activity.getPackageManager().getActivityInfo(comp, PackageManager.GET_META_DATA);
			if(info.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			{
				orientation = 2;
			}
			else
			{
				orientation = 1;
			}
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}

		if( orientation == 1 || orientation == 3 )
		{
			if(dm.widthPixels > dm.heightPixels)
			{
				baseWidth = dm.widthPixels;
				baseHeight = dm.heightPixels;
			}
			else
			{
				baseWidth = dm.heightPixels;
				baseHeight = dm.widthPixels;
			}
			
 			float r = baseWidth/baseHeight;
 			if(r > 1.666f)
			{
				scale = r*480;
			}
			else
			{
				scale = 800;
			}
		}
		else
		{
			if(dm.widthPixels < dm.heightPixels)
			{
				baseWidth = dm.widthPixels;
				baseHeight = dm.heightPixels;
			}
			else
			{
				baseWidth = dm.heightPixels;
				baseHeight = dm.widthPixels;
			}
			

			float r = baseHeight/baseWidth;
			
			if(r < 1.666f)
			{
				scale = 800/r;
			}
			else
			{
				scale = 480;
			}
		}
	}
	
	/**
	 * 광고 배너 초기화시 전달해야되는 파라메터들을 반환합니다.
	 * @return 화면 방향, 가로, 세로 값을 "|" 로 연결한 문자열
	 */
	public String getNewsParams()
	{
		// Joins orientation and the float sizes, so a 1280x720 landscape screen yields
		// "1|1280.0|720.0".
		return new StringBuilder().append(orientation).append("|").append(baseWidth).append("|").append(baseHeight).toString();
	}
	
	public int getOrientation()
	{
		return orientation;
	}
	
	/**
	 * Same as the other checks, but passes "froyo" to UpdateChecker.
	 */
	public void runFroyoCheck()
	{
		new UpdateChecker(activity).execute("froyo");
	}
}
