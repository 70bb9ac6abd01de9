/*
 * Builds a full-screen notice listing the permission groups the app requests that are still
 * denied, with a title and description for each, and can also return the same content as JSON. The
 * listener constructor scans the package's requested permissions through checkPermissionGroup,
 * which fills permissionList with deduplicated group names. resetUI then builds one row per group
 * that has non-empty strings, plus a shared closing block. Strings are fetched by resource name
 * after setLanguage has switched the app context's locale, so setLanguage must run before any
 * lookup. Pressing OK, or finding nothing to show, stores the shown flag and notifies the
 * OnFinishedListener.
 */
package com.daldavel.module.activeuser.checkpermission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavel.module.activeuser.ActiveUser;
import com.daldavel.module.activeuser.ActiveUserProperties;
import com.daldavel.module.manager.ModuleData;
import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own content root: the layout XML is inflated into this view, and the view is then
 * set as the activity's content.
 */
public class CheckPermissionUILayoutV2 extends LinearLayout {

	/**
	 * Shared logger for the whole class; every diagnostic line below goes through it.
	 */
	private static final Logger logger = LoggerGroup.createLogger("ActiveUser");
	
	/**
	 * Holds the application context. All string, dimen and id lookups by name use this context,
	 * and setLanguage changes its resources' locale.
	 */
	private Context context = null;
	/**
	 * The hosting activity. It supplies the window metrics, is the view context for the rows
	 * created in resetUI, and is passed to the permission queries.
	 */
	private Activity activity = null;
    /**
     * Distinct permission-group names such as "android.permission-group.CAMERA", rebuilt by every
     * checkPermissionGroup call. The dummy-flag constructor leaves it null until
     * permissionDataWithJson fills it.
     */
    private ArrayList<String> permissionList;
	
	/**
	 * Language code from the module data, with "en" as the last fallback; setLanguage turns it
	 * into a Locale.
	 */
	private String language;	
	/**
	 * Recomputed on every resetUI from the current configuration. In landscape it switches row
	 * alignment from centered to start or end.
	 */
	private boolean isLandscape = false;

    private LinearLayout rootView;
    private LinearLayout permissionLayoutTop;
    private TextView permissionLayoutTopTitle;
    private LinearLayout permissionLayoutContentView;
    private TextView permissionLayoutButtonOK;
    /**
     * Row containers added to permissionLayoutContentView. They are kept so resetUI can empty them
     * before rebuilding. It stays null unless the listener constructor found something to show.
     */
    private ArrayList<LinearLayout> textViewArr;
    private OnFinishedListener finishedListener;
    /**
     * Pixel size of the default display, captured in resetUI. The shorter-axis choice below reads
     * one of these values.
     */
    private int screenWidth;
    private int screenHeight;
    
    /**
     * 255 * 0.46 = 117.3, truncated to alpha 117 over black. This is the pressed tint of the OK
     * button.
     */
    private final int CLICK_DIM_COLOR = Color.argb((int)(255 * 0.46), 0, 0, 0);
    private final int OK_BUTTON_COLOR = Color.rgb(0, 133, 223);

	/**
	 * Numeric category reported in the JSON output as "permissionCategory". Groups with no
	 * mapping, including the common block, report Other (99999).
	 */
	public enum PermissionCategory {
		Camera(1),
		Contacts(2),
		Location(3),
		Microphone(4),
		Phone(5),
		Photo(6),
		Push(7),
		Storage(8),
        Other(99999);

		public final int id;
		PermissionCategory(int id) { this.id = id; }
        public int getValue() { return id; }
	}

	/**
	 * Passing null selects the listener overload, since null cannot be a boolean. The full scan
	 * and UI build therefore run with no listener, and the properties are loaded a second time
	 * afterwards.
	 */
	public CheckPermissionUILayoutV2(Activity activity) {
		this(activity, null);
		ActiveUserProperties.loadProperties(activity.getApplicationContext());
	}
	
	/**
	 * Sets up language and context only. It skips the permission scan and inflation, so rootView,
	 * textViewArr and permissionList stay null. Use this one when only permissionDataWithJson is
	 * needed.
	 */
	public CheckPermissionUILayoutV2(Activity activity, boolean dummy) {
		super(activity);
		ActiveUserProperties.loadProperties(activity.getApplicationContext());
		this.activity = activity;
		this.context = activity.getApplicationContext();
		// Language priority: game language first, then the module's general language, then "en"
		// when both are empty.
		language = ModuleManager.getDatas(activity).getGameLanguage();
		if (TextUtils.isEmpty(language)) {
			language = ModuleManager.getDatas(activity).getLanguage();
		} 
		if (TextUtils.isEmpty(language)) {
			language = "en";
		}
	}
	
