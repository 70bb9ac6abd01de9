/*
 * Hosts a sequence of promotion pages in a non-cancelable dialog whose FrameLayout normally holds
 * one at a time. show validates each entry of the network response, skips entries already stamped
 * for today unless it is a spot request, builds the matching PromotionView subtype, places the
 * first in the layout and queues the rest, then either shows the dialog or reports closing when
 * nothing was added. initialize must run first: it builds the requirement listener each view
 * receives, which removes a closing view, pulls the next from the queue and tells the
 * PromotionDialogListener once the layout is empty. Static helpers keep per-promotion day stamps
 * in Property.
 */
package com.daldavel.module.hivepromotion.impl.promotion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.daldavel.module.analytics.C2SAnalyticsManager;
import com.daldavel.module.hivepromotion.Promotion;
import com.daldavel.module.hivepromotion.ResultAPI;
import com.daldavel.module.hivepromotion.base.Logger;
import com.daldavel.module.hivepromotion.base.Resource;
import com.galvivo.v1.Configuration;
import com.galvivo.v1.base.Property;
import com.galvivo.v1.impl.AnalyticsImpl;
import com.galvivo.v1.impl.ConfigurationImpl;

import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;

public class PromotionDialog extends Dialog {

    public FrameLayout mMainLayout;
    /**
     * Set by show to the number of response entries, including entries later skipped or already
     * seen.
     */
    public int countWebView = 0;
    private PromotionView.PromotionViewRequirementListener promotionViewRequirementListener;
    private Context parentContext = null;
    /**
     * Views waiting their turn; shouldViewClosed takes them in insertion order with poll.
     */
    public LinkedList<PromotionView> queuePromotionView =
        new LinkedList<PromotionView>();

    public void resizeLayout() {
        int childs = mMainLayout.getChildCount();
        if (childs > 0) {
            for (int i = 0; i < childs; i++) {
                mMainLayout.getChildAt(i);
            }
        }
    }

