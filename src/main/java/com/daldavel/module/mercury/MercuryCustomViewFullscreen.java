/*
 * Shows web content in an inflated full-screen layout with a bottom bar of back, forward, refresh
 * and close buttons. The flow matches the banner variant: onCreateView inflates, keeps the JSON,
 * calls showWebView and then initButtons. onCreateWebView supplies the layout's WebView and
 * progress bars. There is no frame to recolour here; only the bar and the button tints follow the
 * appearance colours. A history listener keeps the navigation buttons in step with the WebView's
 * back/forward list.
 */
package com.daldavel.module.mercury;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.graphics.ColorUtils;

import org.json.JSONObject;

public class MercuryCustomViewFullscreen extends MercuryView {
	/**
	 * Assigned in onCreateWebView; the click handlers and the history check all act on this
	 * WebView.
	 */
	private WebView customviewWebview = null;
	/**
	 * Stays set when a later onCreateView passes null, so initButtons can still read the earlier
	 * appearance.
	 */
	private JSONObject customviewJson = null;

	public MercuryCustomViewFullscreen(Mercury mercury, Activity activity, String name, MercuryViewRequirementListener l) {
		super(mercury, activity, name, l);
	}

	public MercuryCustomViewFullscreen(Mercury mercury, Activity activity, JSONObject object, String name, MercuryViewRequirementListener l) {
		super(mercury, activity, object, name, l);
	}

	/**
	 * Filled in by initButtons and null before onCreateView runs.
	 */
	public ImageView btnPrev;
	public ImageView btnNext;
	public ImageView btnRefresh;
	public ImageView btnClose;
	