	/**
	 * Main entry: it resolves the language, scans the denied groups, and then either finishes at
	 * once or replaces the activity's content with this view.
	 */
	public CheckPermissionUILayoutV2(Activity activity, OnFinishedListener listener) {
		super(activity);

		ActiveUserProperties.loadProperties(activity.getApplicationContext());
		this.activity = activity;
		this.context = activity.getApplicationContext();
		this.finishedListener = listener;
		language = ModuleManager.getDatas(activity).getGameLanguage();
		if (TextUtils.isEmpty(language)) {
			language = ModuleManager.getDatas(activity).getLanguage();
		} 
		if (TextUtils.isEmpty(language)) {
			language = "en";
		}
		
		// Must run before the size check below, because it creates permissionList.
		checkPermissionGroup(activity);

        // Nothing to show: the flag is stored as shown and the listener fires while the
        // constructor is still running, before the caller holds the new object.
        if (permissionList.size() <= 0) {
            logger.d("need not show permission page (permissionList size is 0)");
            setPermissionCheck(PERMISSION_CHECK_SHOWN);
            finish();
        } else {
            logger.d("need show permission page");

            // Inflating with this as the root attaches the layout's children to this view. The
            // returned rootView is this same LinearLayout.
            rootView = (LinearLayout)LinearLayout.inflate(activity,
                    context.getResources().getIdentifier("checkpermission_layout_v2", "layout", context.getPackageName()),
                    this);
            // Replaces whatever the activity was showing with the notice.
            activity.setContentView(rootView);

            // Created before resetUI so its clearing branch runs on later rebuilds.
            textViewArr = new ArrayList<LinearLayout>();

            resetUI();
		}
	}
	
	/**
	 * Rebuilds the whole screen so the sizes and alignment match the new orientation. This assumes
	 * the listener constructor took its inflating branch, because rootView is dereferenced
	 * directly.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		logger.d("checkPermissionUILayoutV2 " + "onConfigurationChanged");
		
		// Drops the old children first; otherwise the next inflate would append a second copy of
		// the layout to this view.
		rootView.removeAllViews();

		rootView = (LinearLayout)LinearLayout.inflate(activity,
				context.getResources().getIdentifier("checkpermission_layout_v2", "layout", context.getPackageName()),
				this);

		activity.setContentView(rootView);
		
		// resetUI looks up the freshly inflated ids again and regenerates the rows for the
		// unchanged permissionList.
		resetUI();
	}
	
	/**
	 * Only notifies the listener; closing the screen or activity is left to the listener. It is a
	 * no-op when the listener is null.
	 */
	public void finish() {
		logger.d("checkPermissionUILayoutV2 " + "finish called");
		if (finishedListener != null) {
			finishedListener.onFinished();
		}
	}
	
	/**
	 * Property key, plus the two values stored under it in ActiveUserProperties.
	 */
	public static final String PERMISSION_CHECK = "permission_check";
	public static final String PERMISSION_CHECK_NOT_SHOWN = "permission_check_not_shown";
	public static final String PERMISSION_CHECK_SHOWN = "permission_check_shown";
	
	/**
	 * Writes the value and persists it right away. Within this class, both callers pass
	 * PERMISSION_CHECK_SHOWN.
	 */
	public void setPermissionCheck(String value) {
		logger.d("setPermissionCheck : " + value);
		ActiveUserProperties.setProperty(PERMISSION_CHECK, value);
		ActiveUserProperties.storeProperties(context);
	}
	