    /**
     * Copies the host activity's current system UI flags onto this dialog's window; the parent
     * context must be an Activity or the cast throws ClassCastException.
     */
    public void setSystemUiVisibility() {
        Activity activity = (Activity) getParentContext();
        // Captured once here, so the listener below always restores the flags as they were when
        // this method ran.
        final int uiFlags = activity.getWindow().getDecorView().getSystemUiVisibility();

        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(uiFlags);

        decorView.setOnSystemUiVisibilityChangeListener (new View.OnSystemUiVisibilityChangeListener() {

            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // When the fullscreen flag is cleared, for example when system bars reappear, the
                // saved flags are reapplied; otherwise only the value is logged.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    Log.i("PromotionImpl", "Pd visibility : " + visibility);
                    decorView.setSystemUiVisibility(uiFlags);
                } else {
                    Log.i("PromotionImpl", "Pd visibility : " + visibility);
                }
            }
        });
    }

    public int getSystemUiVisibility() {
        // Reads the activity's current flags live, unlike the snapshot taken in
        // setSystemUiVisibility; it needs the same Activity parent.
        return ((Activity) getParentContext()).getWindow().getDecorView().getSystemUiVisibility();
    }

    /**
     * 공지의 off_auto로 저장된 날짜 값을 return 한다.
     *
     * @param typeWebview
     *        공지가 가지고 있는 웹뷰 정보
     * @param pid
     *        공지 pid
     * @return
     *  저장된 날짜 값, 없거나 지원하지 않는 타입이면 빈 문자열
     */
    public static
    String getOffAutoParams(String typeWebview, int pid) {
        // Default for types the switch does not handle; show compares the result with a non-empty
        // date string, so an empty value never counts as seen.
        String ret_val = "";
        // Properties are loaded lazily before the first read.
        if (!Property.getInstance().isLoaded()) {
            Property.getInstance().loadProperties(
                    Configuration.getContext());
        }
        // Switching on a String throws NullPointerException if typeWebview is null. Keys are
        // "offauto" + type + pid, e.g. banner with pid 12 reads "offautobanner12".
        switch (typeWebview) {
            case "banner":
            case "spot":
                ret_val = Property.getInstance().getValue("offauto"
                        + typeWebview + pid);
                break;
            case "news":
                // All news entries share one key with pid 0, e.g. "offautonews0", so a stamp for
                // one news page applies to every news page.
                ret_val = Property.getInstance().getValue("offauto"
                        + typeWebview + 0);
                break;

        }
        return ret_val;
    }

    /**
     * 공지의 off_auto를 저장한다(as value of key).
     * 이 때, key는 "offauto" + typeWebview + pid로 만들어 진다.
     *
     * @param typeWebview
     *        공지가 가지고 있는 웹뷰 정보
     * @param pid
     *        공지 pid
     */
    public static
    void memorizeOffAutoParams(String typeWebview, int pid) {
        // Year, zero-based month and day of month concatenated as decimal strings without padding;
        // show builds the same string, and the two must match exactly for an entry to count as
        // seen today.
        String today =
                // 일년 + 0을 month라고 친다
                Integer.toString(Calendar.getInstance().get(Calendar.YEAR))
                        + Integer.toString(Calendar.getInstance().get(Calendar.MONTH))
                        + Integer.toString(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

        if (!Property.getInstance().isLoaded()) {
            Property.getInstance().loadProperties(
                    Configuration.getContext());
        }

        // Types other than banner, spot and news store nothing, yet the log line and the write
        // below still run.
        switch (typeWebview) {
            case "banner":
            case "spot":
                Property.getInstance().setValue("offauto" + typeWebview + pid, today);
                break;
            case "news":
                // Resetting pid also makes the log line below report 0 for news.
                pid = 0;
                Property.getInstance().setValue("offauto" + typeWebview + pid, today);
                break;
        }

        Logger.i(Promotion.TAG, "memorizeOffAutoParams. type_webview : "
                + typeWebview + ", pid : " + pid + ", today : " + today);
        // Every call writes the properties back immediately.
        Property.getInstance().writeProperties(
                Configuration.getContext());
    }

    /**
     * Not cancelable, so Dialog's own back handling never dismisses it; closing is left to the
     * listener callbacks.
     */
    public PromotionDialog(Context context, int themeResId) {
        super(context, themeResId);
        parentContext = context;
        setCancelable(false);
        setContentView(Resource.getLayoutId(context, "promotion_dialog"));
        mMainLayout = (FrameLayout) findViewById(Resource.getViewId(Configuration.getContext(), "promotion_dialog"));
        // Runs during construction, so the context passed in must be an Activity.
        setSystemUiVisibility();
        // The HTTP read timeout becomes the value handed to show for each view, except in
        // shouldViewLoadNext, which passes 0.
        timeout = ConfigurationImpl.getInstance().getHttpReadTimeout();
    }

    public Context getParentContext() {
        return this.parentContext;
    }

    public PromotionView.PromotionViewRequirementListener
    getPromotionViewRequirementListener() {
        return this.promotionViewRequirementListener;
    }

    /**
     * Declared here but already assigned by the constructor above.
     */
    private long timeout = 0;

    /**
     * Set PromotionViewRequrirementListener. PromotionView들이 요구하는 기능들을 수행하는 배후 프로그램.
     */
    public void initialize(Context context, PromotionDialogListener listener) {

        // Each view built in show receives this object, so it must exist before any view is
        // constructed; show calls initialize first for that reason. It captures listener for all
        // later dialog callbacks.
        promotionViewRequirementListener = new PromotionView.PromotionViewRequirementListener() {

            /**
             * source 없이 shouldViewClosed(PromotionView, String)을 호출한다.
             * @param promotionView
             *        닫기를 원하는 PromotionView
             */
            @Override
            public void shouldViewClosed(PromotionView promotionView) {
                // An empty source selects the one-argument needDialogClosed below.
                shouldViewClosed(promotionView, "");
            }

            /**
             * 주어진 PromotionView를 닫고 queue에 대기 중인 다음 PromotionView를 표시한다.
             * 표시 중인 뷰가 더 이상 없다면 부모(Dialog)에게 완전히 종료하였다고 알린다(callback: needDialogClosed).
             * @param promotionView
             *        닫기를 원하는 PromotionView
             * @param source
             *        닫기를 원하는 source
             */
            @Override
            public void shouldViewClosed(PromotionView promotionView,
                String source) {
                // instanceof is false for null, so the shouldViewClosed(null) call from
                // onBackPressed removes nothing and only advances the queue or reports closing.
                if (promotionView instanceof PromotionView) {
                    mMainLayout.removeView(promotionView);
                }
                if (queuePromotionView != null
                    && !queuePromotionView.isEmpty()) {
                    // The oldest queued view is shown with the configured timeout and then added,
                    // so the layout is not empty and the dialog stays open.
                    PromotionView childView = queuePromotionView.poll();
                    childView.show(timeout);
                    mMainLayout.addView(childView);
                }

                // source must be non-null, since equalsIgnoreCase is called on it; the listener
                // hears about closing only once no view remains.
                if (mMainLayout.getChildCount() == 0) {
                    if (source.equalsIgnoreCase("")) {
                        listener.needDialogClosed(new ResultAPI());
                    } else {
                        listener.needDialogClosed(new ResultAPI(), source);
                    }
                }
            }

            /**
             * 표시 중인 뷰들을 모두 제거하고 부모(Dialog)에게 종료를 알린다.
             */
            @Override
            public void shouldAllViewClosed() {
                // Queued views stay in queuePromotionView; only the views currently in the layout
                // are removed.
                mMainLayout.removeAllViews();

                if (mMainLayout.getChildCount() == 0) {
                    listener.needDialogClosed(new ResultAPI());
                }
            }

            /**
             * 주어진 PromotionView를 제거하고 promotionUrl로 새 전체화면 PromotionView를 표시한다.
             * @param promotionView
             *        바꾸고자 하는 PromotionView
             */
            @Override
            public void needToShowNewFullScreen(PromotionView promotionView,
                String promotionUrl) {
                // The replacement is built from the URL alone and gets this same listener; the
                // queue is not touched.
                if (promotionView instanceof PromotionView) {
                    mMainLayout.removeView(promotionView);
                }

                PromotionViewFullscreen childView = new PromotionViewFullscreen(Configuration.getContext(),
                    promotionUrl, this);
                childView.show(timeout);
                mMainLayout.addView(childView);
            }

            @Override
            public void shouldViewLoadNext(PromotionView promotionView) {
                // Starts the first queued view whose isRequset flag is false, calling show(0), but
                // leaves it in the queue; it joins the layout only when shouldViewClosed polls it.
                if (queuePromotionView != null
                    && !queuePromotionView.isEmpty()) {
                    Iterator<PromotionView> ite = queuePromotionView.iterator();
                    while (ite.hasNext()) {
                        PromotionView childView = ite.next();
                        if (!childView.isRequset) {
                            childView.show(0);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onPlaybackStart() {
                listener.onPlaybackStart();
            }

            @Override
            public void onPlaybackFinish(ResultAPI resultAPI) {
                listener.onPlaybackFinish(resultAPI);
            }
        };
    }

    // 그 어떤 상황에다 백키가 눌려지면
    @Override
    public void onBackPressed() {

        // Removes the topmost view, which is the last child. If that empties the layout,
        // shouldViewClosed(null) either brings in the next queued view or reports closing to the
        // listener.
        if (mMainLayout != null && mMainLayout.getChildCount() > 0) {
            // 가장 위에 있는 뷰를 가져온다.
            View v = mMainLayout
                .getChildAt(mMainLayout.getChildCount() - 1);

            // 있으면 이녀석을 지운다
            if (v != null) {
                // PromotionView
                PromotionView promotionView = (PromotionView) v;
                WebView myWebview = promotionView.getWebView();
                if (myWebview != null) {
                    if (myWebview.canGoBack() == true) {
                        Logger.d(Promotion.TAG, "webview can go back");
                        mMainLayout.removeViewAt(mMainLayout
                            .getChildCount() - 1);
                    } else {
                        Logger.d(Promotion.TAG, "webview can not go back");
                        mMainLayout.removeViewAt(mMainLayout
                            .getChildCount() - 1);
                    }
                } else {
                    mMainLayout.removeViewAt(mMainLayout.getChildCount() - 1);
                }
            }

            // 더 이상 지울 뷰가 보이지 않는 시점이라면 닫혔다고 판단한다.
            if (mMainLayout.getChildCount() == 0) {
                PromotionView.PromotionViewRequirementListener requirementListener = promotionViewRequirementListener;
                if (requirementListener != null) {
                    requirementListener.shouldViewClosed(null);
                }
            }
        }
        // Because the dialog is not cancelable, Dialog's default handling does not dismiss it
        // here.
        super.onBackPressed();
    }

    public void dismissOfferwall() {
        super.dismiss();
    }

    public void dismissMercury() {
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Receives dialog lifecycle events: onDialogShow after the dialog appears, needDialogClosed on
     * failure or when no view remains (with an optional source), and the two playback
     * notifications forwarded from views.
     */
    public interface PromotionDialogListener {

        public void onDialogShow();

        public void needDialogClosed(ResultAPI resultApi);

        public void needDialogClosed(ResultAPI resultApi, String source);

        public void onPlaybackStart();

        public void onPlaybackFinish(ResultAPI resultApi);
    }

    public void show(PromotionNetwork.ResponseInit webviewInfos,
        PromotionDialogListener listener) {
        // Plain requests are not spot requests, so the seen-today check applies.
        show(webviewInfos, false, listener);
    }

    public void show(PromotionNetwork.ResponseInit webviewInfos,
        boolean isSpot, PromotionDialogListener listener) {
        // Caller name for the failure log, taken before any other call changes the stack depth.
        String parentMethod = Logger.getCallMethodName(2);
        // Must come before any view is constructed, since each view receives
        // promotionViewRequirementListener.
        initialize(parentContext, listener);
        String today =
                // 일년 + 0을 month라고 친다
                Integer.toString(Calendar.getInstance().get(Calendar.YEAR))
                        + Integer.toString(Calendar.getInstance().get(Calendar.MONTH))
                + Integer.toString(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

        countWebView = webviewInfos.webview_infos.size();
        for (int i = 0; i < countWebView; i++) {
            PromotionNetwork.ResponseInit.WebviewInfo webviewInfo = webviewInfos.webview_infos
                .get(i);

            String type_style = null;
            if (webviewInfo.appearance != null) {
                type_style = webviewInfo.appearance.type;
            }

            // url exist and (style value exist or appearance type exist)
            if (webviewInfo.url.equals("")
                || (webviewInfo.style.equals("") && TextUtils.isEmpty(type_style))) {
                String message = "[Mercury::show] responseInit error : "
                    + webviewInfo.toString();
                Logger.w(Promotion.TAG, message);
                ResultAPI resultApi = new ResultAPI(-8,
                    ResultAPI.Code.PromotionShowDialogFail,
                    webviewInfo.toString());
                Logger.apiCallbackLog(Promotion.TAG, parentMethod, resultApi.toString());
                listener.needDialogClosed(resultApi);

                return;
            }

            // For non-spot requests an entry already stamped with today's date is skipped; spot
            // requests always show.
            if ((today.equals(getOffAutoParams(webviewInfo.type_webview,
                webviewInfo.pid))
                && isSpot == false)) {
                Logger.i(Promotion.TAG,
                    "getOffAutoParams says you have already seen this webview.");
            } else {
                PromotionView childView = null;
                // With appearance, appearance.type picks the view: classic gives
                // PromotionViewFullscreen, fullscreen gives PromotionCustomViewFullscreen, frame
                // gives PromotionCustomViewBanner, and any other type skips the entry. Without
                // appearance, style is used instead.
                if (webviewInfo.appearance != null) {
                    if ("classic".equals(type_style)) {
                        childView =
                            new PromotionViewFullscreen(Configuration.getContext(), webviewInfo,
                                ((isSpot) ? "on"
                                    : "off"),
                                promotionViewRequirementListener);
                    } else if ("fullscreen".equals(type_style)) {
                        childView =
                            new PromotionCustomViewFullscreen(Configuration.getContext(),
                                webviewInfo, ((isSpot) ? "on"
                                : "off"),
                                promotionViewRequirementListener);
                    } else if ("frame".equals(type_style)) {
                        childView =
                            new PromotionCustomViewBanner(Configuration.getContext(), webviewInfo,
                                ((isSpot) ? "on"
                                    : "off"),
                                promotionViewRequirementListener);
                    } else {
                        continue;
                    }
                } else {
                    if ("fullscreen".equals(webviewInfo.style)) {
                        childView =
                            new PromotionViewFullscreen(Configuration.getContext(), webviewInfo,
                                ((isSpot) ? "on"
                                    : "off"),
                                promotionViewRequirementListener);
                    } else if ("banner".equals(webviewInfo.style)) {
                        // A banner uses the web-based PromotionViewBanner when web_banner.use is 1
                        // or there is no banner_detail; otherwise it becomes
                        // PromotionViewImageBanner. Both banner types are built with parentContext
                        // rather than Configuration.getContext().
                        boolean isWebviewBanner = (webviewInfo.web_banner != null &&
                            webviewInfo.web_banner.use == 1)
                            ? true
                            : false;
                        if (isWebviewBanner || (webviewInfo.banner_detail == null)) {
                            childView = new PromotionViewBanner(parentContext, webviewInfo,
                                ((isSpot) ? "on"
                                    : "off"),
                                promotionViewRequirementListener);
                        } else {
                            childView = new PromotionViewImageBanner(parentContext, webviewInfo,
                                ((isSpot) ? "on"
                                    : "off"),
                                promotionViewRequirementListener);
                        }
                    } else {
                        continue;
                    }
                }

                // Only the first view built goes straight into the layout; every later one is
                // queued until the current view closes.
                if (mMainLayout.getChildCount() > 0) {
                    queuePromotionView.add(childView);
                } else {
                    /*
                     * Display image banner via addViewSelf if webview info contains banner_detail
                     */
                    if (webviewInfo.banner_detail == null || !(childView instanceof PromotionViewImageBanner)) {
                        childView.show(timeout);
                    }

                    mMainLayout.addView(childView);

                    // The image banner attaches itself through addViewSelf, the main layout is set
                    // to GONE, a banner funnel event is sent, and only then is the banner shown.
                    if ((webviewInfo.banner_detail != null) && (childView instanceof PromotionViewImageBanner)) {
                        ((PromotionViewImageBanner) childView).addViewSelf(mMainLayout);
                        mMainLayout.setVisibility(View.GONE);
                        C2SAnalyticsManager.getInstance().sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.PROMOTION_BANNER);
                        childView.show(timeout);
                    }
                }
            }
        }

        // If every entry was skipped, the dialog is never shown and the listener is told to close
        // with a default result.
        if (mMainLayout.getChildCount() == 0) {
            listener.needDialogClosed(new ResultAPI());
        } else {
            super.show();
            listener.onDialogShow();
        }
    }
}
