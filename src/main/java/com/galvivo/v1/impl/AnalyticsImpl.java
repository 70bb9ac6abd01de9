/*
 * Sends analytics events for the app's entry funnel and for a few fixed event categories, and
 * hands delivery, saving and reloading of pending logs to the AnalyticsLogTransfer singleton. One
 * eagerly created instance is shared through getInstance, and its constructor calls
 * AnalyticsLogTransfer.getInstance so the transfer object exists before any send. Each event is
 * built as a JSONObject with a "category" key and passed to sendAnalyticsHiveLog. onPause saves
 * and clears the queued logs and onResume reloads them, so the two calls are expected to bracket
 * an Activity's time in the background.
 */
package com.galvivo.v1.impl;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.galvivo.v1.ConfigurationV1;
import com.galvivo.v1.impl.analytics.AnalyticsLogTransfer;

import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 애널리틱스
 */

public class AnalyticsImpl {
    private static final AnalyticsImpl analyticsImpl = new AnalyticsImpl() ;
    /**
     * Funnel values already sent in this process. A value is added only after its event was built
     * and handed off, so a call that failed while building can be retried, while a repeat of a
     * value already sent is dropped.
     */
    private HashSet<String> usedFunnelStrings = new HashSet<>();

    private AnalyticsImpl() {
        AnalyticsLogTransfer.getInstance();
    }

    public static AnalyticsImpl getInstance() {
        return analyticsImpl;
    }

