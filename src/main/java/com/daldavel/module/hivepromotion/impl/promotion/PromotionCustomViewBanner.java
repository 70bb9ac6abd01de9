/*
 * Shows a promotion page in a full-screen web view framed by a bar with back, forward, reload and
 * close buttons. onCreateView inflates the banner layout into this view and starts the web view,
 * with an optional request body built from itemGuide, and then wires the buttons. onCreateWebView
 * returns the web view found in that layout and picks up the progress bars. The buttons are tinted
 * from the appearance colors when mWebviewInfo carries them. A history listener set up alongside
 * the buttons enables or disables them from the web view's back and forward list.
 */
package com.daldavel.module.hivepromotion.impl.promotion;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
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

public class PromotionCustomViewBanner extends PromotionView {

    /**
     * Null until initButtons runs from onCreateView; each button is looked up in the inflated
     * layout.
     */
    public ImageView btnPrev;
    public ImageView btnNext;
    public ImageView btnRefresh;
    public ImageView btnClose;

    /**
     * Set in onCreateWebView; the button handlers and the history listener all act on it, so they
     * must not run before it is found.
     */
    private WebView myWebview;

    public PromotionCustomViewBanner(Context context, String initialId, PromotionViewRequirementListener listener) {
        super(context, initialId, listener);
    }

    public PromotionCustomViewBanner(Context context, PromotionNetwork.ResponseInit.WebviewInfo webviewInfo, String generatedUrl, PromotionViewRequirementListener listener) {
        super(context, webviewInfo, generatedUrl, listener);
    }

