/*
 * Runs the module's promotion features from one eagerly created singleton. Requests go through
 * PromotionNetwork, and their reply callbacks parse the JSON, usually test result_code for 200,
 * and then open a dialog, start NewsV2Activity or hand data to the caller's listener. Four showing
 * flags and two dialog fields are shared state. Each flag is set just before its dialog is created
 * and cleared only by that dialog's close callbacks, so an overlapping call is dropped with a
 * toast. initialize primes the offerwall state, banner images and the navigation the news path
 * needs, and small values persist through Property, which is loaded on demand before use.
 */
package com.daldavel.module.hivepromotion.impl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.daldavel.module.hivepromotion.Promotion;
import com.daldavel.module.hivepromotion.ResultAPI;
import com.daldavel.module.hivepromotion.base.HttpClient;
import com.daldavel.module.hivepromotion.base.HttpClient.HttpClientResponse;
import com.daldavel.module.hivepromotion.base.HttpClient.HttpRequestListener;
import com.daldavel.module.hivepromotion.base.Logger;
import com.daldavel.module.hivepromotion.base.UrlManager;
import com.daldavel.module.hivepromotion.impl.promotion.PromotionBadgeManager;
import com.daldavel.module.hivepromotion.impl.promotion.PromotionDialog;
import com.daldavel.module.hivepromotion.impl.promotion.PromotionDialog.PromotionDialogListener;
import com.daldavel.module.hivepromotion.impl.promotion.PromotionExitDialog;
import com.daldavel.module.hivepromotion.impl.promotion.PromotionNetwork;
import com.daldavel.module.hivepromotion.impl.promotion.PromotionReviewDialog;
import com.daldavel.module.hivepromotion.impl.promotion.PromotionView;
import com.daldavel.module.manager.ModuleData;
import com.daldavel.module.view.util.PromotionUAShareDialog;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.galvivo.ui.Resource;
import com.galvivo.ui.Util;
import com.galvivo.ui.promotion.news.BannerList;
import com.galvivo.ui.promotion.news.Navigation;
import com.galvivo.ui.promotion.news.NewsV2Activity;
import com.galvivo.v1.Configuration;
import com.galvivo.v1.base.Property;

import d.h.a.b.c_2;
import d.h.a.b.d_2;
import d.h.a.b.j.b;
import d.h.a.b.o.a;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor is private and the one instance comes from getInstance, so the dialog fields and
 * showing flags below are shared by every caller in the process.
 */
public class PromotionImpl {

    /*================================================================================================
     * PLAYER Request constants.
     *===============================================================================================*/
    public static final int YOUTUBE_VIDEO_PLAY_REQUEST = 1000000;

    /** Instance */
    private static final PromotionImpl promotionImpl = new PromotionImpl();

    /** Listener */
	public PromotionDialogListener mPromotionDialogListener = null;
	/**
	 * Each of these two fields is set when its dialog is shown and cleared in that dialog's
	 * doClose. showPromotion and showCustomContents write the main listener, and only
	 * showOfferwall writes the offerwall one.
	 */
	public PromotionDialogListener mPromotionDialogOfferwallListener = null;

    /** Dialog */
	private PromotionDialog mPromotionDialog = null;
	/**
	 * The main dialog field is read by onActivityResult, onWindowFocusChanaged, onResume and
	 * resizePromotionView. The offerwall dialog is reached only from showOfferwall and
	 * resizePromotionView, so video results and focus changes never touch it.
	 */
	private PromotionDialog mPromotionDialogOfferwall = null;
	/**
	 * One flag guards the main dialog for both showPromotion and showCustomContents, so a
	 * custom-content call is refused while a promotion dialog is open, and the reverse.
	 */
	private boolean mShowing = false;
	private boolean mShowingOfferwall = false;
	/**
	 * The review and exit flags are independent of the main and offerwall flags, so these dialogs
	 * can open while another kind is already showing.
	 */
	private boolean mShowingReview = false;
	private boolean mShowingExit = false;

    /**
     * Instance 를 반환합니다.
     * @return {@link #PromotionImpl}
     */
    public static PromotionImpl getInstance() {
        // The instance is created when the class initialises, so every call returns the same
        // object.
        return promotionImpl;
    }

    /** Constructor */
    private PromotionImpl() {}

    /**
     * Sends the companion request once and remembers that it was sent.
     */
    public void sendCompanion() {
        Logger.getCallMethodName(2);

        // The store is loaded first so the flag read below reflects what an earlier successful
        // send wrote.
        if(!Property.getInstance().isLoaded()){
            Property.getInstance().loadProperties(Configuration.getContext());
        }
        // The flag key doubles as its stored value. A completed send is recorded by writing the
        // key string under itself, and any other value, or none, means the request is still due.
        String companionSendFlag = "promotion.is_companion_sended";
        String flag = Property.getInstance().getValue(companionSendFlag);
        if(flag == null || flag.equals(companionSendFlag) == false){
            // This passes no content key and forced true. The flag is written only after the HTTP
            // call succeeds and result_code is 200, so a failed attempt is sent again on the next
            // call.
            PromotionNetwork.getInstance().apiInit(null, Promotion.PromotionWebviewType.COMPANION, true, new HttpClient.HttpRequestListener() {
                @Override
                public void onHttpRequest(ResultAPI result, HttpClient.HttpClientResponse response) {
                    if(result.isSuccess() == false){
                        Logger.w(Promotion.TAG, "[apiInit] request failed : " + result.toString());
                        return;
                    }

                    // The body is parsed only after transport success. A non-200 code returns
                    // before the flag is set.
                    PromotionNetwork.ResponseInit responseInit = new PromotionNetwork.ResponseInit(response.content);
                    if(responseInit.result_code != 200){
                        Logger.w(Promotion.TAG, "[apiInit] response failed : " + responseInit.toString());
                        return;
                    }

                    Logger.i(Promotion.TAG, "[apiInit] response success : " + responseInit.toString());

                    // The store is checked again inside the callback because the reply arrives
                    // after sendCompanion has returned, just before the flag is written.
                    if(!Property.getInstance().isLoaded()){
                        Property.getInstance().loadProperties(Configuration.getContext());
                    }

                    // writeProperties saves the updated values through the context, which makes
                    // later calls take the skip branch.
                    Property.getInstance().setValue("promotion.is_companion_sended", "promotion.is_companion_sended");
                    Property.getInstance().writeProperties(Configuration.getContext());
                }
            });
        }else{
            // The send is already recorded, so no request is made and no caller is notified.
            Logger.i(Promotion.TAG, "sendCompanion log exist : skip sending..");
            return;
        }

    }

    /**
     * The string is held by PromotionNetwork. showPromotion later parses it as a JSON object and
     * reads the integer array under "complete" into the gift pid list for NewsV2Activity.
     */
    public void setAdditionalInfo(String info)
    {
        PromotionNetwork.setAddtionalInfo(info);
    }

    public String getAdditionalInfo()
    {
        return PromotionNetwork.getAddtionalInfo();
    }

    /**
     * The exit dialog is created only after the moregames reply arrives. A failed request reports
     * CLOSED with the failing result, and a successful reply is parsed and used without a
     * result_code check.
     */
    public void showExit(final Promotion.PromotionViewListener listener) {
        // The returned caller name labels every callback log and the duplicate-call toast for this
        // request.
        final String fApiName = Logger.getCallMethodName(2);
        HttpClient.HttpRequestListener httpRequestListener = new HttpClient.HttpRequestListener() {
            @Override
            public void onHttpRequest(ResultAPI apiResult, HttpClient.HttpClientResponse response) {
                if (apiResult.isSuccess() == false) {
                    Logger.w(Promotion.TAG, "[Mercury::apiMoregames] request failed : " + apiResult.toString());
                    Logger.apiCallbackLog(Promotion.TAG, fApiName, apiResult.toString());
                    listener.onPromotionView(apiResult, Promotion.PromotionViewResultType.CLOSED);
                    return;
                }

                // The parsed moregames data is handed unchanged to PromotionExitDialog, which
                // renders it.
                PromotionNetwork.ResponseMoregames responseApiMoregames = new PromotionNetwork.ResponseMoregames(response.content);

                Logger.i(Promotion.TAG, "[Mercury::ResponseApiMoregames] " + responseApiMoregames.toString());

                // The duplicate check runs after the round trip, so two quick calls both send the
                // request. The later reply only shows a toast, and its listener gets no callback.
                if (mShowingExit == true) {
                    Toast.makeText(Configuration.getContext(), "Duplicated Call of " + fApiName, Toast.LENGTH_LONG).show();
                    return;
                }
                mShowingExit = true;
                // The listener reports OPENED when the dialog shows. Each of its three close paths
                // clears mShowingExit, sends close, more or cancel to apiMoregamesClick, and
                // reports CLOSED.
                PromotionExitDialog dialog =
                        new PromotionExitDialog(Configuration.getContext(), responseApiMoregames, new PromotionExitDialog.PromotionExitDialogListener() {
                            @Override
                            public void onDialogShow() {
                                ResultAPI apiResult = new ResultAPI();
                                Logger.apiCallbackLog(Promotion.TAG, fApiName, apiResult.toString());
                                listener.onPromotionView(apiResult, Promotion.PromotionViewResultType.OPENED);
                            }

                            @Override
                            public void onExit() {
                                mShowingExit = false;

                                logExit("close");

                                // Exit sends two callbacks in this order: CLOSED with message
                                // CLOSE, then NEED_TO_EXIT with message EXIT. A listener therefore
                                // sees the dialog close before it is told to exit.
                                ResultAPI apiResult = new ResultAPI(ResultAPI.Code.Success, "CLOSE");
                                Logger.apiCallbackLog(Promotion.TAG, fApiName, apiResult.toString());
                                listener.onPromotionView(apiResult, Promotion.PromotionViewResultType.CLOSED);

                                ResultAPI apiResult2 = new ResultAPI(ResultAPI.Code.Success, "EXIT");
                                Logger.apiCallbackLog(Promotion.TAG, fApiName, apiResult2.toString());
                                listener.onPromotionView(apiResult2, Promotion.PromotionViewResultType.NEED_TO_EXIT);
                            }

                            @Override
                            public void onMoreGames() {
                                mShowingExit = false;

                                logExit("more");

                                ResultAPI apiResult = new ResultAPI(ResultAPI.Code.Success, "MORE");
                                Logger.apiCallbackLog(Promotion.TAG, fApiName, apiResult.toString());
                                listener.onPromotionView(apiResult, Promotion.PromotionViewResultType.CLOSED);
                            }

                            @Override
                            public void onCancel() {
                                mShowingExit = false;

                                logExit("cancel");

                                ResultAPI apiResult = new ResultAPI(ResultAPI.Code.Success, "CANCEL");
                                Logger.apiCallbackLog(Promotion.TAG, fApiName, apiResult.toString());
                                listener.onPromotionView(apiResult, Promotion.PromotionViewResultType.CLOSED);
                            }
                        });
                dialog.show();
            }
        };

        PromotionNetwork.getInstance().apiMoregames(httpRequestListener);
    }

