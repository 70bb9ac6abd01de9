/*
 * Builds a full-screen promotion page from an inflated layout: a WebView plus a bottom bar of
 * previous, next, refresh and close buttons. onCreateView inflates the layout into this view, has
 * the base class show the page, then wires the buttons, while onCreateWebView gives the base class
 * the layout's WebView and progress bars. The buttons share the appearance colours from
 * mWebviewInfo, one press-dimming touch listener, and a history callback that enables or greys
 * them from the WebView's back/forward list. Closing goes through the requirement listener given
 * at construction.
 */
package com.daldavel.module.hivepromotion.impl.promotion;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.graphics.ColorUtils;

import com.daldavel.module.hivepromotion.base.Resource;
import com.galvivo.v1.Configuration;

import org.json.JSONObject;

public class PromotionCustomViewFullscreen extends PromotionView {

    /**
     * Assigned by onCreateWebView; the button listeners read it only when clicked, so it must be
     * set before any button is used.
     */
    private WebView myWebview;
    public ImageView btnPrev;
    public ImageView btnNext;
    public ImageView btnRefresh;
    public ImageView btnClose;

    public PromotionCustomViewFullscreen(Context context, String visibility,
        PromotionViewRequirementListener requirementListener) {
        super(context, visibility, requirementListener);
    }

    public PromotionCustomViewFullscreen(Context context, PromotionNetwork.ResponseInit.WebviewInfo webviewInfo,
        String visibility, PromotionViewRequirementListener requirementListener) {
        super(context, webviewInfo, visibility, requirementListener);
    }