	/**
	 * Fills permissionList with the group names of the requested permissions that the two unshown
	 * filters report as denied. One permission that fails its lookup is logged and skipped, and
	 * the loop goes on. A failure outside the loop leaves whatever was collected so far.
	 */
	private void checkPermissionGroup(Context context){

		// A fresh list on every call, so permissionDataWithJson's rescan replaces the result of an
		// earlier scan.
		permissionList = new ArrayList<String>();

		try {
			// GET_PERMISSIONS makes requestedPermissions hold the manifest's uses-permission
			// entries. The array may be null when the package requests none.
			PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			String[] permissions = packageInfo.requestedPermissions;

            ModuleData data = ModuleData.getInstance(ActiveUser.getActivity());
            // The manifest list is narrowed twice: first by CheckPermission's request-rationale
            // check, then by the module data's phone-permission rule. A null result means nothing
            // is added.
            String[] deniedPermissionList = data.getDeniedPermissionWithPhonePermissionRule(
                    CheckPermission.getInstance().shouldShowRequestPermissions(activity, permissions));

            if (deniedPermissionList != null) {
                for (String permission : deniedPermissionList) {
                    try {
                        // getPermissionInfo throws for an unknown permission name; the inner catch
                        // turns that into a skipped entry.
                        PermissionInfo permss = activity.getPackageManager().getPermissionInfo(permission, 0);
                        PermissionGroupInfo info = activity.getPackageManager().getPermissionGroupInfo(permss.group, 0);

                        logger.d("[CheckPermissionUILayoutV2] permission name : " + permss.name);
                        logger.d("[CheckPermissionUILayoutV2] permission level : " + permss.protectionLevel);

                        // Above API 28 the group comes from the fixed table in
                        // getOldPermissionGroup, and permissions missing from that table are
                        // dropped. At or below 28 the platform's group info is used.
                        if (Build.VERSION.SDK_INT > 28) {
                            if (getOldPermissionGroup(permss.name) != null) {
                                logger.d("[CheckPermissionUILayoutV2] re-defined group name : " + getOldPermissionGroup(permss.name));
                                permissionList.add(getOldPermissionGroup(permss.name));
                            }
                        } else {
                            if (info == null) {
                                logger.d("[CheckPermissionUILayoutV2] info null.");
                            } else {
                                String name = info.name;

                                logger.d("[CheckPermissionUILayoutV2] permission group name : " + info.name);

                                // Only these nine groups have strings in getContentsStr; group
                                // names outside the list are never shown.
                                if (name.equals("android.permission-group.PHONE")
                                        || name.equals("android.permission-group.STORAGE")
                                        || name.equals("android.permission-group.CONTACTS")
                                        || name.equals("android.permission-group.MICROPHONE")
                                        || name.equals("android.permission-group.LOCATION")
                                        || name.equals("android.permission-group.CAMERA")
                                        || name.equals("android.permission-group.CALENDAR")
                                        || name.equals("android.permission-group.SMS")
                                        || name.equals("android.permission-group.SENSORS")
                                ) {
                                    permissionList.add(name);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Catching per permission keeps one failing lookup from emptying the whole
                        // list.
                        logger.d("[CheckPermissionUILayoutV2] exception " + e.toString());
                    }
                }
            }
		}catch (Exception e) {
			logger.d("[CheckPermissionUILayoutV2] exception2 " + e.toString());
			e.printStackTrace();
		}

		// remove duplicate permission
		HashSet hs = new HashSet(permissionList);
		// The HashSet removes repeats; two SMS permissions, for example, yield a single SMS entry.
		// The list is refilled in the set's iteration order, so row order does not follow the
		// manifest order.
		permissionList.clear();
		permissionList.addAll(hs);

		logger.d("[CheckPermissionUILayoutV2] permissionList : " + permissionList.toString());
	}

    /**
     * Maps a single permission name to the group name used in this class, or returns null when the
     * permission is not listed. For example, READ_CONTACTS and GET_ACCOUNTS both map to the
     * CONTACTS group.
     */
    private String getOldPermissionGroup(String permission) {
        switch (permission) {
            case "android.permission.CAMERA":
                return "android.permission-group.CAMERA";
            case "android.permission.READ_CALENDAR":
            case "android.permission.WRITE_CALENDAR":
                return "android.permission-group.CALENDAR";
            case "android.permission.READ_SMS":
            case "android.permission.RECEIVE_WAP_PUSH":
            case "android.permission.RECEIVE_MMS":
            case "android.permission.RECEIVE_SMS":
            case "android.permission.SEND_SMS":
            case "android.permission.READ_CELL_BROADCASTS":
                return "android.permission-group.SMS";
            case "android.permission.WRITE_EXTERNAL_STORAGE":
            case "android.permission.READ_EXTERNAL_STORAGE":
                return "android.permission-group.STORAGE";
            case "android.permission.CALL_PHONE":
            case "android.permission.READ_PHONE_STATE":
            case "android.permission.READ_PHONE_NUMBERS":
            case "android.permission.ANSWER_PHONE_CALLS":
            case "android.permission.ACCEPT_HANDOVER":
            case "android.permission.USE_SIP":
            case "android.permission.ACCESS_UCE_OPTIONS_SERVICE":
            case "android.permission.ACCESS_UCE_PRESENCE_SERVICE":
                return "android.permission-group.PHONE";
            case "android.permission.ACCESS_FINE_LOCATION":
            case "android.permission.ACCESS_COARSE_LOCATION":
                return "android.permission-group.LOCATION";
            case "android.permission.READ_CONTACTS":
            case "android.permission.WRITE_CONTACTS":
            case "android.permission.GET_ACCOUNTS":
                return "android.permission-group.CONTACTS";
            case "android.permission.RECORD_AUDIO":
                return "android.permission-group.MICROPHONE";
            case "android.permission.BODY_SENSORS":
            case "android.permission.USE_FINGERPRINT":
            case "android.permission.USE_BIOMETRIC":
                return "android.permission-group.SENSORS";
            default:
                break;
        }

        return null;
    }

	/**
	 * Returns the title (index 0) or description (index 1) for a group, looked up by resource name
	 * in the current locale. An unrecognised group yields "" for both values, and resetUI uses
	 * that to skip the row. Any other index throws IndexOutOfBoundsException.
	 */
	private String getContentsStr(String permissionName, int index) {
		// index : array index
		// 0. title string
		// 1. contents string
        ArrayList<String> contentsStrArr = new ArrayList<String>();
        // Empty defaults survive the switch only for names it does not list.
        String titleStr = "";
        String descStr = "";
        
        switch (permissionName) {
            case "android.permission-group.PHONE":
                titleStr = context.getString(context.getResources().getIdentifier("hive_permission_phone_title", "string", context.getPackageName()));
                descStr = context.getString(context.getResources().getIdentifier("hive_permission_phone_desc", "string", context.getPackageName()));
                break;
            case "android.permission-group.STORAGE":
                titleStr = context.getString(context.getResources().getIdentifier("hive_permission_storage_title", "string", context.getPackageName()));
                descStr = context.getString(context.getResources().getIdentifier("hive_permission_storage_desc", "string", context.getPackageName()));
                break;
            case "android.permission-group.CONTACTS":
                titleStr = context.getString(context.getResources().getIdentifier("hive_permission_contacts_title", "string", context.getPackageName()));
                descStr = context.getString(context.getResources().getIdentifier("hive_permission_contacts_desc", "string", context.getPackageName()));
                break;
            case "android.permission-group.MICROPHONE":
                titleStr = context.getString(context.getResources().getIdentifier("hive_permission_microphone_title", "string", context.getPackageName()));
                descStr = context.getString(context.getResources().getIdentifier("hive_permission_microphone_desc", "string", context.getPackageName()));
                break;
            case "android.permission-group.LOCATION":
                titleStr = context.getString(context.getResources().getIdentifier("hive_permission_location_title", "string", context.getPackageName()));
                descStr = context.getString(context.getResources().getIdentifier("hive_permission_location_desc", "string", context.getPackageName()));
                break;
            case "android.permission-group.CAMERA":
                titleStr = context.getString(context.getResources().getIdentifier("hive_permission_camera_title", "string", context.getPackageName()));
                descStr = context.getString(context.getResources().getIdentifier("hive_permission_camera_desc", "string", context.getPackageName()));
                break;
            case "android.permission-group.CALENDAR":
                titleStr = context.getString(context.getResources().getIdentifier("hive_permission_calendar_title", "string", context.getPackageName()));
                descStr = context.getString(context.getResources().getIdentifier("hive_permission_calendar_desc", "string", context.getPackageName()));
                break;
            case "android.permission-group.SMS":
                titleStr = context.getString(context.getResources().getIdentifier("hive_permission_sms_title", "string", context.getPackageName()));
                descStr = context.getString(context.getResources().getIdentifier("hive_permission_sms_desc", "string", context.getPackageName()));
                break;
            case "android.permission-group.SENSORS":
                titleStr = context.getString(context.getResources().getIdentifier("hive_permission_sensors_title", "string", context.getPackageName()));
                descStr = context.getString(context.getResources().getIdentifier("hive_permission_sensors_desc", "string", context.getPackageName()));
                break;
            default:
                break;
        }
        contentsStrArr.add(titleStr);
        contentsStrArr.add(descStr);
        
		// Both strings are fetched on every call, even though the caller uses only one of them.
		return contentsStrArr.get(index);
	}
	
	/**
	 * Closing text shared by all rows. A missing resource gives identifier 0, and getString then
	 * throws Resources.NotFoundException.
	 */
	public String getCommonContentsStr() {
        return context.getString(context.getResources().getIdentifier("hive_permission_common_desc", "string", context.getPackageName()));
    }

    /**
     * Converts a group name into a PermissionCategory id. Six groups have their own id; CALENDAR,
     * SMS, SENSORS, the common entry and null all give Other's 99999. Photo and Push are never
     * produced here.
     */
    private int getPermissionViewCategory(String nativePermissionName) {
        logger.d("getPermissionViewCategory");
        
        int result = PermissionCategory.Other.getValue();
        
        if (nativePermissionName == null) {
            return result;
        }
        if (nativePermissionName.equals("android.permission-group.PHONE")) {
            result = PermissionCategory.Phone.getValue();
        } else if (nativePermissionName.equals("android.permission-group.STORAGE")) {
            result = PermissionCategory.Storage.getValue();
        } else if (nativePermissionName.equals("android.permission-group.CONTACTS")) {
            result = PermissionCategory.Contacts.getValue();
        } else if (nativePermissionName.equals("android.permission-group.MICROPHONE")) {
            result = PermissionCategory.Microphone.getValue();
        } else if (nativePermissionName.equals("android.permission-group.LOCATION")) {
            result = PermissionCategory.Location.getValue();
        } else if (nativePermissionName.equals("android.permission-group.CAMERA")) {
            result = PermissionCategory.Camera.getValue();
        }
        return result;
    }
	
	/**
	 * Rebuilds every dynamic part of the screen from permissionList and the current orientation.
	 * It sets the language first so every getString that follows resolves in the chosen locale,
	 * then binds the inflated views, sizes the rows and wires the OK button. It runs from the
	 * constructor and again after each configuration change.
	 */
	private void resetUI() {
		logger.d("resetUI");

		// init lang
		setLanguage(language);

        // Ids are resolved by name at runtime; a missing id gives 0, findViewById returns null,
        // and the first setter below would throw.
        permissionLayoutTop = (LinearLayout)findViewById(context.getResources().getIdentifier("permissionLayoutTop", "id", context.getPackageName()));
        permissionLayoutTopTitle = (TextView)findViewById(context.getResources().getIdentifier("permissionLayoutTopTitle", "id", context.getPackageName()));
        permissionLayoutContentView = (LinearLayout)findViewById(context.getResources().getIdentifier("permissionLayoutContentView", "id", context.getPackageName()));
        permissionLayoutButtonOK = (TextView)findViewById(context.getResources().getIdentifier("permissionLayoutButtonOK", "id", context.getPackageName()));

		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		int orientation = activity.getResources().getConfiguration().orientation;
		// Portrait uses the width and landscape uses the height; both are usually the short side
		// of the screen. On a 1080 x 1920 portrait screen, for example, the ratio is 1080 / 1440 =
		// 0.75. This value is only logged.
		float ratio = (float) (orientation == Configuration.ORIENTATION_PORTRAIT ? screenWidth : screenHeight ) / 1440.0f;

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLandscape = true;
		} else {
			isLandscape = false;
		}
		
		logger.d("[CheckPermissionUILayoutV2] " + "screenWidth : " + screenWidth + " screenHeight : " + screenHeight);
		logger.d("[CheckPermissionUILayoutV2] " + "ratio : " + ratio);
		logger.d("[CheckPermissionUILayoutV2] " + "isLandscape : " + isLandscape);
		
		int marginGravity;		
		// Landscape rows hug one edge: the end edge for "ar" and the start edge for every other
		// language. Portrait rows are centered.
		if (isLandscape) {
			if (language.equals("ar")) {
				marginGravity = Gravity.CENTER_VERTICAL | Gravity.END;
			} else {
				marginGravity = Gravity.CENTER_VERTICAL | Gravity.START;
			} 
		} else {
			marginGravity = Gravity.CENTER;
		}
        permissionLayoutTop.setGravity(marginGravity);
		
		// Set to one decimal place with HALF_DOWN rounding on API levels above 8; the formatter is
		// not applied to anything later in this method.
		NumberFormat formatter = NumberFormat.getInstance(Locale.US);
		formatter.setMaximumFractionDigits(1);
		formatter.setMinimumFractionDigits(1);
		if (Build.VERSION.SDK_INT > 8) {
			formatter.setRoundingMode(RoundingMode.HALF_DOWN);
		}

        // Both labels are upper-cased with Locale.US, so the casing rules of the locale in use do
        // not apply.
        permissionLayoutTopTitle.setText(context.getString(context.getResources().getIdentifier("hive_permission_ui_title", "string", context.getPackageName())).toUpperCase(Locale.US));
        permissionLayoutTopTitle.setGravity(marginGravity);
        permissionLayoutButtonOK.setText(context.getString(context.getResources().getIdentifier("hive_permission_ui_ok", "string", context.getPackageName())).toUpperCase(Locale.US));
        // The click marks the notice as shown and notifies the listener. The touch listener below
        // only paints feedback.
        permissionLayoutButtonOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setPermissionCheck(PERMISSION_CHECK_SHOWN);
				finish();
			}            	
        }); 