    /**
     * The dialog opens only when the HTTP call succeeds, result_code is 200, state is 1 and the
     * field check passes. A state other than 1 is reported as Success with CLOSED, and the other
     * failures carry PromotionResponseFailShowReview.
     */
    public void showReview(final Promotion.PromotionViewListener listener) {
        final String fApiName = Logger.getCallMethodName(2);
        HttpClient.HttpRequestListener httpRequestListener = new HttpClient.HttpRequestListener() {
            @Override
            public void onHttpRequest(ResultAPI apiResult, HttpClient.HttpClientResponse response) {
                if (apiResult.isSuccess() == false) {
                    Logger.w(Promotion.TAG, "[apiReview] request failed : " + apiResult.toString());
                    Logger.apiCallbackLog(Promotion.TAG, fApiName, apiResult.toString());
                    listener.onPromotionView(apiResult, Promotion.PromotionViewResultType.CLOSED);
                    return;
                }

                // The object is final because the dialog listener below builds on it after this
                // callback returns.
                final PromotionNetwork.ResponseReview responseReview = new PromotionNetwork.ResponseReview(response.content);
                Logger.i(Promotion.TAG, "[apiReview] request success : " + responseReview.toString());

                if (responseReview.result_code != 200) {
                    Logger.w(Promotion.TAG, "[apiReview] response error : " + responseReview.toString());
                    // The error result carries the whole HTTP response text, not the parsed review
                    // object.
                    ResultAPI apiResult2 = new ResultAPI(ResultAPI.Code.PromotionResponseFailShowReview, response.toString());
                    Logger.apiCallbackLog(Promotion.TAG, fApiName, apiResult2.toString());
                    listener.onPromotionView(apiResult2, Promotion.PromotionViewResultType.CLOSED);
                    return;
                }
                // A state other than 1 means there is nothing to show rather than an error, so the
                // caller gets a Success result along with CLOSED.
                if (responseReview.state != 1) {
                    Logger.w(Promotion.TAG, "[apiReview] response state is not 1(true) : " + responseReview.toString());
                    ResultAPI apiResult2 = new ResultAPI(ResultAPI.Code.Success, response.toString());
                    Logger.apiCallbackLog(Promotion.TAG, fApiName, apiResult2.toString());
                    listener.onPromotionView(apiResult2, Promotion.PromotionViewResultType.CLOSED);
                    return;
                }
                if (responseReview.url == "" || responseReview.label_title == "" || responseReview.label_msg == "") {
                    Logger.w(Promotion.TAG, "[apiReview] response data error : " + responseReview.toString());
                    ResultAPI apiResult2 = new ResultAPI(ResultAPI.Code.PromotionResponseFailShowReview, response.toString());
                    Logger.apiCallbackLog(Promotion.TAG, fApiName, apiResult2.toString());
                    listener.onPromotionView(apiResult2, Promotion.PromotionViewResultType.CLOSED);
                    return;
                }

                // As in showExit, the check follows the request. A duplicate gets a toast, and its
                // listener is never called.
                if (mShowingReview == true) {
                    Toast.makeText(Configuration.getContext(), "Duplicated Call of " + fApiName, Toast.LENGTH_LONG).show();
                    return;
                }
                mShowingReview = true;
                PromotionReviewDialog dialog =
                        new PromotionReviewDialog(Configuration.getContext(), responseReview, new PromotionReviewDialog.PromotionReviewDialogListener() {
                            @Override
                            public void onDialogShow() {
                                ResultAPI apiResult = new ResultAPI();
                                Logger.apiCallbackLog(Promotion.TAG, fApiName, apiResult.toString());
                                listener.onPromotionView(apiResult, Promotion.PromotionViewResultType.OPENED);
                            }

                            @Override
                            public void onReview() {
                                // Review, next and cancel each clear the flag, log ok, next or no
                                // through apiReviewClick, and report CLOSED with OK, NEXT or NO.
                                mShowingReview = false;

                                logReview("ok");

                                ResultAPI apiResult = new ResultAPI(ResultAPI.Code.Success, "OK");
                                Logger.apiCallbackLog(Promotion.TAG, fApiName, apiResult.toString());
                                listener.onPromotionView(apiResult, Promotion.PromotionViewResultType.CLOSED);
                            }

                            @Override
                            public void onNext() {
                                mShowingReview = false;

                                logReview("next");

                                ResultAPI apiResult = new ResultAPI(ResultAPI.Code.Success, "NEXT");
                                Logger.apiCallbackLog(Promotion.TAG, fApiName, apiResult.toString());
                                listener.onPromotionView(apiResult, Promotion.PromotionViewResultType.CLOSED);
                            }

                            @Override
                            public void onCancel() {
                                mShowingReview = false;

                                logReview("no");

                                ResultAPI apiResult = new ResultAPI(ResultAPI.Code.Success, "NO");
                                Logger.apiCallbackLog(Promotion.TAG, fApiName, apiResult.toString());
                                listener.onPromotionView(apiResult, Promotion.PromotionViewResultType.CLOSED);
                            }
                        });
                dialog.show();
            }
        };

        PromotionNetwork.getInstance().apiReview(httpRequestListener);
    }

    /**
     * The custom type is mapped to a webview type, and badge requests are recorded for VIEW and
     * BOARD. The shared main dialog then opens either from a server init reply or, for DIRECT,
     * from a reply built locally without a request.
     */
    public void showCustomContents(final Promotion.PromotionCustomType type, String content_key, final Promotion.PromotionViewListener listener) {

        final String fApiName = Logger.getCallMethodName(2);
        // An empty key ends the call before any request, so the listener gets no callback.
        if (TextUtils.isEmpty(content_key) == true) {
            Logger.w(Promotion.TAG, "[Mercury::init] request failed : content_key is empty");
            return;
        }

        // Each of the four custom types maps to one webview type. SPOT and DIRECT keep their
        // names, and VIEW and BOARD become CUSTOM_VIEW and CUSTOM_BOARD.
        Promotion.PromotionWebviewType type_webview = null;
        switch (type) {
            case SPOT:
                type_webview = Promotion.PromotionWebviewType.SPOT;
                break;
            case VIEW:
                type_webview = Promotion.PromotionWebviewType.CUSTOM_VIEW;
                break;
            case BOARD:
                type_webview = Promotion.PromotionWebviewType.CUSTOM_BOARD;
                break;
            case DIRECT:
                type_webview = Promotion.PromotionWebviewType.DIRECT;
                break;
        }

        // Only VIEW and BOARD have badge targets. For SPOT and DIRECT the target stays null and
        // the next switch skips memorizeContentsRequest, so getBadgeInfo's comparison is never fed
        // by those types.
        Promotion.PromotionBadgeTarget badgeTarget = null;
        switch (type) {
            case VIEW:
                badgeTarget = Promotion.PromotionBadgeTarget.CUSTOMVIEW;
                break;
            case BOARD:
                badgeTarget = Promotion.PromotionBadgeTarget.CUSTOMBOARD;
                break;
        }

        switch(type) {
            case VIEW:
                PromotionBadgeManager.memorizeContentsRequest(badgeTarget);
                break;
            case BOARD:
                PromotionBadgeManager.memorizeContentsRequest(badgeTarget);
                break;
            default:
                break;
        }


        // The listener is built before either path runs, so the network reply and the DIRECT
        // branch both hand this same object to the dialog and store it in
        // mPromotionDialogListener.
        final PromotionDialogListener promotionDialogListener = new PromotionDialogListener() {
            @Override
            public void onDialogShow() {
                ResultAPI resultAPI = new ResultAPI();
                Logger.apiCallbackLog(Promotion.TAG, fApiName, resultAPI.toString());
                listener.onPromotionView(resultAPI, Promotion.PromotionViewResultType.OPENED);
            }

            @Override
            public void needDialogClosed(ResultAPI apiResult) {
                // doClose runs before the caller is told. By the time CLOSED or GOBACK arrives,
                // mShowing is false and a new show call will be accepted.
                doClose();

                Logger.apiCallbackLog(Promotion.TAG, fApiName, apiResult.toString());
                listener.onPromotionView(apiResult, Promotion.PromotionViewResultType.CLOSED);
            }

            @Override
            public void needDialogClosed(ResultAPI apiResult, String param) {
                doClose();

                Logger.apiCallbackLog(Promotion.TAG, fApiName, apiResult.toString());
                // The two-argument close reports GOBACK instead of CLOSED, and its param value is
                // not used.
                listener.onPromotionView(apiResult, Promotion.PromotionViewResultType.GOBACK);
            }

            @Override
            public void onPlaybackStart() {
                ResultAPI apiResult = new ResultAPI();
                listener.onPromotionView(apiResult, Promotion.PromotionViewResultType.START_PLAYBACK);
            }

            @Override
            public void onPlaybackFinish(ResultAPI apiResult) {
                // The incoming result is not forwarded. The caller always receives a new default
                // ResultAPI with FINISH_PLAYBACK.
                ResultAPI result = new ResultAPI();
                listener.onPromotionView(result, Promotion.PromotionViewResultType.FINISH_PLAYBACK);
            }

            // This returns early when no dialog is stored, so a second close callback for an
            // already closed dialog does nothing.
            private void doClose() {
                if(mPromotionDialog == null)
                    return;

                mPromotionDialog.dismissMercury();
                mPromotionDialog = null;
                mPromotionDialogListener = null;
                mShowing = false;
            }
        };

        HttpRequestListener httpRequestListener = new HttpRequestListener() {
            @Override
            public void onHttpRequest(ResultAPI apiResult, HttpClientResponse response) {
                if (apiResult.isSuccess() == false) {
                    Logger.w(Promotion.TAG, "[Mercury::init] request failed : " + apiResult.toString());
                    Logger.apiCallbackLog(Promotion.TAG, fApiName, apiResult.toString());
                    listener.onPromotionView(apiResult, Promotion.PromotionViewResultType.CLOSED);
                    return;
                }

                // Transport success alone is not enough: a body whose result_code is not 200 is
                // reported as PromotionResponseFailShowCustomContents with CLOSED.
                PromotionNetwork.ResponseInit responseInit = new PromotionNetwork.ResponseInit(response.content);
                if (responseInit.result_code != 200) {
                    Logger.w(Promotion.TAG, "[Mercury::init] response failed : " + response.toString());
                    ResultAPI result_api = new ResultAPI(ResultAPI.Code.PromotionResponseFailShowCustomContents, response.toString());
                    Logger.apiCallbackLog(Promotion.TAG, fApiName, result_api.toString());
                    listener.onPromotionView(result_api, Promotion.PromotionViewResultType.CLOSED);
                    return;
                }

                Logger.i(Promotion.TAG, "[Mercury::init] success : " + responseInit.toString());

                // The check comes after the reply, so concurrent calls each send apiInit. The
                // reply that arrives second is dropped with a toast and no listener callback.
                if (mShowing == true) {
                    Toast.makeText(Configuration.getContext(), "API Call Duplicated : " + fApiName, Toast.LENGTH_LONG).show();
                    return;
                }
                mShowing = true;

                // On API 24 and above, an activity in multi-window mode gets the non-fullscreen
                // translucent theme. Without an activity, or on older versions, the fullscreen
                // translucent theme is used.
                if(Build.VERSION.SDK_INT >= 24 && Configuration.getActivity() != null) {
                    if(Configuration.getActivity().isInMultiWindowMode())
                        mPromotionDialog = new PromotionDialog(Configuration.getContext(), android.R.style.Theme_Translucent_NoTitleBar);
                    else
                        mPromotionDialog = new PromotionDialog(Configuration.getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                }
                else {
                    mPromotionDialog = new PromotionDialog(Configuration.getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                }

                mPromotionDialogListener = promotionDialogListener;
                // The second argument, the show-always flag, is false for every custom type.
                mPromotionDialog.show(responseInit, false, promotionDialogListener);
            }
        };

        // DIRECT builds the init reply in memory. It holds one webview entry pointing at the
        // NEW_PROMOTION base URL plus /news/direct, with type direct, the given content key,
        // fullscreen style and result_code 200, so ResponseInit parses it like a server reply.
        if (type == Promotion.PromotionCustomType.DIRECT) {
            UrlManager urlManager = UrlManager.getInstance();

            String url = urlManager.getUrl(UrlManager.UrlKeys.NEW_PROMOTION) + "/news/direct";
            String responseInitString =
                    "{result_code:200, result_message:\"Success\", count:1,webview:[{" +
                            "url:\"" + url + "\", type_webview:\"direct\", content_key:\"" + content_key +
                            "\", style:\"fullscreen\"}]}";

            PromotionNetwork.ResponseInit responseInit = new PromotionNetwork.ResponseInit(responseInitString);

            // Here the duplicate check runs before any work, on the calling thread, and the toast
            // is posted to the UI thread. A missing activity ends the call with only a log.
            if (mShowing == true) {
                if(Configuration.getActivity()==null){
                    Logger.w(Promotion.TAG, "[Mercury::init] direct request failed : activity is null.");
                    return;
                }
                Configuration.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Configuration.getContext(), "API Call Duplicated : " + fApiName, Toast.LENGTH_LONG).show();
                    }
                });
                return;
            }

