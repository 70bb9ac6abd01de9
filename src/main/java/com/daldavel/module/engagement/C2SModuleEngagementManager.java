/*
 * Runs engagement events one at a time, routing each to the module that handles its path and
 * reporting the start and end through C2SModule.delegate. Each event is a JSON string whose
 * "events" array holds, at index 0, an object with an "event" entry. FnModuleEngagementCB takes
 * events from C2SModuleEngagement: if isReadyEngagement() is false, the raw string is queued in
 * engagementQueue; otherwise "hive" events call startEngagementProcess, which sets the static
 * isProcess flag, then a processor chosen by path prefix. The processor's completion handler calls
 * endEngagementProcess, which reports the result, clears isProcess and replays the next queued
 * event through doNextEngagementProcess.
 */
package com.daldavel.module.engagement;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daldavel.module.C2SModule;
import com.daldavel.module.C2SModuleApi;
import com.daldavel.module.C2SModuleArgument;
import com.daldavel.module.C2SModuleCompletionHandler;
import com.daldavel.module.C2SModuleEngagement;
import com.daldavel.module.C2SModuleError;
import com.daldavel.module.C2SModuleHivePromotion;
import com.daldavel.module.C2SModulePromotion;
import com.daldavel.module.C2SModuleSns;
import com.daldavel.module.activeuser.ActiveUserData;
import com.daldavel.module.manager.ModuleEngagement;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every lifecycle override further down has an empty body, so this module acts only through its
 * engagement callbacks and the processors they reach.
 */
public class C2SModuleEngagementManager extends C2SModule {
    /**
     * getTargetApiFromString produces only Auth, Social, Offerwall, Mercury, Game and Unknown; the
     * other constants are never assigned by the code here.
     */
    public enum TargetModuleType {
        TargetModuleTypeNone,
        TargetModuleTypeActiveUser,
        TargetModuleTypePush,
        TargetModuleTypeInApp,
        TargetModuleTypeMercury,
        TargetModuleTypeOfferwall,
        TargetModuleTypeAuth,
        TargetModuleTypeSocial,
        TargetModuleTypeHiveIAP,
        TargetModuleTypeAdultAuthorization,
        TargetModuleTypeGame,
        TargetModuleTypeUnknown,
    }

    /**
     * FIFO of EngagementData for events that arrived while an engagement was running or the user
     * was not logged in; the raw type means poll() results are cast back to EngagementData.
     */
    private Queue           engagementQueue = null;
    /**
     * Static, so every FnModuleEngagementCB instance, including the ones doNextEngagementProcess
     * creates, sees the same busy state; it is true from startEngagementProcess until
     * endEngagementProcess.
     */
    static private boolean  isProcess       = false;

    /**
     * Both conditions must hold: no engagement running and ModuleEngagement reporting a logged-in
     * user; either one failing sends new events to the queue instead.
     */
    static public boolean isReadyEngagement() {
        if (isProcess == false &&
                true == ModuleEngagement.getIsLoggedIn()) {
            return true;
        }
        return false;
    }

    static public boolean isInProgress() {
        return isProcess;
    }

    public C2SModuleEngagementManager() {
        // Registering a callback bound to this instance makes events from C2SModuleEngagement land
        // in this instance's queue and use this instance's path map.
        C2SModuleEngagement.setHiveEngagementListener(new FnModuleEngagementCB());
        engagementQueue = new LinkedList<>();
        isProcess = false;

        // Maps an exact event path, leading slash included, to the API under which
        // endEngagementProcess reports the final result; a path missing from the map is reported
        // as EngagementEnd.
        C2SModuleApiMatchEngagementApi = new HashMap<>();
        C2SModuleApiMatchEngagementApi.put("/authlogin", C2SModuleApi.SnsLogin);
        C2SModuleApiMatchEngagementApi.put("/socialinquery", C2SModuleApi.SnsShow);
        // Both spellings of the social inquiry path map to SnsShow, matching the two prefixes
        // processSocial accepts.
        C2SModuleApiMatchEngagementApi.put("/socialinquiry", C2SModuleApi.SnsShow);

        // The promotion entries are chosen once, here, from whether hivePromotion is set; a later
        // change to hivePromotion does not update the map.
        if (hivePromotion != null) {
            C2SModuleApiMatchEngagementApi.put("/promotionshow", C2SModuleApi.HivePromotionShow);
            C2SModuleApiMatchEngagementApi.put("/offerwallshow", C2SModuleApi.HivePromotionShow);
            C2SModuleApiMatchEngagementApi.put("/promotion/companion", C2SModuleApi.PromotionCompanion);
        } else {
            C2SModuleApiMatchEngagementApi.put("/promotionshow", C2SModuleApi.PromotionShow);
            C2SModuleApiMatchEngagementApi.put("/offerwallshow", C2SModuleApi.PromotionShow);
            C2SModuleApiMatchEngagementApi.put("/promotion/companion", C2SModuleApi.PromotionCompanion);
        }
        C2SModuleApiMatchEngagementApi.put("/promotioncoupon", C2SModuleApi.EngagementConsumeCoupon);
    }