    // 하단 메뉴 버튼 기능을 동작하게 함
    private void initButtons(
        final PromotionViewRequirementListener requirementListener) {
        // These lookups depend on onCreateView having inflated the layout first; an id absent from
        // it gives null here and a NullPointerException at the first call on that view below.
        final LinearLayout mNavbar = (LinearLayout) findViewById(Resource.getViewId(Configuration.getContext(), "promotion_customview_v2_bottom"));
        btnPrev = (ImageView) findViewById(Resource.getViewId(Configuration.getContext(), "promotion_customview_v2_btn_prev"));
        btnNext = (ImageView) findViewById(Resource.getViewId(Configuration.getContext(), "promotion_customview_v2_btn_next"));
        btnRefresh = (ImageView) findViewById(Resource.getViewId(Configuration.getContext(), "promotion_customview_v2_btn_refresh"));
        btnClose = (ImageView) findViewById(Resource.getViewId(Configuration.getContext(), "promotion_customview_v2_btn_close"));

        // 버튼 색상과 관련된 node가 존재
        if (mWebviewInfo != null) {
            // Colours are applied only when appearance is present.
            if (mWebviewInfo.appearance != null) {
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
                // every appearance colour read here and in the touch and enable code must be a
                // valid colour string such as #RRGGBB or #AARRGGBB.
                mNavbar.setBackgroundColor(Color.parseColor(
                    mWebviewInfo.appearance.navbar_color));
                btnPrev.setColorFilter(Color.parseColor(
                    mWebviewInfo.appearance.frame_color));
                btnNext.setColorFilter(Color.parseColor(
                    mWebviewInfo.appearance.frame_color));
                btnRefresh.setColorFilter(Color.parseColor(
                    mWebviewInfo.appearance.frame_color));
                btnClose.setColorFilter(Color.parseColor(
                    mWebviewInfo.appearance.frame_color));
            }
        }
        // Icons are set whether or not appearance exists; when it does, the tint applied above
        // recolours these drawables.
        btnPrev.setImageResource(Resource.getDrawableId(Configuration.getContext(), "promotion_customview_btn_prev_vector"));
        btnNext.setImageResource(Resource.getDrawableId(Configuration.getContext(), "promotion_customview_btn_next_vector"));
        btnRefresh.setImageResource(Resource.getDrawableId(Configuration.getContext(), "promotion_customview_btn_refresh_vector"));
        btnClose.setImageResource(Resource.getDrawableId(Configuration.getContext(), "promotion_customview_btn_close_vector"));

        btnPrev.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // getBackUrlIndex comes from the base class; a result of 0 is treated as nothing
                // to go back to, and any other value is passed unchanged to goBackOrForward as the
                // step count.
                if (getBackUrlIndex() != 0) {
                    myWebview.goBackOrForward(getBackUrlIndex());
                }
            }
        });
        btnNext.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (getForwardUrlIndex() != 0) {
                    myWebview.goBackOrForward(getForwardUrlIndex());
                }
            }
        });

        btnRefresh.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                myWebview.reload();
            }
        });

        btnClose.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The history callback is cleared before the close request; requirementListener is
                // the one handed to initButtons by onCreateView.
                if (mWebviewHistoryListener != null) {
                    mWebviewHistoryListener = null;
                }
                requirementListener.shouldViewClosed(mRoot);
            }
        });

        // 터치 중인 버튼을 어둡게 표시하기 위한 색상
        final int CLICK_DIM_COLOR = Color.argb(117, 0, 0, 0);
        OnTouchListener mOnTouchListener = new OnTouchListener() {
            // Computed once when the listener is created, as a halfway blend of frame colour and
            // the dim colour: frame #FFFFFFFF gives alpha (255+117)/2 = 186 and each channel 127,
            // i.e. #BA7F7F7F. Without appearance it falls back to the plain dim colour, though
            // onTouch then returns before using it.
            public int mixedColor = (mWebviewInfo == null || mWebviewInfo.appearance == null)
                ? CLICK_DIM_COLOR
                : ColorUtils.blendARGB(Color.parseColor(
                mWebviewInfo.appearance.frame_color),
                CLICK_DIM_COLOR, 0.5f);
            // Button bounds in parent coordinates, captured at ACTION_DOWN; the ACTION_MOVE branch
            // relies on a DOWN having set it first.
            private Rect rect;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final ImageView view = (ImageView) v;
                // Without appearance colours there is no touch feedback at all.
                if (mWebviewInfo == null || mWebviewInfo.appearance == null) {
                    return false;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
                            v.getBottom());
                        view.setColorFilter(mixedColor);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // event.getX and getY are relative to the button, so adding its left and
                        // top converts them to the parent coordinates used by rect; sliding out
                        // restores the normal tint, sliding back in dims it again.
                        if (!rect.contains(v.getLeft() + (int) event.getX(),
                            v.getTop() + (int) event.getY())) {
                            view.setColorFilter(Color.parseColor(
                                mWebviewInfo.appearance.frame_color));
                        } else {
                            view.setColorFilter(mixedColor);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        view.setColorFilter(Color.parseColor(
                            mWebviewInfo.appearance.frame_color));
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listeners above still
                // fire.
                return false;
            }
        };

        btnPrev.setOnTouchListener(mOnTouchListener);
        btnNext.setOnTouchListener(mOnTouchListener);
        btnRefresh.setOnTouchListener(mOnTouchListener);
        btnClose.setOnTouchListener(mOnTouchListener);

        // Stored in the shared mWebviewHistoryListener field; each time it is invoked it
        // recomputes the enabled state of prev, next and refresh from a copy of the current
        // back/forward list.
        mWebviewHistoryListener = new PromotionWebviewHistoryListener() {
            @Override
            public void checkHistoryAndUpdateButtons() {
                WebBackForwardList historyList =
                    myWebview.copyBackForwardList();
                // A null or empty history disables prev and next but keeps refresh enabled.
                if (historyList != null && historyList.getSize() != 0) {
                    WebHistoryItem mWebHistory = historyList.getItemAtIndex(
                        historyList.getCurrentIndex());
                    /*
                     * Url 실패시 error page를 갖고 있기 때문에
                     * error page 여부를 판별해서 button을 막아야 함
                     */
                    boolean isError = mWebHistory != null
                        && mWebHistory.getUrl()
                        .contains("hive_error_embed.html");

                    // On the error page prev, next and refresh are all disabled; this callback
                    // never changes close, so the user can still leave.
                    if (isError) {
                        updateButtons(btnPrev, false);
                        updateButtons(btnNext, false);
                        updateButtons(btnRefresh, false);
                    } else {
                        // Same convention as the click handlers: an index of 0 means no page in
                        // that direction.
                        if (getBackUrlIndex() == 0) {
                            updateButtons(btnPrev, false);
                        } else {
                            updateButtons(btnPrev, true);
                        }
                        if (getForwardUrlIndex() == 0) {
                            updateButtons(btnNext, false);
                        } else {
                            updateButtons(btnNext, true);
                        }
                        updateButtons(btnRefresh, true);
                    }
                } else {
                    updateButtons(btnPrev, false);
                    updateButtons(btnNext, false);
                    updateButtons(btnRefresh, true);
                }
            }
        };
    }

    private void updateButtons(ImageView btn, boolean state) {
        // The enabled flag changes regardless of appearance; the tint switches between frame_color
        // and navbar_button_inactive_color only when appearance exists.
        btn.setEnabled(state);
        if (mWebviewInfo == null || mWebviewInfo.appearance == null) {
            return;
        }
        if (state) {
            btn.setColorFilter(Color.parseColor(
                    mWebviewInfo.appearance.frame_color));
        } else {
            btn.setColorFilter(Color.parseColor(
                    mWebviewInfo.appearance.navbar_button_inactive_color));
        }
    }

    /**
     * @param url
     *         request url
     * @param requestData
     *         request data
     */
    @Override
    public void onCreateView(String url, JSONObject requestData) {
        // View.inflate with this view as root attaches the layout to it and returns that root, so
        // mRoot ends up referring to this view.
        mRoot = (PromotionView) FrameLayout.inflate(mContext,
                Resource.getLayoutId(mContext, "promotion_customview_v2_full"), PromotionCustomViewFullscreen.this);
        String param = null;
        // PromotionNetwork turns the request data into the parameter string; with null request
        // data param stays null.
        if (requestData != null) {
            PromotionNetwork promo = PromotionNetwork.getInstance();
            param = promo.generateRequestObject(requestData).toString();
        }
        showWebView(FillType.FULLSCREEN, url, param);

        // Wired last, after inflation and showWebView, because initButtons finds the buttons in
        // the inflated layout.
        initButtons(this.mRequirementListener);
    }

    /**
     * 레이아웃에서 WebView와 progress bar를 찾는다.
     *
     * @return
     *  레이아웃의 WebView
     */
    @Override
    public WebView onCreateWebView(WebView webView) {
        // The WebView argument is not used; the layout's WebView is returned instead, and the
        // spinner and loading bar are stored in base-class fields.
        this.myWebview = (WebView) findViewById(Resource.getViewId(Configuration.getContext(), "promotion_customview_v2_webview"));

        this.promotion_view_spinner = (ProgressBar) findViewById(Resource.getViewId(Configuration.getContext(), "promotion_view_spinner"));
        this.promotion_customview_loading_progress = (ProgressBar) findViewById(Resource.getViewId(Configuration.getContext(), "promotion_customview_v2_loadingbar"));

        return this.myWebview;
    }
}