        permissionLayoutButtonOK.setTextColor(OK_BUTTON_COLOR);
        // Pressed-state feedback drawn by hand: a dim background while the finger stays inside the
        // button's bounds, cleared when it moves out or lifts.
        permissionLayoutButtonOK.setOnTouchListener(new OnTouchListener() {
            private Rect rect;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // Bounds in the parent's coordinates, taken on ACTION_DOWN. This event
                        // must come first, because ACTION_MOVE reads rect.
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        permissionLayoutButtonOK.setBackgroundColor(CLICK_DIM_COLOR);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // event coordinates are relative to the view, so adding getLeft and getTop
                        // moves them into the same parent coordinates as rect.
                        if(!rect.contains(v.getLeft() + (int)event.getX(), v.getTop() + (int)event.getY())){
                            permissionLayoutButtonOK.setBackgroundColor(0x00000000);
                        }else{
                            permissionLayoutButtonOK.setBackgroundColor(CLICK_DIM_COLOR);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    	permissionLayoutButtonOK.setBackgroundColor(0x00000000);
                        break;
                }
                // Returning false leaves the event unconsumed, so the OnClickListener above still
                // receives the click.
                return false;
            }
        });

        // On a rebuild, the previous rows and the content container are emptied so rows are not
        // duplicated. On the first pass the list is empty, so this only clears the container.
        if (textViewArr != null) {
            for (int i = 0; i < textViewArr.size(); i++) {
                LinearLayout textView = (LinearLayout)textViewArr.get(i);
                textView.removeAllViews();
            }
            textViewArr.clear();
            permissionLayoutContentView.removeAllViews();
        }
		
		// Each row is a vertical stack: bold title, a title-gap spacer, italic description, and a
		// trailing spacer.
		for (int i = 0; i < permissionList.size(); i++) {
			// Groups that resolve to an empty title or description are skipped entirely, including
			// their spacing.
			if (TextUtils.isEmpty(getContentsStr(permissionList.get(i), 0))
					|| TextUtils.isEmpty(getContentsStr(permissionList.get(i), 1))) {
				continue;
			}
			
            LinearLayout tempLayout = new LinearLayout(activity);

            tempLayout.setOrientation(LinearLayout.VERTICAL);
            tempLayout.setGravity(marginGravity);

            // Text sizes come from float dimen resources, used as fractions of the short screen
            // side. If the title ratio were 0.04 on a 1080-pixel-wide portrait screen, the title
            // would be 43.2 px.
            TypedValue res = new TypedValue();
            getResources().getValue(context.getResources().getIdentifier("com_galvivo_sdk_checkpermission_array_title_text_ratio", "dimen", context.getPackageName()), res, true);
            float titleTextSizeRatio = res.getFloat();

            TypedValue res2 = new TypedValue();
            getResources().getValue(context.getResources().getIdentifier("com_galvivo_sdk_checkpermission_array_content_text_ratio", "dimen", context.getPackageName()), res2, true);
            float contentTextSizeRatio = res2.getFloat();

            TextView tempTitleTextView = new TextView(activity);
            // COMPLEX_UNIT_PX means the product is taken directly as pixels, with no density
            // scaling.
            tempTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((orientation == Configuration.ORIENTATION_PORTRAIT ? screenWidth : screenHeight) *  titleTextSizeRatio));

            tempTitleTextView.setTextColor(Color.parseColor("#222222"));
            tempTitleTextView.setTypeface(null, Typeface.BOLD);
            tempTitleTextView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT)
			);

			tempTitleTextView.setText(getContentsStr(permissionList.get(i), 0));

			// A spacer with no content; only its fixed height (realVal3) separates the title from
			// the description.
			LinearLayout tempLayout2 = new LinearLayout(activity);
			TypedValue res4 = new TypedValue();
			getResources().getValue(context.getResources().getIdentifier("com_galvivo_sdk_checkpermission_array_title_margin_ratio", "dimen", context.getPackageName()), res4, true);
			float permissionTitleMarginRatio = res4.getFloat();
			// The float-to-int cast truncates. A ratio of 0.01 on a 1080-pixel side gives 10 px,
			// for example.
			int realVal3 = (int)(permissionTitleMarginRatio * (orientation == Configuration.ORIENTATION_PORTRAIT ? screenWidth : screenHeight));
			
			tempLayout2.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					realVal3)
			);

            TextView tempContentsTextView = new TextView(activity);
            tempContentsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((orientation == Configuration.ORIENTATION_PORTRAIT ? screenWidth : screenHeight) *  contentTextSizeRatio));

            tempContentsTextView.setTextColor(Color.parseColor("#444444"));
            tempContentsTextView.setTypeface(null, Typeface.ITALIC);
            tempContentsTextView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            );

			tempContentsTextView.setText(getContentsStr(permissionList.get(i), 1));
			
			tempTitleTextView.setGravity(marginGravity);
			tempContentsTextView.setGravity(marginGravity);
			// Dropping the font padding keeps the gaps equal to the computed spacer heights.
			tempTitleTextView.setIncludeFontPadding(false);
			tempContentsTextView.setIncludeFontPadding(false);

			tempLayout.addView(tempTitleTextView);
			tempLayout.addView(tempLayout2);
			tempLayout.addView(tempContentsTextView);
			
			LinearLayout tempLayout3 = new LinearLayout(activity);
			// Rows before the last list index are followed by the larger content-margin gap. The
			// last index gets only the title-gap height, since the common block follows it.
			if (i < permissionList.size() - 1) {
				TypedValue res3 = new TypedValue();
				getResources().getValue(context.getResources().getIdentifier("com_galvivo_sdk_checkpermission_array_content_margin_ratio", "dimen", context.getPackageName()), res3, true);
				float permissionArrayMarginRatio = res3.getFloat();
				
				int realVal2 = (int)(permissionArrayMarginRatio * (orientation == Configuration.ORIENTATION_PORTRAIT ? screenWidth : screenHeight));
				tempLayout3.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						realVal2)
				);
			} else {
				tempLayout3.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						realVal3)
				);
			}
			tempLayout.addView(tempLayout3);
			
			// Recorded so the next resetUI can empty this row before rebuilding.
			textViewArr.add(tempLayout);

			permissionLayoutContentView.addView(tempLayout);
		}

		// add common content
		if (permissionList.size() > 0) {
            // The closing common block reuses the row layout, so its text size and spacing match
            // the permission rows. It is added whenever permissionList is non-empty, even if every
            // row above was skipped.
            LinearLayout tempLayout = new LinearLayout(activity);

            tempLayout.setOrientation(LinearLayout.VERTICAL);
            tempLayout.setGravity(marginGravity);

            TypedValue res = new TypedValue();
            getResources().getValue(context.getResources().getIdentifier("com_galvivo_sdk_checkpermission_array_title_text_ratio", "dimen", context.getPackageName()), res, true);
            float titleTextSizeRatio = res.getFloat();

            TypedValue res2 = new TypedValue();
            getResources().getValue(context.getResources().getIdentifier("com_galvivo_sdk_checkpermission_array_content_text_ratio", "dimen", context.getPackageName()), res2, true);
            float contentTextSizeRatio = res2.getFloat();

            TextView tempTitleTextView = new TextView(activity);
            tempTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((orientation == Configuration.ORIENTATION_PORTRAIT ? screenWidth : screenHeight) *  titleTextSizeRatio));

            tempTitleTextView.setTextColor(Color.parseColor("#222222"));
            tempTitleTextView.setTypeface(null, Typeface.BOLD);
            tempTitleTextView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT)
			);

			// A single space keeps a title line of the same height as the permission rows, so the
			// common description lines up below the same gap.
			tempTitleTextView.setText(" ");

			LinearLayout tempLayout2 = new LinearLayout(activity);
			TypedValue res4 = new TypedValue();
			getResources().getValue(context.getResources().getIdentifier("com_galvivo_sdk_checkpermission_array_title_margin_ratio", "dimen", context.getPackageName()), res4, true);
			float permissionTitleMarginRatio = res4.getFloat();
			int realVal3 = (int)(permissionTitleMarginRatio * (orientation == Configuration.ORIENTATION_PORTRAIT ? screenWidth : screenHeight));

			tempLayout2.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					realVal3)
			);

            TextView tempContentsTextView = new TextView(activity);
            tempContentsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((orientation == Configuration.ORIENTATION_PORTRAIT ? screenWidth : screenHeight) *  contentTextSizeRatio));

            tempContentsTextView.setTextColor(Color.parseColor("#444444"));
            tempContentsTextView.setTypeface(null, Typeface.ITALIC);
            tempContentsTextView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            );

			tempContentsTextView.setText(getCommonContentsStr());

			tempTitleTextView.setGravity(marginGravity);
			tempContentsTextView.setGravity(marginGravity);
			tempTitleTextView.setIncludeFontPadding(false);
			tempContentsTextView.setIncludeFontPadding(false);

			tempLayout.addView(tempTitleTextView);
			tempLayout.addView(tempLayout2);
			tempLayout.addView(tempContentsTextView);

			// empty layout
			LinearLayout tempLayout3 = new LinearLayout(activity);
			// The trailing spacer uses the title-gap height, the same as the last permission row.
			tempLayout3.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					realVal3)
			);
			
			tempLayout.addView(tempLayout3);			
			
			textViewArr.add(tempLayout);

			permissionLayoutContentView.addView(tempLayout);		
        }

        // Runs once at the first layout pass and removes itself; the body does nothing else.
        permissionLayoutButtonOK.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The removal method was renamed at API 16, so older devices call the earlier
                // name.
                if (Build.VERSION.SDK_INT >= 16)
                    permissionLayoutButtonOK.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    permissionLayoutButtonOK.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
	}	

	/**
	 * Changes the locale of the application context's resources so that later getString calls
	 * through context return that language. "zh-hans" and "zh-hant" map to the simplified and
	 * traditional Chinese locales. Any other code is passed to new Locale, so "ko" becomes Korean
	 * and an unknown code simply has no matching resources.
	 */
	public void setLanguage(String lang) {
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		// Works on a copy, so only the final updateConfiguration call changes the shared
		// resources.
		Configuration conf = new Configuration(res.getConfiguration());
		
		switch (lang) {
        case "zh-hans":
        	conf.locale = Locale.SIMPLIFIED_CHINESE;
            break;
		case "zh-hant":
			conf.locale = Locale.TRADITIONAL_CHINESE;
            break;
		default:
			conf.locale = new Locale(lang);
		}

		logger.d("[CheckPermissionUILayoutV2] " + "setLanguage lang : " + lang + " locale : " + conf.locale);

		// This affects every user of the application context's resources, not only this view,
		// until another configuration update replaces it.
		context.getResources().updateConfiguration(conf, dm);
	}

	/**
	 * Empties the content; rootView is null when the view was built with the dummy-flag
	 * constructor or had nothing to show, hence the check.
	 */
	public void release() {
		if (rootView != null) {
            rootView.removeAllViews();
        }
	}

	/**
	 * Returns the notice as data instead of views, so it works from the dummy-flag constructor. It
	 * resolves the language again, rescans the denied groups, and builds {"contents": title,
	 * "permissions": [...], "commons": [one entry]}. It returns null when nothing is denied or
	 * when building the JSON throws.
	 */
	public JSONObject permissionDataWithJson() {
		logger.d("permissionDataWithJson");

        JSONObject resultData = null;

        // The language is resolved again here with the constructor's fallback order, so a language
        // change since construction is picked up.
        String tempLang = "";
        tempLang = ModuleManager.getDatas(activity).getGameLanguage();
        if(TextUtils.isEmpty(tempLang)){
            tempLang = ModuleManager.getDatas(activity).getLanguage();
        }
        if(TextUtils.isEmpty(tempLang)) {
            tempLang = "en";
        }

        language = tempLang;
        this.setLanguage(language);

        resultData = new JSONObject();
        JSONArray arrayResultData = new JSONArray();
        // Overwrites permissionList; a visible screen keeps its current rows until the next
        // resetUI.
        checkPermissionGroup(activity);

        if (permissionList.size() > 0) {
            try {
                resultData.put("contents", activity.getApplication().getString(activity.getApplicationContext().getResources().getIdentifier("hive_permission_ui_title", "string", context.getPackageName())).toUpperCase(Locale.US));

				// Iterates in the HashSet-derived order, so the array order is not fixed between
				// scans.
				for (String nativePermissionName : permissionList) {
					if (nativePermissionName.equals("android.permission.READ_PHONE_STATE") || nativePermissionName.equals("android.permission.READ_PHONE_NUMBERS")) {
						if(!ModuleData.getInstance(ActiveUser.getActivity()).needUsePhonePermissionWithHiveCountryCode()) {
							continue;
						}
					}

					// Each entry has title, description, group name and numeric category. Unmapped
					// groups such as SMS give empty strings and 99999.
					JSONObject tempData = new JSONObject();
					tempData.put("title", getContentsStr(nativePermissionName, 0));
					tempData.put("contents", getContentsStr(nativePermissionName, 1));
					tempData.put("nativePermissionName", nativePermissionName);
					tempData.put("permissionCategory", getPermissionViewCategory(nativePermissionName));

					arrayResultData.put(tempData);
				}

                resultData.put("permissions", arrayResultData);

                // A single-element array describing the shared closing text. Its title and
                // description are both upper-cased here, unlike the per-group entries.
                JSONArray arrayExtraResultData = new JSONArray();
                JSONObject tempData = new JSONObject();

                tempData.put("title", activity.getApplication().getString(activity.getApplicationContext().getResources().getIdentifier("hive_permission_common_title", "string", context.getPackageName())).toUpperCase(Locale.US));
                tempData.put("contents", activity.getApplication().getString(activity.getApplicationContext().getResources().getIdentifier("hive_permission_common_desc", "string", context.getPackageName())).toUpperCase(Locale.US));
                tempData.put("nativePermissionName", "android.permission-group.COMMON");
                // No branch matches this name, so the category is Other's 99999.
                tempData.put("permissionCategory", getPermissionViewCategory("android.permission-group.COMMON"));
                arrayExtraResultData.put(tempData);

                resultData.put("commons", arrayExtraResultData);
                
                logger.d("permissionDataWithJson resultData : " + resultData.toString());

                return resultData;
            } catch (Exception e) {
                logger.d("permissionDataWithJson exception");
                e.printStackTrace();
                // Any JSON error discards the partial result and returns null, the same as the
                // empty case.
                return null;
            }
        }

        return null;
    }
	
	/**
	 * Callback fired by finish, either from the OK click or straight from the constructor when
	 * there is nothing to show.
	 */
	public static interface OnFinishedListener {
		public void onFinished();
	}
}