    public  Map<String, C2SModuleApi>            C2SModuleApiMatchEngagementApi;

    public interface OnProcessEngagement {
        void onProcessEngagement();
        void onProcessHiveEngagement(String from, String event);
        void onProcessGameEngagement(String from, String event);
    }

    /**
     * Keeps the unparsed event string so a queued event can be parsed again from scratch when it
     * is replayed.
     */
    public class EngagementData {
        public String from;
        public String event;
    }

    /**
     * Inner class, so each instance works on the enclosing manager's queue and map; creating new
     * instances does not create new state.
     */
    public class FnModuleEngagementCB implements OnProcessEngagement
    {
        /**
         * External trigger to replay at most one queued event.
         */
        public void onProcessEngagement() {
            doNextEngagementProcess();
        }

        @Override
        public void onProcessGameEngagement(final String from, final String event) {
            C2SModuleEngagement.LogD("[C2SModuleEngagementManager] onProcessGameEngagement isReadyEngagement() : " + isReadyEngagement());
            if (isReadyEngagement()) {
                C2SModuleArgument resultArg = new C2SModuleArgument();
                try {
                    JSONObject parameter = new JSONObject(event);
                    JSONArray jsonArray = parameter.getJSONArray("events");
                    // Only index 0 is read; later entries are ignored, and an empty array throws
                    // JSONException, which the catch below handles.
                    JSONObject eventObj = jsonArray.getJSONObject(0);
                    JSONObject eventData = eventObj.getJSONObject("event");
                    C2SModuleArgument param = new C2SModuleArgument(eventData);
                    C2SModule.delegate.C2SModuleResult(C2SModuleApi.EngagementGameScheme, param, null);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    C2SModuleError errorInvalidJsonFormat = new C2SModuleError(ModuleEngagement.ERROR_MESSAGE.INVALID_JSON_FORMAT.toString(), C2SModuleError.Code.InvalidJsonFormat);
                }

                // Runs whether or not parsing succeeded, so one malformed game payload does not
                // stop the queue from draining.
                doNextEngagementProcess();
            } else {
                // The raw string is queued and parsed again when doNextEngagementProcess replays
                // it.
                pushEngagementDataQueue(from, event);
            }
        }

