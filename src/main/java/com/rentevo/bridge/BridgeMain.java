/*
 * Connects the native game engine to Android services: native code calls static methods that go
 * through the single activity instance kept in `context`, and results return to native callbacks
 * queued onto the GL thread with mGLSurfaceView.queueEvent. At creation it starts billing, fixes a
 * country lock from a mobile country code, starts several tracking SDKs and builds a GameHelper
 * for Google Play Games; that lock gates every mobileAppTracker call. Sign-in state is kept in the
 * "google_login" shared preferences under the keys login, loginCnt and loginPermission, and the
 * sign-in, sign-out and permission paths read and write them. Saved games go through Play Games
 * snapshots named from the account string before '@' plus a slot name, and conflicts are resolved
 * in favour of the snapshot that compares later.
 */
package com.rentevo.bridge;

import GLRenderer.GLRenderer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.flurry.android.FlurryAgent;
import com.rentevo.push.GameActivity;
import com.rentevo.push.AppConfig;
import com.rentevo.circle.gcm.GcmRegistry;
import com.rentevo.monster.global.InAppActivity;
import com.rentevo.monster.global.PurchaseBridge;
import com.rentevo.monster.global.R;
import com.rentevo.monster.global.Inventory;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.d;
import com.google.android.gms.games.snapshot.e;
import com.google.android.gms.games.snapshot.k;
import com.google.b.a.a.GameHelper;
import com.google.b.a.a.GameHelperListener;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONObject;

public class BridgeMain extends GameActivity implements GameHelperListener {
    /**
     * Set in onCreate. Every static entry point dereferences it, so none of them may run before
     * onCreate has assigned it.
     */
    public static BridgeMain context;

    /**
     * frameInterval is the length of one frame in milliseconds, computed by integer division in
     * setFrameRate.
     */
    private long frameRate;
    private long frameInterval;
    private final long tickMillis = 1000;

    /**
     * Worked example: a rate of 30 gives 1000 / 30 = 33 ms, and 60 gives 16 ms. The rate must not
     * be zero, because long division by zero throws ArithmeticException.
     */
    public void setFrameRate(long rate) {
        frameRate = rate;
        frameInterval = tickMillis / frameRate;
    }

    /**
     * Stays null unless InitLockLocale cleared the lock during onCreate. Each use of this field is
     * guarded by the same IsLockLocale check.
     */
    public com.c.k mobileAppTracker = null;

    // client flags handed to the GameHelper
    protected int requestedClients = 15;

    public static native byte[] GetScreenPixel(int x, int y);
    public native double onGetSalesPrice(int position);

    public static int GetAppID() {
        return AppConfig.APP_ID;
    }

    public static int GetPushIDType() {
        return 2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned before anything else in this method because static helpers such as
        // SetGoogleLogOut, called later here, reach the activity through this field.
        context = this;
        PurchaseBridge.initBilling(this); // START SVCS PURCHASE

        // InitLockLocale must run before this check. Otherwise lockLocale keeps its static default
        // of true, and the tracker is never created.
        InitLockLocale();
        if (!IsLockLocale()) {
            com.c.k.a(this, AppConfig.MAT_ID, AppConfig.MAT_KEY);
            mobileAppTracker = com.c.k.a();
            mobileAppTracker.a(this);
        }

        // Runs after the tracker is set up, because the worker thread passes the advertising id to
        // mobileAppTracker whenever the lock is off.
        getAdvertisingIdThread();

        it.partytrack.sdk.a_2.a(this.getApplicationContext(), AppConfig.PARTYTRACK_APP_ID, AppConfig.PARTYTRACK_APP_KEY);
        com.a.a.b_2.a(this.getApplicationContext(), false, 0);
        com.a.a.b_2.a(this.getApplicationContext(), "Launch", "", "");


        String appToken = AppConfig.ADJUST_APP_TOKEN;
        AdjustConfig config = new AdjustConfig(this, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION);

        if (AdjustConfig.ENVIRONMENT_PRODUCTION.equals(AdjustConfig.ENVIRONMENT_SANDBOX)) {
            config.setLogLevel(LogLevel.VERBOSE);
        }
        Adjust.onCreate(config);


        GcmRegistry.setToastDisabled(this, true);

        // GetGameHelper leaves mHelper null when Play services report a result other than 0 or 2.
        // In that case every sign-in path reports "not logged in" to native code.
        if (mHelper == null) {
            GetGameHelper();
        }

        // On API 23 and above, GET_ACCOUNTS is a runtime permission. Its current state is stored
        // as loginPermission 1 or 0 for _SetGoogleLogInThreeTime. If the permission was revoked
        // while login was 1, the user is signed out so the stored state matches.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            SharedPreferences prefs = getSharedPreferences("google_login", MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                edit.putInt("loginPermission",0);

                int lod = prefs.getInt("login",0);
                if (lod == 1) {
                    SetGoogleLogOut();
                }
            }
            else {
                edit.putInt("loginPermission",1);
            }