    /**
     * Must run after the layout is inflated, since every lookup here searches this view's
     * children.
     */
    private void initButtons(final PromotionViewRequirementListener listener) {
        LinearLayout bottomBar = (LinearLayout) this.findViewById(Resource.getViewId(Configuration.getContext(), "promotion_customview_v2_bottom"));
        LinearLayout bg = (LinearLayout) this.findViewById(Resource.getViewId(Configuration.getContext(), "promotion_customview_v2_bg"));

        btnPrev = (ImageView) this.findViewById(Resource.getViewId(Configuration.getContext(), "promotion_customview_v2_btn_prev"));
        btnNext = (ImageView) this.findViewById(Resource.getViewId(Configuration.getContext(), "promotion_customview_v2_btn_next"));
        btnRefresh = (ImageView) this.findViewById(Resource.getViewId(Configuration.getContext(), "promotion_customview_v2_btn_refresh"));
        btnClose = (ImageView) this.findViewById(Resource.getViewId(Configuration.getContext(), "promotion_customview_v2_btn_close"));

        // Colors are only applied when appearance is present.
        if (mWebviewInfo != null) {
            if (mWebviewInfo.appearance != null) {
                // Assumes the background drawable is a GradientDrawable and that every appearance
                // color is a string Color.parseColor accepts, such as "#RRGGBB"; otherwise the
                // cast or the parse throws.
                GradientDrawable shape = (GradientDrawable) bg.getBackground().getCurrent();
                shape.setColor(Color.parseColor(mWebviewInfo.appearance.frame_color));
                bottomBar.setBackgroundColor(Color.parseColor(mWebviewInfo.appearance.navbar_color));

                btnPrev.setColorFilter(Color.parseColor(mWebviewInfo.appearance.frame_color));
                btnNext.setColorFilter(Color.parseColor(mWebviewInfo.appearance.frame_color));
                btnRefresh.setColorFilter(Color.parseColor(mWebviewInfo.appearance.frame_color));
                btnClose.setColorFilter(Color.parseColor(mWebviewInfo.appearance.frame_color));
            }
        }

        // Icons are set whether or not colors were applied, so without an appearance the buttons
        // show untinted icons.
        btnPrev.setImageResource(Resource.getDrawableId(Configuration.getContext(), "promotion_customview_btn_prev_vector"));
        btnNext.setImageResource(Resource.getDrawableId(Configuration.getContext(), "promotion_customview_btn_next_vector"));
        btnRefresh.setImageResource(Resource.getDrawableId(Configuration.getContext(), "promotion_customview_btn_refresh_vector"));
        btnClose.setImageResource(Resource.getDrawableId(Configuration.getContext(), "promotion_customview_btn_close_vector"));

        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero index means there is no page to move to, so the tap does nothing;
                // otherwise the web view moves by that many history steps.
                if (getBackUrlIndex() != 0) {
                    myWebview.goBackOrForward(getBackUrlIndex());
                }
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getForwardUrlIndex() != 0) {
                    myWebview.goBackOrForward(getForwardUrlIndex());
                }
            }
        });
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myWebview.reload();
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the history listener leaves no button-update callback on a view that is
                // closing; the requirement listener then closes the root view.
                if (mWebviewHistoryListener != null) {
                    mWebviewHistoryListener = null;
                }
                listener.shouldViewClosed(PromotionCustomViewBanner.this.mRoot);
            }
        });

        // Translucent black with alpha 117 out of 255, used as the pressed tint.
        final int CLICK_DIM_COLOR = Color.argb(117, 0, 0, 0);

        View.OnTouchListener touchListener = new View.OnTouchListener() {
            // Blends the frame color and the dim color half and half per channel; an opaque white
            // frame (255,255,255,255) gives alpha (255+117)/2 = 186, and each color channel 127.5,
            // cast to 127.
            public int mixedColor = (mWebviewInfo == null || mWebviewInfo.appearance == null) ? CLICK_DIM_COLOR
                    : ColorUtils.blendARGB(Color.parseColor(mWebviewInfo.appearance.frame_color), CLICK_DIM_COLOR, 0.5f);
            private Rect rect;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Without an appearance there is no frame color to restore, so no pressed tint is
                // drawn.
                if (mWebviewInfo == null || mWebviewInfo.appearance == null) {
                    return false;
                }
                ImageView eventBtn = (ImageView) view;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Records the button's bounds in its parent's coordinates at press time,
                        // for the move checks below.
                        rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                        eventBtn.setColorFilter(mixedColor);
                        break;
                    case MotionEvent.ACTION_UP:
                        eventBtn.setColorFilter(Color.parseColor(mWebviewInfo.appearance.frame_color));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Event coordinates are relative to the button, so adding its left and top
                        // puts them in the same parent coordinates as rect; dragging a finger off
                        // the button drops the pressed tint, and moving back on restores it.
                        if (!rect.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
                            eventBtn.setColorFilter(Color.parseColor(mWebviewInfo.appearance.frame_color));
                        } else {
                            eventBtn.setColorFilter(mixedColor);
                        }
                        break;
                }
                // Returning false lets the view run its own touch handling, so the click listeners
                // above still fire.
                return false;
            }
        };
        btnPrev.setOnTouchListener(touchListener);
        btnNext.setOnTouchListener(touchListener);
        btnRefresh.setOnTouchListener(touchListener);
        btnClose.setOnTouchListener(touchListener);
        // Rebuilds the button states from the web view's current history each time the callback is
        // invoked.
        mWebviewHistoryListener = new PromotionWebviewHistoryListener() {
            @Override
            public void checkHistoryAndUpdateButtons() {
                WebBackForwardList history = myWebview.copyBackForwardList();

                if (history != null && history.getSize() != 0) {
                    WebHistoryItem historyItem = history.getItemAtIndex(history.getCurrentIndex());

                    boolean isErrorPage = false;
                    if (historyItem != null) {
                        // The embedded error page disables back, forward and reload; close is not
                        // touched.
                        isErrorPage = historyItem.getUrl().contains("hive_error_embed.html");
                    }

                    if (isErrorPage) {
                        updateButtons(btnPrev, false);
                        updateButtons(btnNext, false);
                        updateButtons(btnRefresh, false);
                    } else {
                        // Each direction is enabled only when there is a nonzero step to take.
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
                    // An empty or missing history leaves reload as the only one of the three
                    // navigation buttons that is enabled.
                    updateButtons(btnPrev, false);
                    updateButtons(btnNext, false);
                    updateButtons(btnRefresh, true);
                }
            }
        };
    }

    /**
     * The enabled state always follows isEnabled; the tint changes only when an appearance exists,
     * with active buttons using frame_color and inactive ones navbar_button_inactive_color.
     */
    private void updateButtons(ImageView button, boolean isEnabled) {
        button.setEnabled(isEnabled);
        if (mWebviewInfo == null || mWebviewInfo.appearance == null) {
            return;
        }
        if (isEnabled) {
            button.setColorFilter(Color.parseColor(mWebviewInfo.appearance.frame_color));
        } else {
            button.setColorFilter(Color.parseColor(mWebviewInfo.appearance.navbar_button_inactive_color));
        }
    }

    @Override
    public void onCreateView(String initialId, JSONObject itemGuide) {
        // Inflates into this view as the parent, so the returned root is this view itself, kept as
        // mRoot for the close handler to pass on.
        mRoot = (PromotionView) FrameLayout.inflate(mContext, Resource.getLayoutId(mContext, "promotion_customview_v2_banner"), this);
        String jsonStr = null;
        if (itemGuide != null) {
            // Without itemGuide no request body is built, and jsonStr stays null.
            jsonStr = PromotionNetwork.getInstance().generateRequestObject(itemGuide).toString();
        }
        showWebView(FillType.FULLSCREEN, initialId, jsonStr);

        // Runs after inflation so that the button lookups succeed; the close handler uses the
        // requirement listener held by the base class.
        initButtons(mRequirementListener);
    }

    @Override
    public WebView onCreateWebView(WebView webview) {
        // Ignores the web view passed in and returns the one from the inflated layout, which is
        // also stored for the buttons to use.
        myWebview = (WebView) this.findViewById(Resource.getViewId(Configuration.getContext(), "promotion_customview_v2_webview"));
        promotion_view_spinner = (ProgressBar) this.findViewById(Resource.getViewId(Configuration.getContext(), "promotion_view_spinner"));
        promotion_customview_loading_progress = (ProgressBar) this.findViewById(Resource.getViewId(Configuration.getContext(), "promotion_customview_v2_loadingbar"));

        return myWebview;
    }
}