        public void onProcessHiveEngagement(final String from, final String event) {
            C2SModuleEngagement.LogD("[C2SModuleEngagementManager] onProcessHiveEngagement isReadyEngagement() : " + isReadyEngagement());
            if (isReadyEngagement()) {
                try {
                    JSONObject parameter = new JSONObject(event);
                    JSONArray jsonArray = parameter.getJSONArray("events");
                    JSONObject eventObj = jsonArray.getJSONObject(0);
                    JSONObject eventData = eventObj.getJSONObject("event");
                    // "path" drives both the processor choice and the map lookup in
                    // endEngagementProcess, e.g. "/authlogin".
                    final String api = eventData.getString("path");
                    // org.json's get throws JSONException for a missing key, so a hive event with
                    // no "query" entry ends in the catch below.
                    Object queryObj = eventData.get("query");
                    if (eventData.has("queryData")) {
                        String queryData = eventData.getString("queryData");
                    }

                    String urlParameter = null;
                    // Only a JSON object becomes parameters; a string, array or JSON null leaves
                    // urlParameter null, so paramDic is null and the processors that need
                    // parameters answer "wrong parameter".
                    if (queryObj != null && queryObj instanceof JSONObject) {
                        urlParameter = queryObj.toString();
                    }

                    final TargetModuleType targetType = getTargetApiFromString(api);
                    final C2SModuleArgument paramDic = urlParameters(urlParameter);
                    // isProcess is set and EngagementStart sent before the processor runs, so
                    // events that arrive while it runs are queued rather than started alongside
                    // it.
                    startEngagementProcess(api, paramDic);

                    C2SModuleEngagement.LogD("[C2SModuleEngagementManager] onProcessHiveEngagement from : " + from);
                    // When the event came from the module whose name is
                    // ModuleEngagement.MODULE_NAME.MERCURY, its open dialogs are closed before the
                    // processor shows anything.
                    if(from != null && from.equals(ModuleEngagement.MODULE_NAME.MERCURY.getValue())) {
                        promotion.libMercury.closeAllDialog();
                    }
                    // Every processor path eventually calls this handler, and through
                    // endEngagementProcess that releases isProcess and replays the queue.
                    callProcessorFunction(targetType, api, paramDic, new C2SModuleCompletionHandler() {
                        @Override
                        public void onComplete(C2SModuleArgument result1, C2SModuleError error) {
                            endEngagementProcess(api, paramDic, result1, error);
                        }
                    });

                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    C2SModuleError errorInvalidJsonFormat = new C2SModuleError(ModuleEngagement.ERROR_MESSAGE.INVALID_JSON_FORMAT.toString(), C2SModuleError.Code.InvalidJsonFormat);
                }

            } else {
                pushEngagementDataQueue(from, event);
            }
        }
    }

    @Override
    public void onActivityResultInternal(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int i, @NonNull String[] strings, @NonNull int[] ints) {

    }

    @Override
    public void onNewIntentInternal(Intent intent) {

    }

    @Override
    public void onRestartInternal() {

    }

    @Override
    public void onStartInternal() {

    }

    @Override
    public void onResumeInternal() {

    }

    @Override
    public void onPauseInternal() {

    }

    @Override
    public void onStopInternal() {

    }

    @Override
    public void onDestroyInternal() {

    }

    @Override
    public void onWindowFocusChangedInternal(boolean hasFocus) {

    }

    private C2SModuleError getUnknownApiError() {
        // Shared by every processor for paths it does not recognise; the FailOperation code makes
        // processSocial's non-zero check pass.
        return new C2SModuleError("[C2SModuleEngagementManager] Unknown Engagement api", C2SModuleError.Code.FailOperation);
    }

    /**
     * Copies result into a new argument and adds egArg under "engagementArg", with either null
     * replaced by an empty argument; e.g. result {a:1} with egArg {type:"/authlogin", params:{}}
     * gives {a:1, engagementArg:{type:"/authlogin", params:{}}}.
     */
    private C2SModuleArgument attachResultToEngagementParamDictionary(C2SModuleArgument result, final C2SModuleArgument egArg) {
        C2SModuleEngagement.LogD("[C2SModuleEngagementManager] attachResultToEngagementParamDictionary");
        C2SModuleArgument egArgtemp = egArg;
        C2SModuleArgument resultTemp = result;
        if (egArgtemp == null) {
            egArgtemp = new C2SModuleArgument();
        }

        if (resultTemp == null) {
            resultTemp = new C2SModuleArgument();
        }

        C2SModuleArgument attachResultDic = new C2SModuleArgument(resultTemp);
        attachResultDic.put("engagementArg", egArgtemp);

        return attachResultDic;
    }

    /**
     * Map version of the same merge: the copied result gets interworkArg under "interworkArg",
     * with nulls replaced by empty maps.
     */
    private Map<String, Map<String, String>> attachResultToEngagementParamDictionary(Map<String, Map<String, String>> result, final Map<String, String> interworkArg) {
        Map<String, String> interworkArgTemp = interworkArg;
        Map<String, Map<String, String>> resultTemp = result;
        if (interworkArgTemp == null) {
            interworkArgTemp = new HashMap<>();
        }

        if (resultTemp == null) {
            resultTemp = new HashMap<>();
        }

        Map<String, Map<String, String>> attachResultDic = new HashMap<>(resultTemp);
        attachResultDic.put("interworkArg", interworkArgTemp);

        return attachResultDic;
    }