            if(Configuration.getActivity()==null){
                Logger.w(Promotion.TAG, "[Mercury::init] direct request failed : activity is null.");
                return;
            }
            // Dialog creation and setting mShowing are moved to the activity's UI thread. The
            // Runnable reads the activity again for the multi-window test.
            Configuration.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mShowing = true;

                    if(Build.VERSION.SDK_INT >= 24) {
                        if(Configuration.getActivity().isInMultiWindowMode())
                            mPromotionDialog = new PromotionDialog(Configuration.getContext(), android.R.style.Theme_Translucent_NoTitleBar);
                        else
                            mPromotionDialog = new PromotionDialog(Configuration.getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    }
                    else {
                        mPromotionDialog = new PromotionDialog(Configuration.getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    }

                    mPromotionDialogListener = promotionDialogListener;
                    mPromotionDialog.show(responseInit, false, promotionDialogListener);
                }
            });
        }
        else {
            // Every non-DIRECT type requests with forced true.
            PromotionNetwork.getInstance().apiInit(content_key, type_webview, true, httpRequestListener);
        }
    }

    /**
     * The OFFERWALL init is requested, the first webview's state is stored for getOfferwallState,
     * and the reply is shown in the separate offerwall dialog guarded by mShowingOfferwall.
     */
    public void showOfferwall(final Promotion.PromotionViewListener listener) {
        final String fApiName = Logger.getCallMethodName(2);

        final PromotionDialogListener promotionDialogListener = new PromotionDialogListener() {
            @Override
            public void onDialogShow() {
                ResultAPI resultAPI = new ResultAPI();
                Logger.apiCallbackLog(Promotion.TAG, fApiName, resultAPI.toString());
                listener.onPromotionView(resultAPI, Promotion.PromotionViewResultType.OPENED);
            }

            @Override
            public void needDialogClosed(ResultAPI apiResult) {
                doClose();

                Logger.apiCallbackLog(Promotion.TAG, fApiName, apiResult.toString());
                listener.onPromotionView(apiResult, Promotion.PromotionViewResultType.CLOSED);
            }

            @Override
            public void needDialogClosed(ResultAPI apiResult, String param) {
                doClose();

                Logger.apiCallbackLog(Promotion.TAG, fApiName, apiResult.toString());
                listener.onPromotionView(apiResult, Promotion.PromotionViewResultType.GOBACK);
            }

            @Override
            public void onPlaybackStart() {
                listener.onPromotionView(new ResultAPI(), Promotion.PromotionViewResultType.START_PLAYBACK);
            }

            @Override
            public void onPlaybackFinish(ResultAPI apiResult) {
                ResultAPI result = new ResultAPI();
                listener.onPromotionView(result, Promotion.PromotionViewResultType.FINISH_PLAYBACK);
            }

            // Unlike the main dialog's doClose, this keeps mPromotionDialogOfferwall set after
            // dismissing it, and resizePromotionView relies on isShowing to pass over it.
            private void doClose() {
                mPromotionDialogOfferwall.dismissOfferwall();
                mPromotionDialogOfferwallListener = null;
                mShowingOfferwall = false;
            }
        };

        HttpRequestListener httpRequestListener = new HttpRequestListener() {
            @Override
            public void onHttpRequest(ResultAPI apiResult, HttpClientResponse response) {
                if (apiResult.isSuccess() == false) {
                    Logger.w(Promotion.TAG, "[Offerwall::apiInit] request failed : " + apiResult.toString());
                    Logger.apiCallbackLog(Promotion.TAG, fApiName, apiResult.toString());
                    listener.onPromotionView(apiResult, Promotion.PromotionViewResultType.CLOSED);
                    return;
                }

                // A non-200 code is reported as PromotionResponseFailShowOfferwall with the raw
                // response text.
                PromotionNetwork.ResponseInit responseInit = new PromotionNetwork.ResponseInit(response.content);
                if (responseInit.result_code != 200) {
                    Logger.w(Promotion.TAG, "[Mercury::init] response failed : " + response.toString());
                    ResultAPI result_api = new ResultAPI(ResultAPI.Code.PromotionResponseFailShowOfferwall, response.toString());
                    Logger.apiCallbackLog(Promotion.TAG, fApiName, result_api.toString());
                    listener.onPromotionView(result_api, Promotion.PromotionViewResultType.CLOSED);
                    return;
                }

                Logger.i(Promotion.TAG, "[Mercury::init] success : " + responseInit.toString());

                // The duplicate check comes before the empty check. A duplicate only toasts, while
                // an empty webview list reports PromotionResponseFailShowOfferwall with CLOSED and
                // leaves the flag clear.
                if (mShowingOfferwall == true) {
                    Toast.makeText(Configuration.getContext(), "Duplicated Call of " + fApiName, Toast.LENGTH_LONG).show();
                    return;
                }
                if (responseInit.webview_infos.isEmpty()) {
                    ResultAPI result_api = new ResultAPI(ResultAPI.Code.PromotionResponseFailShowOfferwall, response.toString());
                    Logger.apiCallbackLog(Promotion.TAG, fApiName, result_api.toString());
                    listener.onPromotionView(result_api, Promotion.PromotionViewResultType.CLOSED);
                    return;
                }
                mShowingOfferwall = true;

                if(!Property.getInstance().isLoaded()){
                    Property.getInstance().loadProperties(Configuration.getContext());
                }
                // The first entry's state is written as integer text under
                // promotion.offerwall_state, the key getOfferwallState reads, where "0" means
                // DISABLED and "1" means ENABLED.
                Property.getInstance().setValue("promotion.offerwall_state", Integer.toString(responseInit.webview_infos.get(0).state));
                Property.getInstance().writeProperties(Configuration.getContext());

                // Unlike the main dialog paths, the activity is not null-checked here, so on API
                // 24 and above an activity must be set when the reply arrives.
                if(Build.VERSION.SDK_INT >= 24) {
                    if(Configuration.getActivity().isInMultiWindowMode())
                        mPromotionDialogOfferwall = new PromotionDialog(Configuration.getContext(), android.R.style.Theme_Translucent_NoTitleBar);
                    else
                        mPromotionDialogOfferwall = new PromotionDialog(Configuration.getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                }
                else {
                    mPromotionDialogOfferwall = new PromotionDialog(Configuration.getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                }
                mPromotionDialogOfferwallListener = promotionDialogListener;
                mPromotionDialogOfferwall.show(responseInit, false, promotionDialogListener);
            }
        };

        PromotionNetwork.getInstance().apiInit(null, Promotion.PromotionWebviewType.OFFERWALL, true, httpRequestListener);
    }

	/**
	 * Open promotion dialog.
	 */
    public void showPromotion(final Promotion.PromotionViewType type, final Boolean isForce, final Promotion.PromotionViewListener listener) {
        // isForce is a Boolean unboxed into showon, so it must not be null. It is also sent as the
        // forced flag to apiInit and, for NEWS and NOTICE, bypasses the same-day close check.
        final String fApiName = Logger.getCallMethodName(2);
        Promotion.PromotionWebviewType type_webview = null;
        Promotion.PromotionBadgeTarget badgeTarget = null;
        boolean showon = isForce;

        // NOTICE and NEWS get both a webview type and a badge target. BANNER maps to BANNER_DETAIL
        // and BANNERLEGACY to BANNER, both with showon forced to false and no badge target.
        switch(type) {
            case NOTICE:
                type_webview = Promotion.PromotionWebviewType.NOTICE;
                badgeTarget = Promotion.PromotionBadgeTarget.NOTICE;
                break;
            case NEWS:
                type_webview = Promotion.PromotionWebviewType.NEWS;
                badgeTarget = Promotion.PromotionBadgeTarget.NEWS;
                break;
            case BANNER:
                type_webview = Promotion.PromotionWebviewType.BANNER_DETAIL;
                showon = false;
                break;
            case BANNERLEGACY:
                type_webview = Promotion.PromotionWebviewType.BANNER;
                showon = false;
                break;
        }

        switch(type) {
            case NOTICE:
                PromotionBadgeManager.memorizeContentsRequest(badgeTarget);
                break;
            case NEWS:
                PromotionBadgeManager.memorizeContentsRequest(badgeTarget);
                break;
            default:
                break;
        }

        // NEWS and NOTICE never use the dialog. They fill NewsV2Activity's shared companion state
        // and start it, and OPENED is reported right after startActivity rather than when the
        // screen appears.
        if (type == Promotion.PromotionViewType.NEWS || type == Promotion.PromotionViewType.NOTICE) {
            if (NewsV2Activity.Companion.getNavigation() == null) {
                // The failure codes tell the cases apart: -5 when no navigation is stored and -6
                // when it has no menus, both with CLOSED. requestNavigation is what stores the
                // navigation.
                if (listener != null)listener.onPromotionView(new ResultAPI(-5, ResultAPI.Code.PromotionShowDialogFail), Promotion.PromotionViewResultType.CLOSED);
                return;
            }
            else if (NewsV2Activity.Companion.getNavigation().getMenuList().isEmpty()) {
                if (listener != null)listener.onPromotionView(new ResultAPI(-6, ResultAPI.Code.PromotionShowDialogFail), Promotion.PromotionViewResultType.CLOSED);
                return;
            }
            // The day key joins the year, the zero-based Calendar month and the day of month
            // without padding, the same way saveForceTime builds it. Only equality is ever tested,
            // so ordering does not matter.
            String currentDate = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + Calendar.getInstance().get(Calendar.MONTH) + Calendar.getInstance().get(Calendar.DATE);
            // When not forced, a stored value equal to today's day key ends the call with CLOSED.
            // getForceTime reads offauto followed by news or notice, so only a value saved under
            // that exact key matches.
            if (!isForce && getForceTime(type).equals(currentDate)) {
                Logger.i(Promotion.TAG, "News ui is closed. because force button is checked");
                if (listener != null)listener.onPromotionView(new ResultAPI(), Promotion.PromotionViewResultType.CLOSED);
                return;
            }
            // The base post data starts from an empty JSON object, so it holds only what
            // generateRequestObject adds.
            JSONObject basePostData = PromotionNetwork.getInstance().generateRequestObject(new JSONObject());
            NewsV2Activity.Companion.setBasePostData(basePostData);
            // getSavedForceTime ignores menuId and answers for the current type, while
            // onClickedForceButton saves under offauto plus menuId. The two keys agree only when
            // the menu id is news or notice.
            NewsV2Activity.Companion.setOnForceListener(new NewsV2Activity.ForceListener() {
                @Override
                public String getSavedForceTime(String menuId) {
                    return getForceTime(type);
                }

                @Override
                public void onClickedForceButton(String menuId) {
                    saveForceTime(menuId);
                }
            });
            NewsV2Activity.Companion.setOnButtonClickedListener(new NewsV2Activity.ButtonClickedListener() {
                // The listener is copied into a field so onClose can null it. The caller gets
                // CLOSED at most once per listener object, however many times the activity reports
                // a close.
                Promotion.PromotionViewListener showPromotionListener = listener;

                @Override
                public void onClose() {
                    if (showPromotionListener != null) {
                        showPromotionListener.onPromotionView(new ResultAPI(), Promotion.PromotionViewResultType.CLOSED);
                        showPromotionListener = null;
                    }
                }

                @Override
                public void onBanner(BannerList.Banner banner) {
                    // A banner tap only sends a click log. Success and failure are written to the
                    // debug log, and the caller is not told.
                    PromotionNetwork.getInstance().newsLogClickAPI(banner.getPid(), new HttpRequestListener() {
                        @Override
                        public void onHttpRequest(ResultAPI apiResult, HttpClientResponse response) {
                            if (apiResult.isFailure()) {
                                Logger.d(Promotion.TAG, "[newsLogClickAPI] Failed request");
                                return;
                            }

                            PromotionNetwork.ResponseNewsLogClick responseInit = new PromotionNetwork.ResponseNewsLogClick(response.content);
                            if (responseInit.result_code != 200) {
                                Logger.d(Promotion.TAG, "[newsLogClickAPI] Failed response : " + responseInit.toString());
                                return;
                            } else {
                                Logger.d(Promotion.TAG, "[newsLogClickAPI] Success response : " + responseInit.toString());
                            }

                        }
                    });
                }
            });
            // Gift pids come from the additional info JSON under complete. Missing info, bad JSON
            // or a missing array throws, the catch prints it, and the list keeps whatever pids
            // were added before the failure.
            ArrayList<Integer> giftPidList = new ArrayList<>();
            try {
                JSONObject object = new JSONObject(PromotionNetwork.getAddtionalInfo());
                JSONArray getData = object.optJSONArray("complete");
                for (int i = 0; i < getData.length(); i++) {
                    // optInt yields 0 for an element that is not a number, so such an entry adds
                    // pid 0.
                    int pid = getData.optInt(i);
                    giftPidList.add(pid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            NewsV2Activity.Companion.setGiftPidList(giftPidList);

            Util.INSTANCE.setStandAloneSchemeEvent();
            Intent intent = new Intent(Configuration.getActivity(), NewsV2Activity.class);
            // Magazine mode follows whether the current activity is in portrait.
            boolean magazineMode = Util.INSTANCE.isPortrait(Configuration.getActivity());
            String contentsType = type==Promotion.PromotionViewType.NOTICE ? "notice":"news";

            // Data carries showon, the contents type string and magazine mode, with null for the
            // third argument.
            intent.putExtra("data", new NewsV2Activity.Data(showon,contentsType, null, magazineMode));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // The activity is started through the application context with the no-animation flag,
            // and no result is awaited.
            Configuration.getContext().startActivity(intent);

            if (listener != null)listener.onPromotionView(new ResultAPI(), Promotion.PromotionViewResultType.OPENED);
            return;
        }
        // Types other than news use the shared main dialog. This path calls listener without null
        // checks, so BANNER and BANNERLEGACY need a non-null listener.
        final PromotionDialogListener promotionDialogListener = new PromotionDialogListener() {
            @Override
            public void onDialogShow() {
                ResultAPI resultAPI = new ResultAPI();
                Logger.apiCallbackLog(Promotion.TAG, fApiName, resultAPI.toString());
                listener.onPromotionView(resultAPI, Promotion.PromotionViewResultType.OPENED);
            }

            @Override
            public void needDialogClosed(ResultAPI apiResult) {
                doClose();

                Logger.apiCallbackLog(Promotion.TAG, fApiName, apiResult.toString());
                listener.onPromotionView(apiResult, Promotion.PromotionViewResultType.CLOSED);
            }

            @Override
            public void needDialogClosed(ResultAPI apiResult, String param) {
                doClose();

                Logger.apiCallbackLog(Promotion.TAG, fApiName, apiResult.toString());
                listener.onPromotionView(apiResult, Promotion.PromotionViewResultType.GOBACK);
            }

            @Override
            public void onPlaybackStart() {
                listener.onPromotionView(new ResultAPI(), Promotion.PromotionViewResultType.START_PLAYBACK);
            }

            @Override
            public void onPlaybackFinish(ResultAPI apiResult) {
                ResultAPI result = new ResultAPI();
                listener.onPromotionView(result, Promotion.PromotionViewResultType.FINISH_PLAYBACK);
            }

            private void doClose() {
                if(mPromotionDialog == null)
                    return;

                mPromotionDialog.dismissMercury();
                mPromotionDialog = null;
                mPromotionDialogListener = null;
                mShowing = false;
            }
        };

        // A final copy lets the callback pass showon, which is false for both banner types, to the
        // dialog's show.
        final boolean bShowAlways = showon;
		HttpRequestListener httpRequestListener = new HttpRequestListener() {
			@Override
			public void onHttpRequest(ResultAPI apiResult, HttpClientResponse response) {
				if (apiResult.isSuccess() == false) {
					Logger.w(Promotion.TAG, "[Mercury::init] request failed : " + apiResult.toString());
					Logger.apiCallbackLog(Promotion.TAG, fApiName, apiResult.toString());
                    listener.onPromotionView(apiResult, Promotion.PromotionViewResultType.CLOSED);
					return;
				}

                // Transport success is followed by the result_code test. A non-200 body reports
                // PromotionResponseFailShowPromotion with CLOSED.
                PromotionNetwork.ResponseInit responseInit = new PromotionNetwork.ResponseInit(response.content);
                if (responseInit.result_code != 200) {
                    Logger.w(Promotion.TAG, "[Mercury::init] response failed : " + response.toString());
                    ResultAPI result_api = new ResultAPI(ResultAPI.Code.PromotionResponseFailShowPromotion, response.toString());
                    Logger.apiCallbackLog(Promotion.TAG, fApiName, result_api.toString());
                    listener.onPromotionView(result_api, Promotion.PromotionViewResultType.CLOSED);
                    return;
                }

                Logger.i(Promotion.TAG, "[Mercury::init] success : " + responseInit.toString());

                // As in showCustomContents, a reply arriving while the main dialog is open only
                // toasts.
                if (mShowing == true) {
                    Toast.makeText(Configuration.getContext(), "Duplicated Call of " + fApiName, Toast.LENGTH_LONG).show();
                    return;
                }
                mShowing = true;

                if(Build.VERSION.SDK_INT >= 24 && Configuration.getActivity() != null) {
                    if(Configuration.getActivity().isInMultiWindowMode())
                        mPromotionDialog = new PromotionDialog(Configuration.getContext(), android.R.style.Theme_Translucent_NoTitleBar);
                    else
                        mPromotionDialog = new PromotionDialog(Configuration.getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                }
                else {
                    mPromotionDialog = new PromotionDialog(Configuration.getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                }

                mPromotionDialogListener = promotionDialogListener;
                mPromotionDialog.show(responseInit, bShowAlways, promotionDialogListener);
			}
		};
        // isForce, not showon, goes to apiInit, so banner requests still carry the caller's forced
        // flag.
        PromotionNetwork.getInstance().apiInit(null, type_webview, isForce, httpRequestListener);
    }

    /**
     * Nothing is shown here. For each webview in the init reply the caller gets its URL and a
     * prepared request body, so it can load the page itself.
     */
    public void getViewInfo(final Promotion.PromotionCustomType type, String content_key, final Promotion.PromotionViewInfoListener listener) {
        final String fApiName = Logger.getCallMethodName(2);
        Promotion.PromotionWebviewType type_webview = null;
        switch(type) {
            case SPOT:
                type_webview = Promotion.PromotionWebviewType.SPOT;
                break;
            case VIEW:
                type_webview = Promotion.PromotionWebviewType.CUSTOM_VIEW;
                break;
            case BOARD:
                type_webview = Promotion.PromotionWebviewType.CUSTOM_BOARD;
                break;
            case DIRECT:
                type_webview = Promotion.PromotionWebviewType.DIRECT;
                break;
        }

        HttpRequestListener httpRequestListener = new HttpRequestListener() {
            @Override
            public void onHttpRequest(ResultAPI apiResult, HttpClientResponse response) {
                if (apiResult.isSuccess() == false) {
                    Logger.w(Promotion.TAG, "[Mercury::init] request failed : " + apiResult.toString());
                    Logger.apiCallbackLog(Promotion.TAG, fApiName, apiResult.toString());
                    listener.onReceiveInfo(apiResult, null);
                    return;
                }

                // A non-200 body is reported as PromotionResponseFailGetViewInfo with a null list.
                PromotionNetwork.ResponseInit responseInit = new PromotionNetwork.ResponseInit(response.content);
                if (responseInit.result_code != 200) {
                    Logger.w(Promotion.TAG, "[Mercury::init] response failed : " + response.toString());
                    ResultAPI result_api = new ResultAPI(ResultAPI.Code.PromotionResponseFailGetViewInfo, response.toString());
                    Logger.apiCallbackLog(Promotion.TAG, fApiName, result_api.toString());
                    listener.onReceiveInfo(result_api, null);
                    return;
                }

                Logger.i(Promotion.TAG, "[Mercury::init] success : " + responseInit.toString());

                // Each body holds content_key, pid, type_webview and forced "on", passed through
                // generateRequestObject. An exception part-way stops the loop, and the caller gets
                // the entries built so far.
                ArrayList<Promotion.PromotionViewInfo> info = new ArrayList<Promotion.PromotionViewInfo>();
                int n_webviews = 0;
                try {
                    n_webviews = responseInit.webview_infos.size();

                    for(int i=0;i < n_webviews; i++) {
                        PromotionNetwork.ResponseInit.WebviewInfo webviewInfo = responseInit.webview_infos.get(i);
                        JSONObject params = new JSONObject();
                        try {
                            params.put("content_key", webviewInfo.content_key);
                            params.put("pid", webviewInfo.pid);
                            params.put("type_webview", webviewInfo.type_webview);
                            params.put("forced", "on");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONObject requestDatas = PromotionNetwork.getInstance().generateRequestObject(params);
                        Promotion.PromotionViewInfo view = new Promotion.PromotionViewInfo(webviewInfo.url, requestDatas);
                        info.add(view);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Success is logged and reported with the original apiResult even when building
                // the entries threw.
                Logger.apiCallbackLog(Promotion.TAG, fApiName, apiResult.toString());

                // Only this success callback is posted to the main looper. Both error callbacks
                // above are called directly from the HTTP callback.
                Handler handler = new Handler(Looper.getMainLooper());
                final ArrayList<Promotion.PromotionViewInfo> finalInfo = info;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onReceiveInfo(apiResult, finalInfo);
                    }
                });
            }
        };

        PromotionNetwork.getInstance().apiInit(content_key, type_webview, true, httpRequestListener);
    }

    /**
     * type_camp and type_banner are sent, and the raw banner string from the reply is handed to
     * the caller. No path switches threads.
     */
    public void getBannerInfo(String type_camp, String type_banner, final Promotion.GetBannerInfoListener listener) {
        Logger.getCallMethodName(2);

        JSONObject params = new JSONObject();
        try {
            params.put("type_camp", type_camp);
            params.put("type_banner", type_banner);
        } catch (JSONException e) {
            // A JSON error here returns without sending a request or calling the listener.
            e.printStackTrace();
            return;
        }

        PromotionNetwork.getInstance().getBannerInfo(params, new HttpRequestListener() {
            @Override
            public void onHttpRequest(ResultAPI apiResult, HttpClientResponse response) {
                if (apiResult.isSuccess() == false) {
                    Logger.w(Promotion.TAG, "[getBannerInfo] request failed : " + apiResult.toString());
                    listener.onGetBannerInfoData(apiResult, null);
                    return;
                }

                try {
                    JSONObject responseObj = new JSONObject(response.content);

                    // getInt and getString throw when a key is missing. The catch below then
                    // reports a parsing error to the listener.
                    int result_code = responseObj.getInt("result_code");
                    // result_message is read only so that a missing key throws, and its value is
                    // discarded.
                    responseObj.getString("result_message");
                    String banner = responseObj.getString("banner");

                    if(result_code != 200){
                        Logger.w(Promotion.TAG, "[getBannerInfo] request failed : " + apiResult.toString());
                        ResultAPI resultAPI = new ResultAPI();
                        // A non-200 code is reported as a default ResultAPI with errorCode set to
                        // -8, the raw response text as the message and a null banner.
                        resultAPI.errorCode = -8;
                        resultAPI.setMessage(response.toString());
                        listener.onGetBannerInfoData(resultAPI, null);
                    } else {
                        listener.onGetBannerInfoData(apiResult, banner);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse errors, including missing keys, arrive as -5 with
                    // CommonHTTPResponseException and the exception message appended.
                    listener.onGetBannerInfoData(new ResultAPI(-5, ResultAPI.Code.CommonHTTPResponseException, "response message parsing error\n" + e.getMessage()), null);
                }
            }
        });
    }

    public void getAppInvitationData(String _address, final Promotion.AppInvitationDataListener listener) {
        final String fApiName = Logger.getCallMethodName(2);

        // A null listener stops the call before any request.
        if (listener == null) {
            Logger.w(Promotion.TAG, "getAppInvitationData listener is null");
            return;
        }


        PromotionNetwork.getInstance().appInvitationData(_address, new HttpRequestListener() {
            @Override
            public void onHttpRequest(ResultAPI apiResult, HttpClientResponse response) {

                final ResultAPI finalApiResult;
                final Promotion.AppInvitationData appInvitationData;
                // A reply needs both transport success and a response object. This path calls the
                // listener directly from the HTTP callback, while the failure path below posts to
                // the main looper.
                if (apiResult.isSuccess() && response != null) {
                    Logger.i(Promotion.TAG, "[getAppInvitationData] acquisition network : " + apiResult + ", HttpClientResponse : " + response);
                    try {
                        // A null body becomes a JSONException, so it joins the parse-error path
                        // and reports PromotionResponseFailGetAppInvitationData with null data.
                        if (response.content == null) {
                            throw new JSONException("response acquisition data is null");
                        }

                        JSONObject responseObj = new JSONObject(response.content);
                        int result_code = responseObj.getInt("result_code");
                        String result_message = responseObj.getString("result_message");

                        // Only code 200 builds AppInvitationData, from the whole response body.
                        // Any other code passes the server's result_message with null data.
                        if (result_code == 200) {
                            finalApiResult = new ResultAPI(ResultAPI.Code.Success, result_message);
                            appInvitationData = new Promotion.AppInvitationData(response.content);
                        } else {
                            finalApiResult = new ResultAPI(ResultAPI.Code.PromotionResponseFailGetAppInvitationData, result_message);
                            appInvitationData = null;
                        }

                        Logger.d(Promotion.TAG, "[getAppInvitationData] result : " + finalApiResult + ", AppInvitationData : " + appInvitationData);
                        Logger.apiCallbackLog(Promotion.TAG, fApiName, finalApiResult.toString());
                        listener.onAppInvitationData(finalApiResult, appInvitationData);
                    } catch (Exception e) {
                        final String message = "[getAppInvitationData] error : " + e.toString();
                        Logger.w(Promotion.TAG, message);

                        Logger.apiCallbackLog(Promotion.TAG, fApiName,
                                new ResultAPI(ResultAPI.Code.PromotionResponseFailGetAppInvitationData, message).toString());
                        listener.onAppInvitationData(new ResultAPI(ResultAPI.Code.PromotionResponseFailGetAppInvitationData, message), null);
                    }
                } else {
                    Logger.w(Promotion.TAG, "[getAppInvitationData] acquisition network fail : " + apiResult);
                    Logger.apiCallbackLog(Promotion.TAG, fApiName, apiResult.toString());
                    final ResultAPI finalApiResult2 = apiResult;
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAppInvitationData(finalApiResult2, null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Init is requested for ALL webview types. A badge is reported for each entry whose badge
     * window covers the present and whose target has not been requested since the badge started.
     */
    public void getBadgeInfo(final Promotion.PromotionBadgeInfoListener listener) {
        final String fApiName = Logger.getCallMethodName(2);
        Promotion.PromotionWebviewType type_webview = Promotion.PromotionWebviewType.ALL;

        HttpRequestListener httpRequestListener = new HttpRequestListener() {
            @Override
            public void onHttpRequest(ResultAPI apiResult, HttpClientResponse response) {
                // The list is created before the checks, but the error paths pass null, so the
                // caller sees null on failure and a possibly empty list on success.
                final ArrayList<Promotion.PromotionBadge> info = new ArrayList<Promotion.PromotionBadge>();

                if (apiResult.isSuccess() == false) {
                    Logger.w(Promotion.TAG, "[Mercury::initAll] request failed : " + apiResult.toString());
                    Logger.apiCallbackLog(Promotion.TAG, fApiName, apiResult.toString());
                    listener.onReceiveInfo(apiResult, null);
                    return;
                }

                PromotionNetwork.ResponseInit responseInit = new PromotionNetwork.ResponseInit(response.content);
                // A non-200 body reports PromotionResponseFailGetBadgeInfo with a null list.
                if (responseInit.result_code != 200) {
                    Logger.w(Promotion.TAG, "[Mercury::initAll] response failed : " + response.toString());
                    ResultAPI result_api = new ResultAPI(ResultAPI.Code.PromotionResponseFailGetBadgeInfo, response.toString());
                    Logger.apiCallbackLog(Promotion.TAG, fApiName, result_api.toString());
                    listener.onReceiveInfo(result_api, null);
                    return;
                }

                Logger.i(Promotion.TAG, "[Mercury::initAll] success : " + responseInit.toString());

                int n_webviews = 0;

                try {
                    n_webviews = responseInit.webview_infos.size();

                    for(int i=0;i < n_webviews; i++) {
                        PromotionNetwork.ResponseInit.WebviewInfo webviewInfo = responseInit.webview_infos.get(i);

                        // Entries without badge data are skipped.
                        if (webviewInfo.badge != null) {
                            Promotion.PromotionBadgeTarget type;
                            // Only news, notice, custom_board and custom_view map to badge
                            // targets. Any other type reaches continue, which moves the for loop
                            // to the next entry.
                            switch (webviewInfo.type_webview) {
                                case "news":
                                    type = Promotion.PromotionBadgeTarget.NEWS;
                                    break;
                                case "notice":
                                    type = Promotion.PromotionBadgeTarget.NOTICE;
                                    break;
                                case "custom_board":
                                    type = Promotion.PromotionBadgeTarget.CUSTOMBOARD;
                                    break;
                                case "custom_view":
                                    type = Promotion.PromotionBadgeTarget.CUSTOMVIEW;
                                    break;
                                default:
                                    continue;
                            }
                            String content_key = webviewInfo.content_key;

                            // Times are in seconds: now is the millisecond clock divided by 1000,
                            // and expire is in hours, multiplied by 3600. For startdate 1000 and
                            // expire 2, the window runs from 1000 up to but not including 8200.
                            long nowTime = System.currentTimeMillis()/1000;
                            long stTime = webviewInfo.badge.startdate;
                            long expTime = stTime + (webviewInfo.badge.expire * 3600);
                            Logger.i(Promotion.TAG, "[Mercury::initBadge] onHttpRequest() : ");
                            Logger.i(Promotion.TAG, " :: now....is = " + nowTime);
                            Logger.i(Promotion.TAG, " :: startdate = " + stTime);
                            Logger.i(Promotion.TAG, " :: expire at = " + expTime);
                            Logger.i(Promotion.TAG, " :: showed at = " + PromotionBadgeManager.getTimeContentsRequested(type));

                            // A badge is added when now is inside the window and the value from
                            // getTimeContentsRequested for that target is below startdate. With
                            // startdate 1000, a stored 999 adds the badge and a stored 1000 does
                            // not.
                            if (stTime <= nowTime && nowTime < expTime &&
                                    PromotionBadgeManager.getTimeContentsRequested(type) < webviewInfo.badge.startdate) {
                                Promotion.PromotionBadge one = new Promotion.PromotionBadge(type, content_key, webviewInfo.badge.type_badge);
                                info.add(one);
                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception stops the loop and keeps the badges added so far, and success
                    // is still reported.
                    e.printStackTrace();
                }

                Logger.apiCallbackLog(Promotion.TAG, fApiName, apiResult.toString());

                Handler handler = new Handler(Looper.getMainLooper());
                // The result is posted to the main looper, so the caller receives it after this
                // callback has returned.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onReceiveInfo(apiResult, info);
                    }
                });
            }
        };

        PromotionNetwork.getInstance().apiInit(null, type_webview, true, httpRequestListener);
    }

    /**
     * The request is skipped when getPromotionDownloadInfoVersion is non-empty and equals
     * ModuleData's app version. setPromotionDownloadInfoVersion runs only after a successful
     * reply, so a failed request leaves the check unchanged and the next call sends again.
     */
    public void sendPromotionCpiInfo() {
        if (TextUtils.isEmpty(Configuration.getPromotionDownloadInfoVersion()) == false &&
                Configuration.getPromotionDownloadInfoVersion().equals(ModuleData.getInstance(Configuration.getContext()).getAppVersion())) {
            Logger.w(Promotion.TAG, "[apiCpi] need not call ");
        } else {
            HttpRequestListener httpRequestListener = new HttpRequestListener() {
                @Override
                public void onHttpRequest(ResultAPI apiResult, HttpClientResponse response) {
                    if (apiResult.isSuccess() == false) {
                        Logger.w(Promotion.TAG, "[apiCpi] request failed : " + apiResult.toString());
                    } else {
                        Logger.w(Promotion.TAG, "[apiCpi] request success : " + apiResult.toString());
                        Configuration.setPromotionDownloadInfoVersion();
                    }
                }
            };

            Logger.w(Promotion.TAG, "[apiCpi] need call ");
            PromotionNetwork.getInstance().apiCpi(httpRequestListener);
        }
    }

    /**
     * Three requests are fired without waiting on one another: offerwall state, banner detail
     * images and navigation. None reports to a caller, and failures are only logged.
     */
    public void initialize() {
        Logger.getCallMethodName(2);
        HttpRequestListener offerwallListener = new HttpRequestListener() {
            @Override
            public void onHttpRequest(ResultAPI apiResult, HttpClientResponse response) {
                if (apiResult.isSuccess() == false) {
                    Logger.w(Promotion.TAG, "[apiInit] request failed : " + apiResult.toString());
                    return;
                }

                PromotionNetwork.ResponseInit responseInit = new PromotionNetwork.ResponseInit(response.content);
                if (responseInit.result_code != 200) {
                    Logger.w(Promotion.TAG, "[apiInit] response failed : " + responseInit.toString());
                    return;
                }

                Logger.i(Promotion.TAG, "[apiInit] success : " + responseInit.toString());
                // State is saved only when the first entry is an offerwall webview, compared by
                // the enum's value string. Otherwise the previously saved state stays.
                if (!responseInit.webview_infos.isEmpty() && responseInit.webview_infos.get(0).type_webview.equals(Promotion.PromotionWebviewType.OFFERWALL.getValue())) {
                    if(!Property.getInstance().isLoaded()){
                        Property.getInstance().loadProperties(Configuration.getContext());
                    }
                    Property.getInstance().setValue("promotion.offerwall_state", Integer.toString(responseInit.webview_infos.get(0).state));
                    Property.getInstance().writeProperties(Configuration.getContext());
                }
            }
        };

        PromotionNetwork.getInstance().apiInit(null, Promotion.PromotionWebviewType.OFFERWALL, true, offerwallListener);

        HttpRequestListener bannerV2Listener = new HttpRequestListener() {
            @Override
            public void onHttpRequest(ResultAPI apiResult, HttpClientResponse response) {
                if (apiResult.isSuccess() == false) {
                    Logger.w(Promotion.TAG, "[apiInit] promotion banner detail request failed : " + apiResult.toString());
                    return;
                }

                PromotionNetwork.ResponseInit responseInit = new PromotionNetwork.ResponseInit(response.content);
                if (responseInit.result_code != 200) {
                    Logger.w(Promotion.TAG, "[apiInit] promotion banner detail response failed : " + responseInit.toString());
                    return;
                }

                Logger.w(Promotion.TAG, "[apiInit] promotion banner detail success : " + responseInit.toString());
                // Banner detail URLs are remembered here so the image_list pass below skips any
                // URL already requested from a banner detail.
                ArrayList<String> downloadedBannerImageList = new ArrayList<>();
                c_2.b builder = new c_2.b();
                builder.u(false);
                builder.v(true);
                // The option object built here is passed to every preDownloadBannerImage call for
                // this reply.
                c_2 options = builder.t();

                int returnNum = responseInit.webview_infos.size();
                for(int i = 0; i < returnNum; i++) {
                    PromotionNetwork.ResponseInit.WebviewInfo webviewInfo = responseInit.webview_infos.get(i);
                    // Entries without banner detail data, or with an empty image URL, are not
                    // downloaded.
                    if (webviewInfo.banner_detail != null && !TextUtils.isEmpty(webviewInfo.banner_detail.image_Url)) {
                        preDownloadBannerImage(webviewInfo.banner_detail.image_Url, options);
                        downloadedBannerImageList.add(webviewInfo.banner_detail.image_Url);
                    }
                }

                for (PromotionNetwork.ResponseInit.BannerImageInfo bannerImageInfo : responseInit.image_list) {
                    // Entries without image_urls are skipped, and empty URLs inside a list are
                    // skipped by the check below.
                    if (bannerImageInfo.image_urls == null) {
                        continue;
                    }

                    for (PromotionNetwork.ResponseInit.BannerImageInfo.BannerImage bannerImage : bannerImageInfo.image_urls) {
                        if (!TextUtils.isEmpty(bannerImage.url) && !downloadedBannerImageList.contains(bannerImage.url)) {
                            preDownloadBannerImage(bannerImage.url, options);
                        }
                    }
                }
            }
        };

        PromotionNetwork.getInstance().apiInit(null, Promotion.PromotionWebviewType.BANNER_DETAIL, true, bannerV2Listener);

        // requestNavigation runs right away, not after the two init replies.
        requestNavigation();
    }

    /**
     * The Play In-App Review flow is used when Play services report success and the API level is
     * at least 21. Otherwise showReview runs with a listener that only logs, and neither path
     * notifies a caller.
     */
    public void showNativeReview() {
        boolean supportInAppReview = false;
        try {
            int googlePlayServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(Configuration.getContext());
            // Zero is ConnectionResult.SUCCESS. Any other status, or an exception from the check,
            // leaves in-app review off.
            if (googlePlayServicesAvailable == 0) {
                supportInAppReview = true;
            }
        } catch (Exception e) {
        }

        if (Build.VERSION.SDK_INT < 21 || !supportInAppReview) {
            // 구 리뷰 뷰 사용
            showReview(new Promotion.PromotionViewListener() {
                @Override
                public void onPromotionView(ResultAPI result, Promotion.PromotionViewResultType resultType) {
                    Logger.w(Promotion.TAG, "[apiNativeReview] result : " + result.getMessage() + ", type : " + resultType.toString());
                }
            });
        } else {
            // InAppReview
            final ReviewManager manager = ReviewManagerFactory.create(Configuration.getContext());
            // requestReviewFlow must complete before launchReviewFlow, which needs the ReviewInfo
            // it returns and the current activity.
            com.google.android.play.core.tasks.Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(com.google.android.play.core.tasks.Task<ReviewInfo> task) {
                    if (task.isSuccessful()) {
                        ReviewInfo reviewInfo = task.getResult();
                        com.google.android.play.core.tasks.Task<Void> flow = manager.launchReviewFlow(Configuration.getActivity(), reviewInfo);
                        flow.addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(com.google.android.play.core.tasks.Task<Void> task) {
                                // The outcome of the launched flow is only logged.
                                if (task.isSuccessful()) {
                                    Logger.i(Promotion.TAG, "[showNativeReview] launchReviewFlow success : " + task.toString());
                                } else {
                                    Logger.i(Promotion.TAG, "[showNativeReview] launchReviewFlow failed : " + task.toString());
                                }
                            }
                        });
                    } else {
                        // If requestReviewFlow fails, no review is shown and the exception is only
                        // logged.
                        Logger.i(Promotion.TAG, "[showNativeReview] reviewInfo failed : " + task.getException());
                    }
                }
            });
        }
    }

    /**
     * This reads the state saved by showOfferwall or initialize. "0" gives DISABLED, "1" gives
     * ENABLED, and a missing value or any other text gives UNKNOWN.
     */
    public Promotion.OfferwallState getOfferwallState() {
        if(!Property.getInstance().isLoaded()){
            Property.getInstance().loadProperties(Configuration.getContext());
        }
        String offerwallStateString = Property.getInstance().getValue("promotion.offerwall_state");
        // null is replaced so the string switch below does not throw and falls to its default.
        if (offerwallStateString == null) {
            offerwallStateString = "";
        }
        Promotion.OfferwallState offerwallState;
        switch (offerwallStateString) {
            case "0":
                offerwallState = Promotion.OfferwallState.DISABLED;
                break;
            case "1":
                offerwallState = Promotion.OfferwallState.ENABLED;
                break;
            default:
                offerwallState = Promotion.OfferwallState.UNKNOWN;
        }

        return offerwallState;

    }

    /**
     * The gift box icon is preloaded, then the off-dark, off-light and on-light-dark icons of each
     * menu. A null navigation does nothing, and the loop returns at the first menu without an
     * icon, so later menus are not preloaded.
     */
    private void preLoadImageNavigation(Navigation navigation) {
        if (navigation == null) return;

        c_2.b builder = new c_2.b();
        builder.u(false);
        builder.v(true);
        c_2 displayOption = builder.t();

        Resource.INSTANCE.loadImage(navigation.getGiftBoxIconUrl(), displayOption);

        for (Navigation.Menu menu : navigation.getMenuList()) {
            if (menu.getIcon() == null) return;
            Resource.INSTANCE.loadImage(menu.getIcon().getOffDark(), displayOption);
            Resource.INSTANCE.loadImage(menu.getIcon().getOffLight(), displayOption);
            Resource.INSTANCE.loadImage(menu.getIcon().getOnLightDark(), displayOption);
        }
    }

    /**
     * NewsV2Activity's downloaded-banner map is cleared and then refilled as images finish.
     * onLoadingComplete stores the banner pid against the URI, so a failed or cancelled image
     * leaves no entry. Because requestBannerList calls this once per banner menu, each call clears
     * entries written for other menus.
     */
    private void preLoadImageBannerList(@NonNull BannerList bannerList) {

        c_2.b builder = new c_2.b();
        builder.u(false);
        builder.v(true);
        c_2 displayOption = builder.t();

        NewsV2Activity.Companion.getDownloadBannerList().clear();

        for (BannerList.Banner banner : bannerList.getBannerList()) {
            d_2.h().j(banner.getImage(), displayOption, new a() {
                @Override
                public void onLoadingStarted(String uri, View view) {
                    Logger.d("Resource.loadImage() onLoadingStarted");
                }

                @Override
                public void onLoadingFailed(String uri, View view, b failReason) {
                    Logger.d("Resource.loadImage() onLoadingFailed");
                }

                @Override
                public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                    Logger.d("Resource.loadImage() onLoadingComplete imageUri: "+ uri);
                    // The key is the banner pid and the value the loaded URI, which NewsV2Activity
                    // can look up later.
                    NewsV2Activity.Companion.getDownloadBannerList().put(banner.getPid(), uri);
                }

                @Override
                public void onLoadingCancelled(String uri, View view) {
                    Logger.d("Resource.loadImage() onLoadingCancelled");
                }
            });
        }

    }

    /**
     * Empty URLs are ignored. Every outcome of the load is only logged, and nothing is stored.
     */
    private void preDownloadBannerImage(String bannerImageUrl, c_2 displayOption) {
        if (!TextUtils.isEmpty(bannerImageUrl)) {
            d_2.h().j(bannerImageUrl, displayOption, new a() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    Logger.i(Promotion.TAG, "[apiInit] promotion banner detail image download started");
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, b failReason) {
                    Logger.i(Promotion.TAG, "[apiInit] promotion banner detail image download failed");
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    Logger.i(Promotion.TAG, "[apiInit] promotion banner detail image download complete");
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    Logger.i(Promotion.TAG, "[apiInit] promotion banner detail image download cancelled");
                }
            });
        }
    }

    /**
     * The review dialog's choice is logged and the call returns at once. The parsed reply is only
     * logged, and no caller waits on it.
     */
    private void logReview(String status) {
        PromotionNetwork.getInstance().apiReviewClick(status, new HttpRequestListener() {
            @Override
            public void onHttpRequest(ResultAPI apiResult, HttpClientResponse response) {
                if (apiResult.isSuccess() == false) {
                    Logger.w(Promotion.TAG, "[Mercury::loggingReview] request failed : " + apiResult.toString());
                    return;
                }

                PromotionNetwork.ResponseReviewClick responseLoggingReview = new PromotionNetwork.ResponseReviewClick(response.content);

                Logger.i(Promotion.TAG, "[Mercury::ResponseLoggingReview] " + responseLoggingReview.toString());
            }
        });
    }

    /**
     * The exit dialog's choice is logged the same way, and failures end with a warning only.
     */
    private void logExit(String status) {
        PromotionNetwork.getInstance().apiMoregamesClick(status, new HttpRequestListener() {
            @Override
            public void onHttpRequest(ResultAPI apiResult, HttpClientResponse response) {
                if (apiResult.isSuccess() == false) {
                    Logger.w(Promotion.TAG, "[Mercury::loggingMoregames] request failed : " + apiResult.toString());
                    return;
                }

                PromotionNetwork.ResponseMoregamesClick responseLoggingMoregames = new PromotionNetwork.ResponseMoregamesClick(response.content);

                Logger.i(Promotion.TAG, "[Mercury::ResponseLoggingMoregames] " + responseLoggingMoregames.toString());
            }
        });

    }

    /**
     * Called from onActivityResult when the player reports result 0. The reply is only logged.
     */
    private void logVideoEnd(int pid) {
        Logger.i(Promotion.TAG, "[HivePromotion::logVideoEnd]");
        PromotionNetwork.getInstance().apiVideoEnd(pid, new HttpRequestListener() {
            @Override
            public void onHttpRequest(ResultAPI apiResult, HttpClientResponse response) {
                if (apiResult.isSuccess() == false) {
                    Logger.w(Promotion.TAG, "[HivePromotion::loggingVideoEnd] request failed : " + apiResult.toString());
                    return;
                }

                PromotionNetwork.ResponseVideoEnd responseVideoEnd = new PromotionNetwork.ResponseVideoEnd(response.content);

                Logger.w(Promotion.TAG, "[HivePromotion::ResponseloggingVideoEnd] " + responseVideoEnd.toString());
            }
        });

    }

    /**
     * type is button for player result 1 and forced otherwise. view_duration is the whole seconds
     * since the saved start time.
     */
    private void logVideoClose(int pid, String type, String msg, int view_duration) {
        Logger.i(Promotion.TAG, "[HivePromotion::logVideoClose]");
        PromotionNetwork.getInstance().apiVideoClose(pid, type, msg, view_duration, new HttpRequestListener() {
            @Override
            public void onHttpRequest(ResultAPI apiResult, HttpClientResponse response) {
                if (apiResult.isSuccess() == false) {
                    Logger.w(Promotion.TAG, "[HivePromotion::loggingVideoClose] request failed : " + apiResult.toString());
                    return;
                }

                PromotionNetwork.ResponseVideoClose responseVideoClose = new PromotionNetwork.ResponseVideoClose(response.content);

                Logger.w(Promotion.TAG, "[HivePromotion::ResponseloggingVideoClose] " + responseVideoClose.toString());
            }
        });

    }

    /**
     * The key is offauto followed by news or notice. Any other type yields the key offauto with
     * nothing appended.
     */
    private String getForceTime(Promotion.PromotionViewType promotionViewType) {
        String typeStr = "";
        switch(promotionViewType) {
            case NEWS:
                typeStr = "news";
                break;
            case NOTICE:
                typeStr = "notice";
                break;
        }
        String offonStr = "offauto" + typeStr;
        String forceTime = Property.getInstance().getValue(offonStr, "");
        Logger.i(Promotion.TAG, "getForceTime value: " + forceTime);
        return forceTime;
    }

    /**
     * A null menu id is saved under plain offauto. The day key is built exactly as in
     * showPromotion, and this write passes no context, unlike the other writes here.
     */
    private void saveForceTime(String menuId) {
        if (menuId == null) menuId = "";
        String currentDate = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + Calendar.getInstance().get(Calendar.MONTH) + Calendar.getInstance().get(Calendar.DATE);
        String offonStr = "offauto" + menuId;
        Property.getInstance().setValue(offonStr, currentDate);
        Logger.i(Promotion.TAG, "saveForceTime key: " + offonStr + ", value: " + currentDate);
        Property.getInstance().writeProperties();
    }

    /**
     * The parsed Navigation is stored in NewsV2Activity and its icons are preloaded. Menu objects
     * are then built from menu_list and banner lists requested for them, and an exception along
     * the way stops the rest and is only printed.
     */
    public void requestNavigation() {
        PromotionNetwork.getInstance().navigation(new HttpRequestListener() {
            @Override
            public void onHttpRequest(ResultAPI apiResult, HttpClientResponse response) {
                // The response is logged before the failure check.
                Logger.d(Promotion.TAG, "[requestNavigation response]\n" + response.toString());
                if (apiResult.isFailure()) {
                    Logger.w(Promotion.TAG, "[navigation] request failed : " + apiResult.toString());
                    return;
                }

                PromotionNetwork.NavigationResponse navigationResponse = new PromotionNetwork.NavigationResponse(response.content);
                if (navigationResponse.isFailure()) {
                    Logger.w(Promotion.TAG, "[navigation] response failed \n" + navigationResponse.getErrorsMessage());
                    return;
                }

                // A successful reply without a result object leaves the stored navigation as it
                // was.
                if (navigationResponse.resultObject != null) {
                    try {
                        Navigation navigation = new Navigation(navigationResponse.resultObject);
                        NewsV2Activity.Companion.setNavigation(navigation);
                        preLoadImageNavigation(navigation);

                        ArrayList<PromotionNetwork.Menu> menuList = new ArrayList<>();
                        JSONArray menuArray = navigationResponse.resultObject.optJSONArray("menu_list");
                        if (menuArray != null) {
                            for (int i = 0; i < menuArray.length(); i++) {
                                // Entries in menu_list that are not objects are skipped.
                                JSONObject menuObject = menuArray.optJSONObject(i);
                                if (menuObject != null) {
                                    menuList.add(new PromotionNetwork.Menu(menuObject));
                                }
                            }
                        }

                        requestBannerList(menuList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * A null or empty list ends with a debug log, and menus without contents are skipped.
     */
    private void requestBannerList(ArrayList<PromotionNetwork.Menu> menuList) {
        if (menuList == null) {
            Logger.d(Promotion.TAG, "[requestBannerList] menuList is null");
            return;
        }

        if (menuList.isEmpty()) {
            Logger.d(Promotion.TAG, "[requestBannerList] menuList is empty");
            return;
        }

        for (PromotionNetwork.Menu menu : menuList) {
            if (menu.contents == null) {
                continue;
            }

            // Only menus whose contents area is native and accept is banner get a request.
            // TextUtils.equals treats two nulls as equal and a single null as different.
            if (TextUtils.equals(menu.contents.area, "native")
                    && TextUtils.equals(menu.contents.accept, "banner")) {
                Logger.d(Promotion.TAG, "[requestBannerList] Request bannerList menu data : " + menu.toString());

                PromotionNetwork.getInstance().bannerList(menu.promotionType, menu.bannerType, new HttpRequestListener() {
                    @Override
                    public void onHttpRequest(ResultAPI apiResult, HttpClientResponse response) {
                        if (apiResult.isFailure()) {
                            Logger.w(Promotion.TAG, "[requestBannerList] request failed : " + apiResult.toString());
                            return;
                        }

                        PromotionNetwork.BannerListResponse bannerListResponse = new PromotionNetwork.BannerListResponse(response.content);
                        if(bannerListResponse.isFailure()) {
                            Logger.w(Promotion.TAG, "[requestBannerList] response failed : " + apiResult.toString());
                            return;
                        }

                        BannerList bannerList = new BannerList(bannerListResponse.jsonObject);
                        // Each reply is stored under its menu id, so a later reply for the same id
                        // replaces the earlier list, and then its images are preloaded.
                        NewsV2Activity.Companion.getBannerLists().put(menu.id, bannerList);
                        preLoadImageBannerList(bannerList);
                    }
                });
            }
        }
    }

    /**
     * Only YOUTUBE_VIDEO_PLAY_REQUEST is handled. The video end or close is logged, and a playback
     * result goes to the main dialog's requirement listener when a main dialog exists.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Logger.d(Promotion.TAG, "HivePromotion onActivityResult :: requestCode :  " + requestCode + ", resultCode : " + resultCode);

        PromotionView.PromotionViewRequirementListener requirementListener = null;
        if (mPromotionDialog != null) {
            requirementListener = mPromotionDialog.getPromotionViewRequirementListener();
        }

        if (!Property.getInstance().isLoaded()) {
            Property.getInstance().loadProperties(Configuration.getContext());
        }

        Property.getInstance().getValue("promotion.video_promotion_pid");
        // The start time defaults to now when nothing was saved, which gives a view time of 0. The
        // division truncates, so a gap of 45,500 ms gives 45 seconds.
        long savedStartTime = Long.valueOf(Property.getInstance().getValue("promotion.video_promotion_start_at", String.valueOf(System.currentTimeMillis())));
        long currentTime = System.currentTimeMillis();
        int viewTimeSec = (int) ((currentTime - savedStartTime) / 1000);   // mills -> sec, long -> int 자료형 변환
        if (viewTimeSec < 0) viewTimeSec = 0;

        if (resultCode == Activity.RESULT_OK)
        {
            if(requestCode == YOUTUBE_VIDEO_PLAY_REQUEST) {
                // On RESULT_OK the intent must be present and carry pid as decimal text, since
                // Integer.valueOf parses it directly.
                int result = data.getIntExtra("result", -1);

                String errorMessage = "";
                ResultAPI resultApi;

                String clickedForecePlayPid = data.getStringExtra("pid");
                int pid = Integer.valueOf(clickedForecePlayPid);

                // Result 0 is a finished video, 1 a close by button, and 2 a player error whose
                // errorMessage extra is sent with the close log. Anything else, including a
                // missing result read as -1, is logged as forced with undefined.
                switch (result) {
                    case 0:
                        resultApi = new ResultAPI(ResultAPI.Code.PromotionFinishPlayback, errorMessage);
                        logVideoEnd(pid);
                        break;
                    case 1:
                        resultApi = new ResultAPI(ResultAPI.Code.PromotionCancelPlayback, errorMessage);
                        logVideoClose(pid, "button", "", viewTimeSec);
                        break;
                    case 2:
                        errorMessage = data.getStringExtra("errorMessage");
                        resultApi = new ResultAPI(ResultAPI.Code.PromotionYTPlayerError, "unable to play");
                        logVideoClose(pid, "forced", errorMessage, viewTimeSec);
                        break;
                    default :
                        resultApi = new ResultAPI(ResultAPI.Code.PromotionYTPlayerError, "unknown error");
                        logVideoClose(pid, "forced", "undefined", viewTimeSec);
                        break;
                }

                // The result goes to the dialog's requirement listener, which is null when no main
                // dialog was stored.
                if (requirementListener != null) {
                    requirementListener.onPlaybackFinish(resultApi);
                }
            }
        } else if(resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == YOUTUBE_VIDEO_PLAY_REQUEST) {

                // On cancel the caller always gets PromotionYTPlayerError. The close log is sent
                // only when both the pid extra and the saved promotion.video_promotion_pid
                // property are non-empty.
                ResultAPI resultApi = new ResultAPI(ResultAPI.Code.PromotionYTPlayerError, "unknown error");
                if (data != null) {
                    String clickedForecePlayPid = data.getStringExtra("pid");

                    if (TextUtils.isEmpty(clickedForecePlayPid) == false) {
                        int pid = Integer.valueOf(clickedForecePlayPid);
                        String savedPidValue = Property.getInstance().getValue("promotion.video_promotion_pid");
                        if (TextUtils.isEmpty(savedPidValue) == false) {
                            logVideoClose(pid, "forced", "unknown", viewTimeSec);
                        }
                    }
                }
                if (requirementListener != null) {
                    requirementListener.onPlaybackFinish(resultApi);
                }
            }

        }
    }

    /**
     * This acts only while a main dialog is stored.
     */
    public void onWindowFocusChanaged(boolean flag) {
        if (mPromotionDialog == null) {
            return;
        }
        // On gaining focus, with an activity and API 19 or above, immersive fullscreen flags are
        // applied to the activity's currently focused view. Nothing happens when no view has
        // focus.
        if (flag && Configuration.getActivity() != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            View decorView = Configuration.getActivity().getCurrentFocus();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            if (decorView != null) {
                decorView.setSystemUiVisibility(uiOptions);
            }
        }
    }

    /**
     * The dialog is constructed on the calling thread and shown on the main looper.
     */
    public void showUAShare(final String title, final String message, final PromotionUAShareDialog.PromotionShareListener listener)
    {
        final PromotionUAShareDialog dialog = new PromotionUAShareDialog(title, message, listener);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(()-> {
            dialog.show();
        });
    }

    /**
     * System UI visibility is re-applied when returning to a showing main dialog. The activity
     * argument is not used.
     */
    public void onResume(Activity activity) {
        if (mPromotionDialog != null && mPromotionDialog.isShowing()) {
            mPromotionDialog.setSystemUiVisibility();

        }
    }
    /**
     * Each showing dialog is asked to lay itself out again. A dismissed but still referenced
     * offerwall dialog is passed over by the isShowing check.
     */
    public void resizePromotionView()
    {
        if(mPromotionDialog != null && mPromotionDialog.isShowing()) {
            mPromotionDialog.resizeLayout();
        }

        if(mPromotionDialogOfferwall != null && mPromotionDialogOfferwall.isShowing()) {
            mPromotionDialogOfferwall.resizeLayout();
        }
    }
}