    /**
     * Reports whether a class with the given name can be loaded; any exception from the lookup
     * gives false.
     */
    private boolean isExistClass(String name) {
        boolean result = false;
        try {
            Class.forName(name);
            result = true;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Sends at most one entry-funnel event for each distinct funnelTrack, which must be a decimal
     * integer string. For example, "900" becomes sectionId 900, and a second call with "900"
     * returns at the duplicate check. "abc" throws NumberFormatException at Integer.valueOf; the
     * exception is swallowed and the value is not recorded. tag3 is added only when it is
     * non-empty.
     */
    public void sendUserEntryFunnelsLogs(String funnelTrack, String tag3) {
        if (TextUtils.isEmpty(funnelTrack)) {
            if(ConfigurationV1.getUseLog())
                Log.d("HIVEConfiguration", "[AnalyticsImpl] sendUserEntryFunnelsLogs funnelTrack is empty.");
            return;
        }

        if (usedFunnelStrings.contains(funnelTrack)) {
            if(ConfigurationV1.getUseLog())
                Log.d("HIVEConfiguration", "[AnalyticsImpl] sendUserEntryFunnelsLogs funnelTrack is duplicated.");
            return;
        }

        try {
            JSONObject result = new JSONObject();
            result.put("category", "hive_user_entry_log");
            result.put("sectionId", Integer.valueOf(funnelTrack));
            if (!TextUtils.isEmpty(tag3))
                result.put("tag3", tag3);

            if(ConfigurationV1.getUseLog()) {
                Log.d("HIVEConfiguration", "[AnalyticsImpl] sendUserEntryFunnelsLogs data : " + result.toString());
            }

            AnalyticsImpl.getInstance().sendAnalyticsHiveLog(result);
            usedFunnelStrings.add(funnelTrack);
        } catch (JSONException e) {
            if(ConfigurationV1.getUseLog())
                e.printStackTrace();

        } catch (NumberFormatException e) {
            if(ConfigurationV1.getUseLog())
                e.printStackTrace();
        }
    }

    /**
     * Turns an enum stage into its numeric string (LOGIN gives 400 + 500 = 900), so it goes
     * through the same empty, duplicate and parse checks as any other value, with no tag3.
     */
    public static void sendUserEntryFunnelsLogs(FunnelsTrack funnelsTrackFactor) {
        getInstance().sendUserEntryFunnelsLogs(funnelsTrackFactor.getValue() + "", null);
    }

    public void initialize () {
        AnalyticsLogTransfer.getInstance().initialize() ;
    }

    /**
     * Persists the pending logs held by the transfer object and clears them; onResume loads them
     * back.
     */
    public void onPause(Activity activity) {
        if(ConfigurationV1.getUseLog())
            Log.d("HIVEConfiguration", "[AnalyticsImpl] onPause");
        AnalyticsLogTransfer.getInstance().saveAndClearLog();
    }

    public void onResume(Activity activity) {
        if(ConfigurationV1.getUseLog())
            Log.d("HIVEConfiguration", "[AnalyticsImpl] onResume");

        AnalyticsLogTransfer.getInstance().loadSavedLog();
    }

    /**
     * Asks the transfer object how many logs have not yet been delivered.
     */
    public int remainAnalyticsLogCount() {
        if(ConfigurationV1.getUseLog())
            Log.d("HIVEConfiguration", "[AnalyticsImpl] remainAnalyticsLogCount : " + AnalyticsLogTransfer.getInstance().remainLogCount());
        return AnalyticsLogTransfer.getInstance().remainLogCount();
    }

    public boolean sendAnalyticsHiveLog (JSONObject log) {
        return AnalyticsLogTransfer.getInstance().sendAnalyticsHiveLog(log) ;
    }

    public boolean sendAnalyticsLog (Map<String, Object> log) {
        return AnalyticsLogTransfer.getInstance().sendAnalyticsLog(log) ;
    }

    public boolean sendAnalyticsLog (JSONObject log) {
        return AnalyticsLogTransfer.getInstance().sendAnalyticsLog(log) ;
    }

    /**
     * The server argument is stored under "emulator" and category under "baseData". If building
     * throws a JSONException, it is printed and the partly built object is still sent.
     */
    public void sendClientEmulatorBaseDataLog (String server, String category) {
        JSONObject result = new JSONObject();
        try {
            result.put("category", "hive_client_emulator_base_data_log");
            result.put("emulator", server);
            result.put("baseData", category);
            if(ConfigurationV1.getUseLog())
                Log.d("HIVEConfiguration", "[AnalyticsImpl] sendClientEmulatorBaseDataLog data : " + result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendAnalyticsHiveLog(result);
    }

    public void sendLoginServerSelectLog () {
        JSONObject result = new JSONObject();
        try {
            result.put("category", "hive_login_server_select_log");
            if(ConfigurationV1.getUseLog())
                Log.d("HIVEConfiguration", "[AnalyticsImpl] sendLoginServerSelectLog data : " + result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendAnalyticsHiveLog(result);
    }

    /**
     * start and length are written unchanged as session_start and session_length, in whatever
     * units the caller uses.
     */
    public void sendSessionTimespan (long start, long length) {
        JSONObject result = new JSONObject();
        try {
            result.put("category", "hive_session_timespan");
            result.put("session_start", start);
            result.put("session_length", length);
            if(ConfigurationV1.getUseLog())
                Log.d("HIVEConfiguration", "[AnalyticsImpl] sendSessionTimespan data : " + result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendAnalyticsHiveLog(result);
    }

    /**
     * Each id is 400 plus an offset, so SELECT_SERVER is 500 and PROMOTION_BANNER is 1000.
     * getValue returns the id that ends up as sectionId.
     */
    public enum FunnelsTrack {
        CREATE_ANALYTICS_ID(400),
        PERMISSION_POPUP(400 + 10),
        NOTICE_POPUP(400 + 20),
        AGREEMENT_POPUP(400 + 30),
        SELECT_SERVER(400 + 100),
        SERVER_MAINTENANCE_POPUP(400 + 200),
        ADDITIONAL_DOWNLOAD(400 + 300),
        ADDITIONAL_DOWNLOAD_COMPLETE(400 + 400),
        LOGIN(400 + 500),
        PROMOTION_BANNER(400 + 600);

        private int id;

        private FunnelsTrack(int id) {
            this.id = id;
        }

        public int getValue() {
            return id;
        }
    }

}