    private void pushEngagementDataQueue(final EngagementData data) {
        engagementQueue.add(data);
    }

    private void pushEngagementDataQueue(final String from, final String event) {
        C2SModuleEngagement.LogD("[C2SModuleEngagementManager] pushEngagementDataQueue from : " + from + " event : " + event);
        EngagementData data = new EngagementData();
        data.from = from;
        data.event = event;
        pushEngagementDataQueue(data);
    }

    /**
     * Returns null on an empty queue, which doNextEngagementProcess treats as nothing to do.
     */
    private EngagementData popInterworkDataQueue() {
        if (!engagementQueue.isEmpty()) {
            return (EngagementData)engagementQueue.poll();
        }
        return null;
    }

    /**
     * Takes one event from the head and sends it back through the matching callback, which checks
     * isReadyEngagement() again; if that is still false the event is pushed to the tail, behind
     * anything queued after it.
     */
    public void doNextEngagementProcess() {
        C2SModuleEngagement.LogD("[C2SModuleEngagementManager] doNextEngagementProcess");
        EngagementData nextData = popInterworkDataQueue();
        if (nextData != null) {
            try {
                JSONObject parameter = new JSONObject(nextData.event);
                JSONArray jsonArray = parameter.getJSONArray("events");
                JSONObject eventObj = jsonArray.getJSONObject(0);
                JSONObject eventData = eventObj.getJSONObject("event");
                // getString throws for a missing "host", so such an event is dropped through the
                // catch below.
                String eventHost = eventData.getString("host");

                if (TextUtils.equals(eventHost, "hive")) {
                    new FnModuleEngagementCB().onProcessHiveEngagement(nextData.from, nextData.event);
                } else if (TextUtils.equals(eventHost, "game")) {
                    new FnModuleEngagementCB().onProcessGameEngagement(nextData.from, nextData.event);
                } else {
                    C2SModuleError errorInvalidJsonFormat = new C2SModuleError(ModuleEngagement.ERROR_MESSAGE.INVALID_JSON_FORMAT.toString(), C2SModuleError.Code.InvalidJsonFormat);
                }

            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
                C2SModuleError errorInvalidJsonFormat = new C2SModuleError(ModuleEngagement.ERROR_MESSAGE.INVALID_JSON_FORMAT.toString(), C2SModuleError.Code.InvalidJsonFormat);
            }

        }
    }

    /**
     * Copies egArg and adds "type" without its leading slash; e.g. "/authlogin" with {x:"1"} gives
     * {x:"1", type:"authlogin"}.
     */
    private Map<String, String> getInterworkResultArg(final String egAPi, Map<String, String> egArg)
    {
        C2SModuleEngagement.LogD("[C2SModuleEngagementManager] getInterworkResultArg api : " + egAPi);
        Map<String, String> egParam = null;

        if (egArg != null) {
            egParam = new HashMap(egArg);
        } else {
            egParam = new HashMap<>();
        }
        egParam.put("type", removeSlashApi(egAPi));
        return egParam;
    }

    /**
     * Builds {type: egAPi, params: copy of egArg}, keeping the leading slash; a null egArg gives
     * empty params.
     */
    private C2SModuleArgument getEngagementResultArg(final String egAPi, C2SModuleArgument egArg)
    {
        C2SModuleEngagement.LogD("[C2SModuleEngagementManager] getEngagementResultArg api : " + egAPi);
        C2SModuleArgument egParam = null;

        if (egArg != null) {
            egParam = new C2SModuleArgument(egArg);
        } else {
            egParam = new C2SModuleArgument();
        }

        C2SModuleArgument mArg = new C2SModuleArgument();
        mArg.put("type", egAPi);
        mArg.put("params", egParam);

        return mArg;
    }