	/**
	 * Must run after inflation. It looks up the bar views by resource name, applies the
	 * "appearance" colours, sets the vector icons and installs the click, touch and history
	 * handlers.
	 */
	private void initButtons(final MercuryViewRequirementListener l) {
		LinearLayout bottom = (LinearLayout) findViewById(mContext.getResources().getIdentifier("promotion_customview_v2_bottom", "id", mContext.getPackageName()));
		btnPrev = (ImageView) findViewById(mContext.getResources().getIdentifier("promotion_customview_v2_btn_prev", "id", mContext.getPackageName()));
		btnNext = (ImageView) findViewById(mContext.getResources().getIdentifier("promotion_customview_v2_btn_next", "id", mContext.getPackageName()));
		btnRefresh = (ImageView) findViewById(mContext.getResources().getIdentifier("promotion_customview_v2_btn_refresh", "id", mContext.getPackageName()));
		btnClose = (ImageView) findViewById(mContext.getResources().getIdentifier("promotion_customview_v2_btn_close", "id", mContext.getPackageName()));
		try {
			// A parse failure is only logged and leaves appearance as it was before the call.
			appearance = new MercuryConfiguration.ViewAppearance(customviewJson.getJSONObject("appearance"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// setting color theme of buttons
		if (customviewJson != null && !TextUtils.isEmpty(appearance.type)) {
			bottom.setBackgroundColor(Color.parseColor(appearance.navbar_color));
			btnPrev.setColorFilter(Color.parseColor(appearance.frame_color));
			btnNext.setColorFilter(Color.parseColor(appearance.frame_color));
			btnRefresh.setColorFilter(Color.parseColor(appearance.frame_color));
			btnClose.setColorFilter(Color.parseColor(appearance.frame_color));
		}
		btnPrev.setImageResource(mContext.getResources().getIdentifier("promotion_customview_btn_prev_vector", "drawable", mContext.getPackageName()));
		btnNext.setImageResource(mContext.getResources().getIdentifier("promotion_customview_btn_next_vector", "drawable", mContext.getPackageName()));
		btnRefresh.setImageResource(mContext.getResources().getIdentifier("promotion_customview_btn_refresh_vector", "drawable", mContext.getPackageName()));
		btnClose.setImageResource(mContext.getResources().getIdentifier("promotion_customview_btn_close_vector", "drawable", mContext.getPackageName()));

		btnPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves by the offset only when it is nonzero; zero means no back entry exists.
				if (getBackUrlIndex() != 0) {
					customviewWebview.goBackOrForward(getBackUrlIndex());
				}
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getForwardUrlIndex() != 0) {
					customviewWebview.goBackOrForward(getForwardUrlIndex());
				}
			}
		});

		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customviewWebview.reload();
			}
		});

		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the history listener before the close request detaches button updates
				// from this closing view.
				if (mWebviewHistoryListener != null) {
					mWebviewHistoryListener = null;
				}
				l.shouldViewClosed(mRoot);
			}
		});
		final int CLICK_DIM_COLOR = Color.argb(117, 0, 0, 0);
		View.OnTouchListener touchListener = new View.OnTouchListener() {

			// Half-and-half blend of the frame colour and translucent black. With frame 0xFF000000
			// the alpha is (255+117)/2 = 186 and the channels stay 0, giving 0xBA000000.
			public int mixedColor = ColorUtils.blendARGB(Color.parseColor(appearance.frame_color), CLICK_DIM_COLOR, 0.5f);

			private Rect rect;

			public boolean onTouch(View v, MotionEvent event) {
				ImageView view = (ImageView) v;
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
						view.setColorFilter(mixedColor);
						break;
					case MotionEvent.ACTION_MOVE:
						// The touch point is shifted into parent coordinates to match rect, so the
						// pressed tint shows only while the finger stays over the button.
						if (rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
							view.setColorFilter(mixedColor);
						} else {
							view.setColorFilter(Color.parseColor(appearance.frame_color));
						}
						break;
					case MotionEvent.ACTION_UP:
						view.setColorFilter(Color.parseColor(appearance.frame_color));
						break;
				}
				// Not consuming the event lets the normal click handling continue, so onClick
				// still fires.
				return false;
			}
		};

		btnPrev.setOnTouchListener(touchListener);
		btnNext.setOnTouchListener(touchListener);
		btnRefresh.setOnTouchListener(touchListener);
		btnClose.setOnTouchListener(touchListener);

		mWebviewHistoryListener = new MercuryWebviewHistoryListener() {
			@Override
			public void checkHistoryAndUpdateButtons() {
				WebBackForwardList mWebBackForwardList = customviewWebview.copyBackForwardList();
				// A missing or empty list leaves only refresh usable. An error-page URL disables
				// prev, next and refresh. Otherwise prev and next follow the back and forward
				// offsets.
				if (mWebBackForwardList != null && mWebBackForwardList.getSize() != 0) {
					WebHistoryItem mHistoryItem = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex());
					boolean mIsErrorPage = (mHistoryItem != null && mHistoryItem.getUrl().contains("hive_error_embed.html"));
					if (mIsErrorPage) {
						updateButtons(btnPrev, false);
						updateButtons(btnNext, false);
						updateButtons(btnRefresh, false);
					} else {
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

	/**
	 * Enabled buttons take the frame colour and disabled ones the inactive colour; disabled views
	 * also stop receiving clicks and touch-listener calls.
	 */
	private void updateButtons(ImageView button, boolean status) {
		button.setEnabled(status);
		if (status) {
			button.setColorFilter(Color.parseColor(appearance.frame_color));
		} else {
			button.setColorFilter(Color.parseColor(appearance.navbar_button_inactive_color));
		}
	}



	@Override
	public void onCreateView(String contentUrl, JSONObject customviewJson) {
		// Inflates the full-screen layout into this view; the result becomes mRoot, which the
		// close button hands to shouldViewClosed.
		mRoot = (MercuryView) inflate(mContext, mContext.getResources().getIdentifier("promotion_customview_v2_full", "layout", mContext.getPackageName()), this);
		if (customviewJson != null){
			this.customviewJson = customviewJson;
		}
		// The stored JSON has to be non-null by now, since it is serialised for showWebView before
		// the buttons are set up.
		showWebView(FillType.FULLSCREEN, contentUrl, this.customviewJson.toString());
		initButtons(mRequirementListener);
	}

	@Override
	public WebView onCreateWebView(WebView v) {
		// Ignores the passed view and returns the layout's own WebView, also binding the spinner
		// and loading bar fields used by the base class.
		customviewWebview = (WebView) findViewById(mContext.getResources().getIdentifier(	"promotion_customview_v2_webview",	"id",	mContext.getPackageName()));
		promotion_view_spinner = (ProgressBar) findViewById(mContext.getResources().getIdentifier("promotion_view_spinner", "id", mContext.getPackageName()));
		promotion_customview_loading_progress = (ProgressBar) findViewById(mContext.getResources().getIdentifier("promotion_customview_v2_loadingbar", "id", mContext.getPackageName()));
		return customviewWebview;
	}
}