            // commit writes synchronously, so the keys are on disk before any later sign-in call
            // reads them.
            edit.commit();
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mHelper != null) {
            mHelper.d();
        }
    }

    /**
     * Defaults to locked. Only InitLockLocale changes it, and it is read by every tracker path.
     */
    static boolean lockLocale = true;
    /**
     * Works out a mobile country code and caches the first one it finds in mat.locale, so the
     * result stays fixed across launches. Codes -1, 440/441, 450, 454, 460/461 and 466 set the
     * lock; any other code clears it.
     */
    public void InitLockLocale() {

        // The first three characters of the network operator string are the mobile country code;
        // for example "45005" gives 450. An operator string shorter than three characters, or one
        // that does not start with digits, throws and leaves -1.
        int mcc = -1;
        TelephonyManager telephonyManager = (TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        if(telephonyManager != null) {
            String networkOperator = telephonyManager.getNetworkOperator();
            if(networkOperator != null) {
                try {
                    mcc = Integer.parseInt(networkOperator.substring(0, 3));
                } catch (Exception e) {
                    mcc = -1;
                }
            }
        }

        // Fallback when no code could be read from the network. The table is indexed by the value
        // GLRenderer.GetDeviceLang returns, so the entry order matters and that value must lie
        // between 0 and 21. A device country of "HK" overrides the table with 454.
        if(mcc == -1) {
            final int[] COUNTRY_TO_MCC = new int[] {
                    450, //KOREA
                    512,
                    440, //JAPAN
                    460, //CHINA
                    466, //TAIWAN
                    262, //GERMANY
                    214, //SPAIN
                    208, //FRANCE
                    268, //PORTUGAL
                    250, //RUSSIA
                    510, //INDONESIA
                    502, //MALAYSIA
                    520, //THAILAND
                    452, //VIETNAM
                    222, //ITALY
                    238, //DENMARK
                    204, //HOLLAND
                    244, //FINLAND
                    242, //NORWAY
                    260, //POLAND
                    240, //SWEDEN
                    286  //TURKEY
            };

            int country = GLRenderer.GetDeviceLang();
            mcc = COUNTRY_TO_MCC[country];

            if(getResources().getConfiguration().locale.getCountry().equals("HK")) {
                mcc = 454;
            }
        }

        boolean writeLocale = false;
        // mat.locale lives in the app's private files directory. On the first launch the computed
        // code is written to it. On later launches the stored code replaces the one just computed,
        // so a device first seen with 450 stays locked even if a later launch reads 262. If
        // reading fails, the computed code is used and the file is not rewritten.
        File lockLocaleFile = new File(this.getFilesDir().getPath() + "/" + "mat.locale");
        if(!lockLocaleFile.exists()) {
            writeLocale = true;
        } else {
            try {
                FileInputStream in = new FileInputStream(lockLocaleFile);
                DataInputStream din = new DataInputStream(in);

                mcc = din.readInt();

                din.close();
                in.close();
            }
            catch(IOException ex) {
            }
        }

        if(writeLocale) {
            try {
                FileOutputStream out = new FileOutputStream(lockLocaleFile);
                DataOutputStream dout = new DataOutputStream(out);

                dout.writeInt(mcc);

                dout.close();
                out.close();
            } catch(IOException ex) {
            }
        }

        // lockLocale starts as true, so the tracker stays off until a code outside these
        // regions clears it.
        switch (mcc) {
            case -1:
                lockLocale = true;
                break;

            case 440: //JAPAN
            case 441: //JAPAN
                lockLocale = true;
                break;

            case 450: //KOREA
                lockLocale = true;
                break;

            case 454: //HONGKONG
                lockLocale = true;
                break;

            case 460: //CHINA
            case 461: //CHINA
                lockLocale = true;
                break;

            case 466: //TAIWAN
                lockLocale = true;
                break;

            default:
                lockLocale = false;
                break;
        }
    }

    public static boolean IsLockLocale() {
        return lockLocale;
    }

    /**
     * Any null argument, an unparseable price or a price that parses to zero returns without
     * sending anything. For example, "4.99" becomes 4.99f. That value goes to mobileAppTracker
     * only when the lock is off, but always goes to the partytrack SDK and to an Adjust revenue
     * event in the given currency.
     */
    public static void TrackPurchase(String sku, String price, String currency) {
        if(sku != null && price != null && currency != null) {
            float value;
            try {
                value = Float.valueOf(price);

                if(value == 0) {
                    return;
                }

            } catch(Exception e) {
                return;
            }

            // mobileAppTracker is non-null here because onCreate built it under the same lock
            // check, and nothing else changes lockLocale.
            if (!IsLockLocale()) {
                context.mobileAppTracker.a("purchase", value, currency);
                Log.d("_ndk_", "MAT : UnLock");
            } else {
                Log.d("_ndk_", "MAT : Lock");
            }

            it.partytrack.sdk.a_2.a(sku, value, currency, 1);

            AdjustEvent event = new AdjustEvent("sc4sup");
            event.setRevenue(value, currency);
            Adjust.trackEvent(event);
        }
    }

    /**
     * Types 1 to 4 each send their own fixed id to mobileAppTracker when the lock is off. Only
     * types 1 and 2 also send an Adjust event, and any other type sends nothing at all.
     */
    public static void TrackAction(int type) {
        switch(type) {
            case 1:
                if(!IsLockLocale()) {
                    context.mobileAppTracker.a(933263306);
                }
                Adjust.trackEvent(new AdjustEvent("w8grh7"));
                break;
            case 2:
                if(!IsLockLocale()) {
                    context.mobileAppTracker.a(933263304);
                }
                Adjust.trackEvent(new AdjustEvent("tbl805"));
                break;
            case 3:
                if(!IsLockLocale()) {
                    context.mobileAppTracker.a(933263308);
                }
                break;
            case 4:
                if(!IsLockLocale()) {
                    context.mobileAppTracker.a(933263310);
                }
                break;
        }
    }

    /**
     * A null key is ignored. Any other key is sent as an Adjust event token as-is.
     */
    public static void Adjust_TrackAction(String key){
        if(key != null) {
            Adjust.trackEvent(new AdjustEvent(key));
        }
    }

    /**
     * Runs on a new thread, so the native caller is not blocked by Flurry. The bytes are decoded
     * with the platform default charset. arg1 holds keys and arg2 holds values, both separated by
     * '|' and paired by position: "stage|gold" with "3|120" gives {stage=3, gold=120}.
     */
    public static void FlurrySend(final byte[] arg0, final byte[] arg1, final byte[] arg2) {
        new Thread(){
            public void run() {
                synchronized(this) {
                    String param0 = new String(arg0);
                    String param1 = new String(arg1);
                    String param2 = new String(arg2);
                    StringTokenizer token1 = new StringTokenizer(param1, "|");
                    StringTokenizer token2 = new StringTokenizer(param2, "|");
                    Map<String,String> parameters = new HashMap<String,String>();
                    // The value list needs at least as many tokens as the key list. Any extra
                    // values are left unread.
                    while(token1.hasMoreTokens()) {
                        parameters.put(token1.nextToken(), token2.nextToken());
                    }
                    FlurryAgent.logEvent(param0, parameters);
                    parameters.clear();
                }
            }
        }.start();
    }

    /**
     * The currency is always "USD", whatever currency the caller's price was in.
     */
    public static void AdXSend(String key, String price) {
        com.a.a.b_2.a(context, key, price, "USD");
    }

    /**
     * Types 1 and 2 only build a name and parameters, which are logged after the switch. Type 3
     * logs its own purchase event with the price parsed as a double, then forwards to AdXSend. Any
     * other type logs nothing, and every exception, including a bad price, is swallowed.
     */
    public static void FacebookSend(final int eventType, final String key, final String price) {
        new Thread() {
            public void run() {
                synchronized(this) {
                    try {
                        Bundle parameters = new Bundle();
                        String eventName = null;
                        switch(eventType) {
                            case 1: //TUTORIAL//
                                eventName = "fb_mobile_tutorial_completion";
                                parameters.putInt("fb_success", 1);
                                parameters.putString("fb_content_id", key);
                                break;
                            case 2: //LEVEL_PASS//
                                eventName = "fb_mobile_level_achieved";
                                parameters.putString("fb_level", key);
                                break;
                            case 3: //PURCHASE//
                                eventName = "fb_mobile_purchase";
                                parameters.putInt("fb_num_items", 1);
                                parameters.putString("fb_content_type", "GOOGLE_INAPP");
                                parameters.putString("fb_content_id", key);
                                parameters.putString("fb_currency", java.util.Currency.getInstance("USD").getCurrencyCode());
                                fb_logger.logEvent("fb_mobile_purchase", Double.parseDouble(price), parameters);
                                // 광고 트래킹
                                AdXSend(key,price);
                                break;
                        }

                        // Limits the shared logging call to types 1 and 2, so the type 3 purchase
                        // is not logged a second time.
                        if (eventType < 3 ) {
                            if (eventName != null) {
                                fb_logger.logEvent(eventName, parameters);
                            }
                        }
                    } catch(Exception e) {
                    }
                }
            }
        }.start();
    }

    /**
     * The product id and app id bytes are decoded with the platform default charset. transactionid
     * travels as a long extra named "payload". activity_result_state is set to 1 before the
     * purchase activity starts under request code 0.
     */
    public static void InAppPurchaseButton(int idx, byte[] product_ids, byte[] unuse, byte[] unuse2, long transactionid)
    {
        String product_id = new String(product_ids);
        String unuse_id = new String(unuse);
        Intent intent = new Intent(context, InAppActivity.class);
        intent.putExtra("idx", idx);
        intent.putExtra("pid", product_id);
        intent.putExtra("appid", unuse_id);
        intent.putExtra("payload", transactionid);

        activity_result_state = 1;
        context.startActivityForResult(intent, 0);
    }

    public static void OnGoogleStart() {
        context._OnGoogleStart();
    }

    /**
     * Stores the requested ids in pendingProductIds for onGetProductInfo, then starts the billing
     * query. A second call made before the result arrives replaces the stored list.
     */
    public static void GetLocalizedPrice(String[] pid) {
        pendingProductIds = new ArrayList(pid.length);
        for (int idx = 0; idx < pid.length; ++idx) {
            pendingProductIds.add(pid[idx]);
        }

        PurchaseBridge.queryProducts(pendingProductIds);
    }

    public static native void SetLocalizedPrice(String[] price);

    private static ArrayList pendingProductIds = null;

    /**
     * A null inventory or no pending request sends null to native code. Otherwise it makes two
     * passes, first counting and then filling, so the array has no null gaps. Prices keep the
     * request order and skip ids without details: requesting [a, b, c] with only a and c known
     * gives [price(a), price(c)].
     */
    public static void onGetProductInfo(Inventory inventory) {
        if (inventory == null || pendingProductIds == null) {
            SetLocalizedPrice(null);
        } else {
            int count = 0;
            for( Object item : pendingProductIds ) {
                String pid = null;
                if (inventory.hasDetails(pid = (String) item)) {
                    ++count;
                }
            }

            String[] foundItems = new String[count];
            int idx = 0;
            for( Object item : pendingProductIds ) {
                String pid = null;
                if (inventory.hasDetails(pid = (String) item)) {
                    foundItems[idx++] = inventory.getSkuDetails(pid).getPrice();
                }
            }

            SetLocalizedPrice(foundItems);
            // Cleared only on this path. After a null inventory the previous request stays
            // pending.
            pendingProductIds = null;
        }
    }

    public static void PurchaseCheck() {
    }

    public static int getIabServiceState() {
        return InAppActivity.getPurchaseState();
    }

    public static boolean GetAsyncInProgress() {
        return PurchaseBridge.isBillingReady();
    }

    /**
     * Only starts an inventory query through PurchaseBridge. Nothing is consumed in this method
     * itself.
     */
    public static void ConsumeItem() {
        PurchaseBridge.queryInventory();
    }

    /**
     * Request code 5001 belongs to the achievement and leaderboard screens opened below. When one
     * of them returns 10001, the helper is told to sign out and the login flag is cleared. Every
     * result is also forwarded to the helper afterwards.
     */
    @Override
    public void onActivityResult(final int requestCode, final int responseCode, final Intent data) {
        super.onActivityResult(requestCode, responseCode, data);

        // 9001: sign-in request
        if(requestCode == 9001 && responseCode == Activity.RESULT_CANCELED) {
            _SetGoogleLogOut();
        } else if(requestCode == 9001 && responseCode == Activity.RESULT_OK) {
            if(mHelper != null) {
                mHelper.a((Activity)this);
            }
        } else if(requestCode == 5001 && responseCode == 10001) {
            if(mHelper != null) {
                mHelper.m();
                mHelper.e();

                SharedPreferences prefs = getSharedPreferences("google_login", MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putInt("login", 0);
                edit.commit();
            }
        }

        if(mHelper!=null) {
            mHelper.a(requestCode, responseCode, data);
        }
    }

    // Grabs a fixed-height strip of the GL frame as the snapshot cover image
    static Bitmap captureScreenBitmap() {
        // The width comes from game_screen_width truncated to int. A fixed strip 270 pixels tall
        // is read starting 84 pixels above the bottom of the frame. glReadPixels reads from the
        // current GL context, so this must be called on the thread that owns it.
        int screenShotWidth = (int)context.game_screen_width;
        int screenShotHeight = 270;

        // RGB_565 keeps no alpha and fewer color bits, so the cover image is smaller than the RGBA
        // data that was read.
        final Bitmap b = Bitmap.createBitmap( screenShotWidth,screenShotHeight, Bitmap.Config.RGB_565);
        ByteBuffer buf = ByteBuffer.allocateDirect(screenShotWidth * screenShotHeight * 4);
        buf.order(ByteOrder.nativeOrder());

        GLES20.glReadPixels(0, 84, screenShotWidth, screenShotHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);

        int datas[] = new int[screenShotWidth * screenShotHeight];

        IntBuffer ib = buf.asIntBuffer();
        ib.get(datas);

        // swap red and blue channels
        for (int i = 0; i < screenShotWidth * screenShotHeight; i++) {
            // On a little-endian device the bytes R=0x11, G=0x22, B=0x33, A=0xFF read as
            // 0xFF332211. The swap turns this into 0xFF112233, the ARGB order that Bitmap expects.
            datas[i] = (datas[i] & 0xff00ff00) | ((datas[i] & 0x000000ff) << 16) | ((datas[i] & 0x00ff0000) >> 16);
        }

        // GL rows are bottom-up, so fill the bitmap from the last row upward
        b.setPixels(datas, (screenShotHeight - 1) * screenShotWidth, -screenShotWidth, 0, 0, screenShotWidth, screenShotHeight);

        return b;
    }

    public static native void GoogleLoginCallBack(boolean loggedIn);
    public static native void SetGoogleServiceNextSetp(boolean nextStep);
    public static native void LoadFromSnapshotCallBack(byte[] snapshot);

    public static void SetGoogleLogIn() {
        context._SetGoogleLogIn();
    }

    public static void SetGoogleLogInThreeTime() {
        context._SetGoogleLogInThreeTime();
    }

    public static boolean GetIsLogin() {
        return context._GetIsLogin();
    }

    /**
     * Builds the helper at most once, using the requestedClients flags, and registers this
     * activity as its listener. It returns null whenever Play services are not in state 0 or 2 and
     * no helper exists yet.
     */
    public GameHelper GetGameHelper() {
        final int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // 0: available, 2: service update required
        if (result == 0 || result == 2) {
            if(mHelper == null) {
                mHelper = new GameHelper(this, requestedClients);
                mHelper.a(true);
                mHelper.a((GameHelperListener) this);
            }
        }
        return mHelper;
    }

    /**
     * Setting login to 1 lets _OnGoogleStart sign in again by itself on the next start.
     */
    @Override
    public void onSignInSucceeded() {
        SharedPreferences prefs = getSharedPreferences("google_login", MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("login", 1);
        edit.commit();

        _GoogleLoginCallBack(true);
    }

    @Override
    public void onSignInFailed() {
        _GoogleLoginCallBack(false);
    }

    public static void ShowLeaderboard() {
        context._ShowLeaderboard();
    }

    public static void SetLeaderboardScore(int leaderboard_id, long score) {
        context._SetLeaderboardScore(leaderboard_id, score);
    }

    public static void ShowAchievement() {
        context._ShowAchievement();
    }

    public static void SetAchievementStep(int achievement_id, int percent) {
        context._SetAchievementStep(achievement_id, percent);
    }

    public static void SetGoogleLogOut() {
        context._SetGoogleLogOut();
    }

    public static void StartAddAccount() {
        context._StartAddAccount();
    }

    /**
     * Currency.getSymbol() formats for the default locale, so the symbol returned for the Korean
     * currency can differ between devices.
     */
    public static String GetCurrencySymbol_KO() {
        java.util.Currency currency = java.util.Currency.getInstance(java.util.Locale.KOREA);
        String krwSimb = currency.getSymbol();
        return krwSimb;
    }

    /**
     * Returns null when not signed in, or when the account lookup throws SecurityException.
     */
    public static String GetUserEmail() {
        String userEmail = null;
        if(context._GetIsLogin() == true) {
            try {
                userEmail = com.google.android.gms.games.c.c(context._GetApiClient());
            } catch (SecurityException e) {

            }
        }
        return userEmail;
    }

    public static void ShowSnapshots() {
        context._ShowSnapshots();
    }

    /**
     * The snapshot name is the account string up to its first '@', then '-', then slotName, so
     * prefix p and slot 2 give "p-2". The AsyncTask is created and executed inside runOnUiThread,
     * because AsyncTask must be started from the UI thread.
     */
    public static void LoadGameFromSnapshot(final String slotName) {
        if(GetIsLogin()) {
            String title = null;
            try {
                title = com.google.android.gms.games.c.c(context._GetApiClient());

            } catch (SecurityException e) {
                return;
            }
            String[] titles = title.split("@");
            final String snapshotName = titles[0] + "-" + slotName;
            context.runOnUiThread(new Runnable() {
                public void run() {
                    new AsyncTask<Void, Void, Integer>() {
                        byte[] snapshotData = null;

                        // Runs in the background because await blocks. The open call passes true
                        // for creating a missing snapshot. On a 4004 status the conflict is
                        // resolved, and the status is reset to 0 only if the resolved contents
                        // could be read. If reading the contents throws while the status is 0,
                        // native code receives null.
                        protected Integer loadSnapshotData(Void... params) {
                            k resolved = (k) com.google.android.gms.games.c.s.a(context._GetApiClient(), snapshotName, true).await();

                            int status = resolved.getStatus().getStatusCode();

                            if (status == 0) {
                                Snapshot snapshot = resolved.a();
                                try {
                                    snapshotData = snapshot.b().d();
                                } catch (Exception ie) {
                                }
                            } else {
                                Log.e("_ndk_", "Error while loading: " + status + " msg " + resolved.getStatus().getStatusMessage());
                                // 4004: snapshot conflict
                                if(status == 4004) {
                                    Snapshot snapshot = processSnapshotOpenResult(resolved, 0);
                                    if(snapshot != null) {
                                        try {
                                            snapshotData = snapshot.b().d();
                                            status = 0;
                                        } catch (Exception ie) {
                                        }
                                    }
                                }
                            }
                            return status;
                        }

                        // Runs on the UI thread. On status 0 the data is handed to native code on
                        // the GL thread; any other code is only logged.
                        protected void reportLoadResult(Integer result) {
                            if(result == 0) {
                                context.mGLSurfaceView.queueEvent(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadFromSnapshotCallBack(snapshotData);
                                    }
                                });
                            }

                            if(result == 4000) {
                                Log.i("_ndk_", "Error: Snapshot not found");
                            }else if(result == 4002) {
                                Log.i("_ndk_", "Error: Snapshot contents unavailable");
                            }else if(result == 4005) {
                                Log.i("_ndk_", "Error: Snapshot folder unavailable");
                            }
                        }

                        @Override
                        protected Integer doInBackground(Void... params) {
                            return loadSnapshotData(params);
                        }

                        @Override
                        protected void onPostExecute(Integer result) {
                            reportLoadResult(result);
                        }
                    }.execute();
                }
            });
        }
    }


    /**
     * Returns "" without writing when signed out. Otherwise it writes data into the snapshot
     * contents, then commits with a metadata change holding the cover image and a description
     * stamped with the current time. A failure during the commit is only logged, and the returned
     * string is used only for logging.
     */
    static String commitSnapshot(Snapshot snapshot, byte[] data, Bitmap coverImage) {
        if(!GetIsLogin())
            return "";

        snapshot.b().a(data);

        // Create the change operation
        d metadataChange = new e().a(coverImage).a("Modified data at: " + Calendar.getInstance().getTime()).a();

        try {
            com.google.android.gms.games.c.s.a(context._GetApiClient(), snapshot, metadataChange);
        } catch (Exception ee) {
            Log.i("_ndk_", "writeSnapshot commitAndclose");
        }

        return snapshot.toString();
    }

    /**
     * retryCount is incremented before anything else, so a call starting at 0 resolves a conflict
     * at most three times. Calls one and two recurse on the new result; call three reaches 3 < 3,
     * shows a toast and returns null. Status 4002 returns the snapshot as it stands, and any code
     * other than 0, 4002 or 4004 returns null.
     */
    public static Snapshot processSnapshotOpenResult(k result, int retryCount) {
        Snapshot mResolvedSnapshot = null;
        retryCount++;
        int status = result.getStatus().getStatusCode();
        if (status == 0) {
            mResolvedSnapshot = result.a();
        } else if(status == 4002) { // contents unavailable
            mResolvedSnapshot = result.a();
        } else if(status == 4004) { // conflict: keep the most recently modified snapshot
            Snapshot snapshot = result.a();
            Snapshot conflictSnapshot = result.c();
            if(snapshot.a().j() >= conflictSnapshot.a().j()) {
                mResolvedSnapshot = snapshot;
            } else {
                mResolvedSnapshot = conflictSnapshot;
            }

            Snapshot resolvedSnapshot = mResolvedSnapshot;
            // await blocks the calling thread, so the conflict path must run off the UI thread.
            // The status 0 path never waits.
            k resolvedResult = (k) com.google.android.gms.games.c.s.a(context._GetApiClient(), result.b(), resolvedSnapshot).await();
            if(retryCount < 3) {
                return processSnapshotOpenResult(resolvedResult, retryCount);
            } else {
                // This method runs on a background thread, so the toast is posted to the UI
                // thread.
                context.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(context, "Could not resolve snapshot conflicts", Toast.LENGTH_LONG).show();
                    }
                });
                mResolvedSnapshot = null;
            }
        } else {
            return null;
        }
        return mResolvedSnapshot;
    }

    /**
     * Returns early when signed out or when no account string is available. The cover bitmap is
     * captured on the calling thread before the UI thread is involved, because the pixel read
     * needs the GL context.
     */
    public static void SavedGameToSnapshot(final byte[] data, final String slotName) {
        if(GetIsLogin()) {
            String title = null;
            try {
                title = com.google.android.gms.games.c.c(context._GetApiClient());
                if(title == null) {
                    return;
                }
            } catch (SecurityException e) {
                return;
            }

            String[] titles = title.split("@");
            final String snapshotName = titles[0] + "-" + slotName;
            final Bitmap bmp = captureScreenBitmap();

            context.runOnUiThread(new Runnable() {
                public void run() {
                    new AsyncTask<Void, Void, k>() {
                        Snapshot resolvedMain = null;

                        // The conflict is resolved here, in the background, because
                        // processSnapshotOpenResult waits on the resolve call. The snapshot it
                        // returns is kept in resolvedMain for onSnapshotLoaded.
                        protected k loadSnapshot(Void... params) {
                            k resolved = null;
                            if (GetIsLogin()) {
                                resolved = (k) com.google.android.gms.games.c.s.a(context._GetApiClient(), snapshotName, true).await();
                                if (resolved != null && resolved.getStatus().getStatusCode() == 4004) {
                                    resolvedMain = processSnapshotOpenResult(resolved, 0);
                                }
                            }
                            return resolved;
                        }
                        protected void onSnapshotLoaded(k result) {
                            // Status 0 goes on to be committed. A conflict is resolved in the
                            // background, and the resolved snapshot is committed here.
                            if(result != null && result.getStatus().getStatusCode() == 0) {
                                Snapshot snapshotMain = processSnapshotOpenResult(result, 0);
                                if(snapshotMain != null) {
                                    Log.i("_ndk_", commitSnapshot(snapshotMain, data, bmp));
                                }
                            } else if(resolvedMain != null) {
                                Log.i("_ndk_", commitSnapshot(resolvedMain, data, bmp));
                            }
                        }
                        @Override
                        protected k doInBackground(Void... params) {
                            return loadSnapshot(params);
                        }
                        @Override
                        protected void onPostExecute(k result) {
                            onSnapshotLoaded(result);
                        }
                    }.execute();
                }
            });
        }
    }

    /**
     * Native code passes an index into this array, and the string resource at that position
     * supplies the Play Games id. An index outside 0 to 6 throws.
     */
    static int[] achievementIds = new int[] {
            R.string.achievement_the_adventurer,
            R.string.achievement_the_fighter,
            R.string.achievement_the_slaugtherer,
            R.string.achievement_the_immortal,
            R.string.achievement_the_conquereor,
            R.string.achievement_the_great_spirit,
            R.string.achievement_the_veteran
    };

    /**
     * Leaderboard indices 0 to 2 map to these string resources in the same way.
     */
    static int[] leaderboardIds = new int[] {
            R.string.leaderboard_attack_ranking,
            R.string.leaderboard_defense_ranking,
            R.string.leaderboard_arena_ranking
    };

    /**
     * getAdvertisingIdInfo blocks and may not be called on the main thread, so it runs on its own
     * thread. The id and the limit-ad-tracking flag go to the tracker only when the lock is off.
     * Any failure leaves the tracker without an id.
     */
    public void getAdvertisingIdThread() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(!IsLockLocale()) {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                        mobileAppTracker.a(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
                    }
                } catch (IOException e) {
                } catch (GooglePlayServicesNotAvailableException ex) {
                } catch (GooglePlayServicesRepairableException ere) {
                } catch (NullPointerException nex) {
                }
            }
        });
        thread.start();
    }

    /**
     * Shared through static access and created at most once, by GetGameHelper. Every user checks
     * it for null first, except the leaderboard and achievement calls, which first require a
     * signed-in state that is only possible with a helper.
     */
    public static GameHelper mHelper = null;

    /**
     * Queued onto the GL thread so the native callback runs on the renderer's thread.
     */
    public void _GoogleLoginCallBack(final boolean alreadyLogined) {
        mGLSurfaceView.queueEvent(new Runnable() {
            public void run() {
                GoogleLoginCallBack(alreadyLogined);
            }
        });
    }

    /**
     * Sign-in is attempted only when login was set by an earlier success. Otherwise native code is
     * told "not logged in" right away, without any prompt.
     */
    public void _OnGoogleStart() {

        if (mHelper == null) {
            _GoogleLoginCallBack(false);
            return;
        }

        SharedPreferences achievements = getSharedPreferences("google_login", MODE_PRIVATE);
        int login = achievements.getInt("login", 0);
        if (login > 0) {
            mHelper.a((Activity) this);
        } else {
            _GoogleLoginCallBack(false);
        }
    }

    public boolean _GetIsLogin() {
        if (mHelper == null)
            return false;

        return mHelper.c();
    }

    public GoogleApiClient _GetApiClient() {
        if (mHelper == null)
            return null;

        return mHelper.b();
    }

    /**
     * On API 23 and above without GET_ACCOUNTS, it requests the permission under code 1 and stops.
     * onRequestPermissionsResult calls this method again once the permission is granted. When
     * already signed in, or when there is no helper, the current state is reported instead of
     * starting the sign-in flow.
     */
    public void _SetGoogleLogIn() {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, 1);
                return;
            }
        }

        if (mHelper != null && !GetIsLogin()) {
            context.runOnUiThread(new Runnable() {
                public void run() {
                    mHelper.f();
                }
            });
        } else {
            _GoogleLoginCallBack(GetIsLogin());
        }
    }

    /**
     * Prompts automatically only while the user has never signed in, fewer than three prompts have
     * been made and the stored permission is 1. The permission default of 0 on API 23+ and 1 below
     * matches onCreate, which writes that key only on API 23+. Example: a loginCnt of 2 becomes 3
     * and prompts; the next call falls through to _OnGoogleStart, which reports false.
     */
    public void _SetGoogleLogInThreeTime() {
        SharedPreferences mPrefs = getSharedPreferences("google_login", MODE_PRIVATE);
        int loginCnt = mPrefs.getInt("loginCnt", 0);
        int logined = mPrefs.getInt("login", 0);
        int permission = mPrefs.getInt("loginPermission", android.os.Build.VERSION.SDK_INT >= 23 ? 0 : 1);

        if (logined == 0 && loginCnt < 3 && permission == 1) {
            SharedPreferences.Editor ed = mPrefs.edit();
            ed.putInt("loginCnt", loginCnt + 1);
            ed.commit();

            _SetGoogleLogIn();
        } else {
            _OnGoogleStart();
        }
    }

    /**
     * Clearing login stops _OnGoogleStart from signing in again by itself. Native code is told
     * false whether or not a helper exists.
     */
    public void _SetGoogleLogOut() {
        if (mHelper == null)
            _GoogleLoginCallBack(false);
        else {
            mHelper.e();
            SharedPreferences achievements = getSharedPreferences("google_login", MODE_PRIVATE);
            SharedPreferences.Editor edit = achievements.edit();
            edit.putInt("login", 0);
            edit.commit();

            _GoogleLoginCallBack(false);
        }
    }

    /**
     * Opens the system add-account screen filtered to the "com.google" account type. Request code
     * 0 has no branch of its own in onActivityResult and is only forwarded to the helper.
     */
    public void _StartAddAccount() {
        Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[]{"com.google"});
        this.startActivityForResult(intent, 0);
    }


    /**
     * Negative scores and signed-out calls are dropped. leaderboard_id indexes leaderboardIds, and
     * the outcome reaches native code through LeaderboardCallback.
     */
    public void _SetLeaderboardScore(int leaderboard_id, long score) {
        if(GetIsLogin() == false || score < 0) {
            return;
        }

        com.google.android.gms.games.c.j.a(mHelper.b(),
                getString(leaderboardIds[leaderboard_id]), score).setResultCallback(new LeaderboardCallback());
    }


    /**
     * Values of zero or less, and signed-out calls, are dropped. The percent is passed unchanged
     * to the achievement call, and AchievementCallback reports the outcome.
     */
    public void _SetAchievementStep(int achievement_id, int percent) {
        if (GetIsLogin() == false || percent <= 0) {
            return;
        }

        com.google.android.gms.games.c.g.a(mHelper.b(),
                getString(achievementIds[achievement_id]), percent).setResultCallback(new AchievementCallback());
    }

    /**
     * Started with startActivity, so this screen's result never reaches onActivityResult.
     */
    public void _ShowSnapshots() {
        if(GetIsLogin()) {
            Intent intent = com.google.android.gms.games.c.s.a(mHelper.b(), "Select a snap", true, true, 5);
            startActivity(intent);
        }
    }

    /**
     * Request code 5001 is the one onActivityResult checks for the 10001 sign-out response.
     */
    public void _ShowAchievement() {
        if (_GetIsLogin()) {
            Intent intent = com.google.android.gms.games.c.g.a(mHelper.b());
            startActivityForResult(intent, 5001);
        }
    }

    public void _ShowLeaderboard() {
        if (_GetIsLogin()) {
            Intent intent = com.google.android.gms.games.c.j.a(mHelper.b());
            startActivityForResult(intent, 5001);
        }
    }


    /**
     * Maps status code 0 to true and anything else to false, then runs the native callback on the
     * GL thread. LeaderboardCallback calls the same native method, so native code cannot tell the
     * two results apart.
     */
    class AchievementCallback implements ResultCallback {

        public void onAchievementResult(final com.google.android.gms.games.achievement.c result) {
            mGLSurfaceView.queueEvent(new Runnable() {
                public void run() {
                    BridgeMain.SetGoogleServiceNextSetp(result.getStatus().getStatusCode() == 0 ? true : false);
                }
            });
        }

        @Override
        public void onResult(Result result) {
            onAchievementResult((com.google.android.gms.games.achievement.c)result);
        }
    }


    class LeaderboardCallback implements ResultCallback {
        public void onLeaderboardResult(final com.google.android.gms.games.a.b_2 result) {
            mGLSurfaceView.queueEvent(new Runnable() {
                public void run() {
                    BridgeMain.SetGoogleServiceNextSetp(result.getStatus().getStatusCode() == 0 ? true : false);
                }
            });

        }

        @Override
        public void onResult(Result result) {
            onLeaderboardResult((com.google.android.gms.games.a.b_2)result);
        }
    }


    /**
     * Request code 1 comes from _SetGoogleLogIn. When the first result is granted the sign-in is
     * retried; otherwise the renderer's touch state is set to 0.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    BridgeMain.this._SetGoogleLogIn();
                } else {
                    mGLRenderer.onSetTouchState(0);  // Permission denied
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onGetGift(JSONObject param) {
        super.onGetGift(param);
    }

    @Override
    public void onGetGiftFailed(String errMsg) {

    }

    /**
     * The tracker hook runs only when the lock is off, because mobileAppTracker is null otherwise.
     */
    @Override
    public void onCircleGameResume() {
        super.onCircleGameResume();

        if(!IsLockLocale()) {
            mobileAppTracker.c();
        }
    }
}