    /**
     * Exact lookup in C2SModuleApiMatchEngagementApi; e.g. "/promotioncoupon" gives
     * EngagementConsumeCoupon, while "/gamefoo" has no entry and gives EngagementEnd.
     */
    private C2SModuleApi getC2SModuleApiMatchingFromInterworkApi(final String egAPi)
    {
        C2SModuleEngagement.LogD("[C2SModuleEngagementManager] getC2SModuleApiMatchingFromInterworkApi");
        C2SModuleApi      egModuleApi = null;

        egModuleApi = C2SModuleApiMatchEngagementApi.get(egAPi);
        if (egModuleApi != null) {
            return egModuleApi;
        } else {
            return C2SModuleApi.EngagementEnd;
        }
    }

    /**
     * Returns null for a null or empty string, and also when the string is not a JSON object,
     * after printing the stack trace.
     */
    private C2SModuleArgument urlParameters(final String urlString)
    {
        C2SModuleArgument params = null;

        if (urlString == null || urlString.equals(""))
            return params;

        try {
            params = new C2SModuleArgument(new JSONObject(urlString));

        } catch (JSONException jsonexception) {
            jsonexception.printStackTrace();

        }

        return params;
    }

    /**
     * Maps a path to a processor by prefix: "/authlogin" gives Auth, "/socialinquiry" Social,
     * "/offerwallshow" Offerwall, and "/promotionshow", "/promotioncoupon" and
     * "/promotion/companion" all give Mercury; a path matching none stays Unknown.
     */
    private TargetModuleType getTargetApiFromString(final String api)
    {
        TargetModuleType targetType = TargetModuleType.TargetModuleTypeUnknown;

        String[] targetArray = {
                "/auth", "/social", "/offerwall",
                "/promotion", "/game"
        };
        TargetModuleType[] targetTypeArray = {
                TargetModuleType.TargetModuleTypeAuth, TargetModuleType.TargetModuleTypeSocial, TargetModuleType.TargetModuleTypeOfferwall,
                TargetModuleType.TargetModuleTypeMercury, TargetModuleType.TargetModuleTypeGame
        };
        // The loop does not stop at a match and a later match would overwrite an earlier one, but
        // none of these five prefixes begins with another, so at most one matches.
        for (int i = 0; i < targetArray.length; i++) {
            String prefix = targetArray[i];

            if (api.startsWith(prefix)) {
                targetType = targetTypeArray[i];
            }
        }

        return targetType;
    }

    /**
     * Calls the processor for the target type; Auth falls through to the Social case, and the
     * returned query is null on every path.
     */
    private String getFunctionSelectorFromApi(final TargetModuleType targetApi, final String mercuryApi, final C2SModuleArgument param, final C2SModuleCompletionHandler completionHandler)
    {
        C2SModuleEngagement.LogD("[C2SModuleEngagementManager] getFunctionSelectorFromApi");
        String query = null;

        switch (targetApi) {
            // auth apis fall through and are handled together with social apis
            case TargetModuleTypeAuth: {
            }
            case TargetModuleTypeSocial: {
                processSocial(mercuryApi, param, completionHandler);
                break;
            }
            case TargetModuleTypeMercury: {
                processMercury(mercuryApi, param, completionHandler);
                break;
            }
            case TargetModuleTypeOfferwall: {
                processOfferwall(mercuryApi, param, completionHandler);
                break;
            }
            case TargetModuleTypeGame: {

                processGame(mercuryApi, param, completionHandler);
                break;
            }
            default:
                processUnknown(mercuryApi, param, completionHandler);
                break;
        }

        return query;
    }

    /**
     * Strips at most one leading slash: "/authlogin" becomes "authlogin" and "//x" becomes "/x".
     */
    private String removeSlashApi(final String api) {
        String removeSlashApi = api;
        if (api.startsWith("/")) {
            removeSlashApi = api.substring(1);
        }

        return removeSlashApi;
    }

    private void startEngagementProcess(final String egAPi, final C2SModuleArgument egArg)
    {
        C2SModuleEngagement.LogD("[C2SModuleEngagementManager] startEngagementProcess");
        // Set before the delegate call, so an event delivered during that call is already queued.
        isProcess = true;

        C2SModuleArgument result = new C2SModuleArgument();
        // The result starts empty, so the EngagementStart payload is only
        // {engagementArg:{type:egAPi, params:...}}.
        result = attachResultToEngagementParamDictionary(result, getEngagementResultArg(egAPi, egArg));

        C2SModule.delegate.C2SModuleResult(C2SModuleApi.EngagementStart, result, null);
    }

    private void endEngagementProcess(final String egAPi, final C2SModuleArgument egParam, final C2SModuleArgument result, final C2SModuleError error)
    {
        C2SModuleEngagement.LogD("[C2SModuleEngagementManager] endEngagementProcess");
        // The delegate receives the mapped API for the path, not a fixed end event, unless the
        // path has no entry, in which case it is EngagementEnd.
        C2SModuleApi      api = getC2SModuleApiMatchingFromInterworkApi(egAPi);
        C2SModuleArgument attachResult = attachResultToEngagementParamDictionary(result, getEngagementResultArg(egAPi, egParam));

        C2SModule.delegate.C2SModuleResult(api, attachResult, error);

        // Must be cleared before the replay: doNextEngagementProcess goes back through
        // isReadyEngagement(), and a still-set flag would push the next event back onto the queue.
        isProcess = false;
        doNextEngagementProcess();
    }

    private void callProcessorFunction(final TargetModuleType egModuleArray, final String egAPi, final C2SModuleArgument egParam, final C2SModuleCompletionHandler completionHandler)
    {
        C2SModuleEngagement.LogD("[C2SModuleEngagementManager] callProcessorFunction");
        getFunctionSelectorFromApi(egModuleArray, egAPi, egParam, completionHandler);
    }

    /**
     * Handles the three promotion paths; each one with parameters does its work 500 ms later on
     * the main looper, and a null param completes at once with a wrong-parameter error.
     */
    private void processMercury(final String api, final C2SModuleArgument param, final C2SModuleCompletionHandler completionHandler)
    {
        C2SModuleEngagement.LogD("[C2SModuleEngagementManager] processMercury");

        if (api.startsWith("/promotionshow")) {
            if (param != null) {

                // The handler is called only after the delayed work, so isProcess stays true for
                // the whole delay and later events are queued.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // An empty "type" leaves the content id at 0, which gives a customView; a
                        // non-numeric one ends the engagement with a wrong-parameter error.
                        if( hivePromotion != null) {
                            C2SModuleArgument rargs = new C2SModuleArgument();
                            String viewId = param.getString("type");
                            int nID = 0;
                            if(!TextUtils.isEmpty(viewId)) {
                                try {
                                    nID = new Integer(param.getString("type"));
                                } catch (NumberFormatException e) {
                                    completionHandler.onComplete(null, new C2SModuleError("[C2SModuleEngagementManager] wrong parameter", C2SModuleError.Code.FailOperation));
                                    return;
                                }
                            }
                            String type = "customView";
                            // Ids from 100000 to 299999 open a customBoard; e.g. 150000 gives
                            // customBoard, while 42 and 300000 give customView.
                            if( nID >= 100000 && nID < 300000) {
                                type = "customBoard";
                            }
                            if (param != null) {
                                rargs.put("queryData", param.toJSONObject().toString());
                            }
                            rargs.put("type", type);
                            // contentKey is the parsed id written back as text, so "0042" is sent
                            // as "42".
                            rargs.put("contentKey", String.valueOf(nID));
                            C2SModuleHivePromotion.Show(rargs, new C2SModuleCompletionHandler() {
                                @Override
                                public void onComplete(@Nullable C2SModuleArgument result, @Nullable C2SModuleError error) {
                                    C2SModuleArgument mresult = null;
                                    if( result != null ) {
                                        mresult = new C2SModuleArgument(result);
                                    }

                                    C2SModuleEngagement.LogD("[C2SModuleEngagementManager] processMercury customWebview onComplete");
                                    completionHandler.onComplete(mresult, error);
                                }
                            });
                        } else {
                            // Without hivePromotion the id is required: a "type" that is not a
                            // number completes with a wrong-parameter error before
                            // C2SModulePromotion.Show is called.
                            C2SModuleArgument rargs = new C2SModuleArgument();
                            if (param != null) {
                                rargs.put("queryData", param.toJSONObject().toString());
                            }
                            rargs.put("type", "customWebview");
                            int nID;
                            try {
                                nID = new Integer(param.getString("type"));
                            } catch (NumberFormatException e) {
                                completionHandler.onComplete(null, new C2SModuleError("[C2SModuleEngagementManager] wrong parameter", C2SModuleError.Code.FailOperation));
                                return;
                            }
                            // Stored as an int under "viewId" and always shown as a customWebview,
                            // unlike the board/view split above.
                            rargs.put("viewId", nID);

                            C2SModuleEngagement.LogD("[C2SModuleEngagementManager] processMercury customWebview show");
                            C2SModulePromotion.Show(rargs, new C2SModuleCompletionHandler() {
                                @Override
                                public void onComplete(@Nullable C2SModuleArgument result, @Nullable C2SModuleError error) {
                                    C2SModuleArgument mresult = null;
                                    if( result != null ) {
                                        mresult = new C2SModuleArgument(result);
                                    }

                                    C2SModuleEngagement.LogD("[C2SModuleEngagementManager] processMercury customWebview onComplete");
                                    completionHandler.onComplete(mresult, error);
                                }
                            });
                        }
                    }
                }, 500);

            } else {
                C2SModuleError error = new C2SModuleError("[C2SModuleEngagementManager] wrong parameter", C2SModuleError.Code.FailOperation);
                completionHandler.onComplete(null, error);
            }
        } else if (api.startsWith("/promotioncoupon")) {
            if (param != null) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        C2SModuleEngagement.LogD("[C2SModuleEngagementManager] processMercury consumeCoupon");
                        C2SModuleArgument rargs = new C2SModuleArgument();
                        // The lowercase "couponid" query key is sent on as "couponId", with the
                        // COUNTRY entry of ActiveUserData sent as "language".
                        rargs.put("couponId", param.getString("couponid"));
                        rargs.put("language", ActiveUserData.get(ActiveUserData.DATA_INDEX.COUNTRY));
                        if (param != null) {
                            rargs.put("queryData", param.toJSONObject().toString());
                        }
                        JSONObject additionalInfo = new JSONObject();
                        try {
                            additionalInfo.put("server", ActiveUserData.get(ActiveUserData.DATA_INDEX.SERVER_ID));
                            // The server id goes inside a JSON object passed as a string, e.g.
                            // {"server":"..."}.
                            rargs.put("additionalInfo", additionalInfo.toString());

                            C2SModuleEngagement.ConsumeCoupon(rargs, new C2SModuleCompletionHandler() {
                                @Override
                                public void onComplete(@Nullable C2SModuleArgument result, @Nullable C2SModuleError error) {
                                    C2SModuleEngagement.LogD("[C2SModuleEngagementManager] processMercury consumeCoupon onComplete");
                                    completionHandler.onComplete(result, error);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
            } else {
                C2SModuleError error = new C2SModuleError("[C2SModuleEngagementManager] wrong parameter", C2SModuleError.Code.FailOperation);
                completionHandler.onComplete(null, error);
            }

        } else if (api.startsWith("/promotion/companion")) {
            if (param != null) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only "tid" and "cid" are taken from the query and sent, as a JSON string
                        // under "deeplink", to C2SModulePromotion.Acquisition with type
                        // "companion".
                        String jsonString = null;
                        C2SModuleArgument rargs = new C2SModuleArgument();
                        JSONObject jsonParam = new JSONObject();
                        try {
                            if (param != null) {
                                String K_TID = "tid";
                                String K_CID = "cid";
                                C2SModuleEngagement.LogD("deeplink data tid : " + param.get(K_TID) + ", cid : " + param.get(K_CID));
                                jsonParam.put(K_TID, param.get(K_TID));
                                jsonParam.put(K_CID, param.get(K_CID));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        jsonString = jsonParam.toString();

                        String type = "companion";

                        rargs.put("type", type);
                        rargs.put("deeplink", jsonString);

                        C2SModulePromotion.Acquisition(rargs, new C2SModuleCompletionHandler() {
                            @Override
                            public void onComplete(@Nullable C2SModuleArgument result, @Nullable C2SModuleError error) {
                                C2SModuleArgument mresult = null;
                                if( result != null ) {
                                    mresult = new C2SModuleArgument(result);
                                }
                                C2SModuleEngagement.LogD("[C2SModuleEngagementManager] processMercury companion deeplink onComplete");
                                completionHandler.onComplete(mresult, error);
                            }
                        });
                    }
                }, 500);
            } else {
                C2SModuleError error = new C2SModuleError("[C2SModuleEngagementManager] wrong parameter(companion)", C2SModuleError.Code.FailOperation);
                completionHandler.onComplete(null, error);
            }
        } else {
            // Any other path completes with the original parameters and the unknown-api error,
            // which still ends the engagement and replays the queue.
            completionHandler.onComplete(param, getUnknownApiError());
        }
    }

    /**
     * Unlike processMercury, the offerwall is shown without a delay; the query is passed as
     * "queryData", and the "type" is "offerwall" on both branches.
     */
    private void processOfferwall(final String api, final C2SModuleArgument param, final C2SModuleCompletionHandler completionHandler)
    {
        C2SModuleEngagement.LogD("[C2SModuleEngagementManager] processOfferwall");

        if (api.startsWith("/offerwallshow")) {
            if (hivePromotion != null) {
                C2SModuleArgument rargs = new C2SModuleArgument();
                if (param != null) {
                    rargs.put("queryData", param.toJSONObject().toString());
                }
                rargs.put("type", "offerwall");

                C2SModuleHivePromotion.Show(rargs, new C2SModuleCompletionHandler() {
                    @Override
                    public void onComplete(@Nullable C2SModuleArgument result, @Nullable C2SModuleError error) {
                        C2SModuleArgument mresult = null;
                        if( result != null ) {
                            mresult = new C2SModuleArgument(result);
                        }
                        completionHandler.onComplete(mresult, error);
                    }
                });

            } else {
                C2SModuleArgument rargs = new C2SModuleArgument();
                if (param != null) {
                    rargs.put("queryData", param.toJSONObject().toString());
                }
                rargs.put("type", "offerwall");

                C2SModulePromotion.Show(rargs, new C2SModuleCompletionHandler() {
                    @Override
                    public void onComplete(@Nullable C2SModuleArgument result, @Nullable C2SModuleError error) {
                        C2SModuleArgument mresult = null;
                        if( result != null ) {
                            mresult = new C2SModuleArgument(result);
                        }
                        completionHandler.onComplete(mresult, error);
                    }
                });
            }

        } else {
            completionHandler.onComplete(param, getUnknownApiError());
        }
    }

    /**
     * C2SModuleSns.Login and Show return an error right away; only a non-zero code ends the
     * engagement here, otherwise completion is left to the handler passed to them.
     */
    private void processSocial(final String api, final C2SModuleArgument param, final C2SModuleCompletionHandler completionHandler)
    {
        C2SModuleEngagement.LogD("[C2SModuleEngagementManager] processSocial");
        C2SModuleError error = null;
        if(api.startsWith("/authlogin")) {
            C2SModuleArgument rargs = new C2SModuleArgument();
            if (param != null) {
                rargs.put("queryData", param.toJSONObject().toString());
            }
            error = C2SModuleSns.Login(rargs, completionHandler);
        } else if (api.startsWith("/socialinquery") || api.startsWith("/socialinquiry")) {
            C2SModuleArgument rargs = new C2SModuleArgument();
            if (param != null) {
                rargs.put("queryData", param.toJSONObject().toString());
            }
            rargs.put("type", "inquiry");

            error = C2SModuleSns.Show(rargs, completionHandler);
        } else {
            error = getUnknownApiError();
        }

        // A null error or code 0 counts as a successful start, so the handler is not called twice.
        if (error != null && error.getCodeToInteger() != 0) {
            completionHandler.onComplete(param, error);
        }
    }

    /**
     * Target types with no processor end at once with the unknown-api error.
     */
    private void processUnknown(final String api, final C2SModuleArgument param, C2SModuleCompletionHandler completionHandler)
    {
        C2SModuleEngagement.LogD("[C2SModuleEngagementManager] processUnknown");
        C2SModuleError error = getUnknownApiError();
        completionHandler.onComplete(param, error);
    }

    private void processGame(final String api, final C2SModuleArgument param, final C2SModuleCompletionHandler completionHandler)
    {
        C2SModuleEngagement.LogD("[C2SModuleEngagementManager] processGame");
        // Game paths finish at once with their parameters unchanged and no error;
        // endEngagementProcess reports them under the mapped API or EngagementEnd.
        completionHandler.onComplete(param, null);
    }
}
