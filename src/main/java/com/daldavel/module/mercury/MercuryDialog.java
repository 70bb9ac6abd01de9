/*
 * Shows a full-screen dialog that stacks promotional MercuryView items in one FrameLayout.
 * show(JSONObject, ...) reads the server JSON, filters each web view entry through
 * checkNeedToShow, and picks a view subclass from the shared appearance type or from the entry's
 * board. The first view is added to the layout; later ones wait in queueMercuryView.
 * show(JSONObject, ...) first calls initialize, which builds the listener the views call back
 * into: closing a view pulls the next queued one, and an empty layout asks the caller to close the
 * dialog. System UI flags are copied from the parent activity at construction, then made immersive
 * on create and whenever focus returns.
 */
package com.daldavel.module.mercury;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.daldavel.module.analytics.C2SAnalyticsManager;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;
import com.galvivo.v1.impl.AnalyticsImpl;

import java.util.Calendar;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MercuryDialog extends Dialog
{
    /**
     * Shared with every view that is created, and asked for the forced-display flag and the cutout
     * setting.
     */
    private Mercury mercury = null;
    private ProgressDialog spinner = null;
    private MercuryBridge mercuryBridge = null;
    private MercuryWebviewHistoryListener mWebviewHistoryListener = null;

	public FrameLayout mMainLayout;
	public static final int HIVE_NET_ERR_TIMEOUT = 199999;

    public static Logger logger;	// logger of hive.
	public static Activity activity;

	/**
	 * -99999 marks "no saved flags": destroy restores decor flags only when this value has been
	 * replaced.
	 */
	private int originViewAttribution = -99999;
	private Context parentContext = null;

	/**
	 * Set from the JSON "count" field and used as the bound of the entry loop in show, independent
	 * of the array's real length.
	 */
	public int countWebView = 0;
	/**
	 * Views that are waiting to appear. They are added only while the layout already has a child,
	 * and are polled one at a time when a view closes.
	 */
	public LinkedList<MercuryView> queueMercuryView = new LinkedList<MercuryView>();

	public interface MercuryDialogListener {
		void needDialogClosed();
		void onDialogShow();
		void onPlaybackStart();
		void onPlaybackFinish();
	}

	/**
	 * HTTP read timeout from the configuration. It is passed to show() for views opened by show,
	 * by shouldViewClosed and by needToShowNewFullScreen.
	 */
	private long timeout = 0;
	private MercuryView.MercuryViewRequirementListener mercuryViewRequirementListener;

    public MercuryDialog(Mercury mercury, Context context, int theme) {
        super(context, theme);

		parentContext = context;
        this.mercury = mercury;

        // setup default settings
        logger = LoggerGroup.createLogger("Mercury", activity);

        // overlay settings
        setCancelable(false);

        // The layout and its container are found by resource name at runtime, so the host package
        // must define a layout and an id both called promotion_dialog.
        setContentView(context.getResources().getIdentifier(
		        "promotion_dialog", "layout", context.getPackageName()));
        mMainLayout = (FrameLayout)findViewById(context.getResources().getIdentifier(
		        "promotion_dialog", "id", context.getPackageName()));

		setSystemUiVisibility();

        // setup timeout
        timeout = MercuryConfiguration.getHttpReadTimeout();
	}

	/**
	 * Returns false when the entry must be hidden today. With check set, "cpi" and "fullbanner"
	 * compare the date stored under the pid, "main" uses the shared main key, and any other type
	 * is always hidden. Without check, only "main" with the ignore-forced flag is compared. For
	 * example, check=true, type "cpi", stored "5" and today "5" gives false.
	 */
	private boolean checkNeedToShow(String pid, String today, boolean check, String webviewType){
		logger.d("checkNeedToShow");
		//check & webviewType
		if(check && webviewType.equals("cpi")){
			logger.d("checkNeedToShow, case WEBVIEW_TYPE_CPI");
			String CPIdate = MercuryProperties.getProperty(pid);
			if (CPIdate != null && CPIdate.equals(today)) {
				return false;
			}
		}else if(check && webviewType.equals("fullbanner")) {
			logger.d("checkNeedToShow, case WEBVIEW_TYPE_FULLBANNER");
			String BANNERdate = MercuryProperties.getProperty(pid);
			if (BANNERdate != null && BANNERdate.equals(today)) {
				return false;
			}
		}else if(check && webviewType.equals("main")){
			logger.d("checkNeedToShow, case WEBVIEW_TYPE_MAIN");
			String MAINdate = MercuryProperties.getProperty("Mercury_Main_OffAuto_Date");
			if(MAINdate != null && MAINdate.equals(today)) {
				return false;
			}
		}else if(check){	//check only
			logger.d("checkNeedToShow, case only checkAboutType");
			return false;
		}else if(mercury.getBIgnoreForcedFlag() && webviewType.equals("main")){	// for showPromotion
			logger.d("checkNeedToShow, case WEBVIEW_TYPE_MAIN with bignoreForcedFlag");
			String MAINdate = MercuryProperties.getProperty("Mercury_Main_OffAuto_Date");
			if(MAINdate != null && MAINdate.equals(today)) {
				return false;
			}
		}
		logger.d("checkNeedToShow, not included case");
		return true;
	}

	/**
	 * Works only after initialize has built the listener. It empties the layout, which in turn
	 * asks the caller to close.
	 */
	public void closeAllDialog()
	{
		logger.d("Mercury", "MercuryDialog closeAllDialog");

		mercuryViewRequirementListener.shouldAllViewClosed();
	}

    /**
     * Dismisses the progress spinner first, then puts back any saved decor flags, and dismisses
     * the dialog only if it is showing.
     */
    public void destroy(){
		logger.d("Mercurydialog destory");

		if(spinner != null && spinner.isShowing()){
			spinner.dismiss();
		}

		if(originViewAttribution != -99999){
			logger.d("Mercurydialog destory set viewAttribution");
	    	getWindow().getDecorView().setSystemUiVisibility(originViewAttribution);
		}

		if(isShowing()){
            dismiss();
        }
    }

    public void dismissMercury()
    {
	    super.dismiss();
    }

    public void dismissOfferwall()
    {
	    super.dismiss();
    }

    public MercuryView.MercuryViewRequirementListener getMercuryViewRequirementListener() {
		return mercuryViewRequirementListener;
    }

	public Context getParentContext() {
		return parentContext;
	}

    /**
     * Applies immersive sticky full-screen flags. Each flag is added only on SDK levels that
     * define it, so older devices get a reduced set.
     */
    private void hideSystemUI() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Set the IMMERSIVE flag.
			// Set the content to appear under the system bars so that the content
			// doesn't resize when the system bars hide and show.
			getWindow().getDecorView().setSystemUiVisibility(
					(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE : 0)
							| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION : 0)
					        | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : 0)
					// Hide the nav bar and status bar
							| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? View.SYSTEM_UI_FLAG_FULLSCREEN : 0)
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
		        );
        }
    }

    /**
     * Builds the callback object that every MercuryView receives. It replaces any earlier
     * listener, so views made before a later call keep the old one.
     */
    public void initialize(Context context, final MercuryDialogListener listener) {
        mercuryViewRequirementListener = new MercuryView.MercuryViewRequirementListener() {

			@Override
			public void shouldViewLoadNext(MercuryView item) {
				// Shows the first queued view whose request has not started, with timeout 0. The
				// view is neither removed from the queue nor added to the layout.
				if (queueMercuryView == null || queueMercuryView.isEmpty()) {
					return;
				}

				for (MercuryView v : queueMercuryView) {
					if (v.isRequset == false) {
						v.show(0);
						return;
					}
				}
			}

			@Override
			public void shouldViewClosed(MercuryView item) {

				// instanceof also filters out null, so onBackPressed can pass null to this method
				// just to advance the queue.
				if (item instanceof MercuryView) {
					mMainLayout.removeView(item);
				}

				if (queueMercuryView != null && !queueMercuryView.isEmpty()) {
					// Only one queued view replaces the closed one. For example, if two are
					// queued, one is shown now and the other waits for the next close.
					MercuryView nextIten = queueMercuryView.poll();

					logger.d("MercuryView.MercuryViewRequirementListener() shouldViewClosed");

					nextIten.show(timeout);
					mMainLayout.addView(nextIten);

				}

				// Checked after the refill, so the dialog closes only when no queued view was left
				// to take the slot.
				if (mMainLayout.getChildCount() == 0) {
					listener.needDialogClosed();
				}
			}


			@Override
			public void shouldAllViewClosed() {
				mMainLayout.removeAllViews();
				if (mMainLayout.getChildCount() == 0) {
					listener.needDialogClosed();
				}
			}

			@Override
			public void onPlaybackStart() {
				listener.onPlaybackStart();
			}

			@Override
			public void onPlaybackFinish() {
				listener.onPlaybackFinish();
			}


			@Override
			public void needToShowNewFullScreen(MercuryView item, String json) {
				if (item instanceof MercuryView) {
					mMainLayout.removeView(item);
				}

				// The new full-screen view gets this same listener, so its close events follow the
				// same queue logic.
				MercuryView mercuryView = new MercuryViewFullscreen(mercury, Mercury.getMercuryActivity(), json, this);
				mercuryView.show(timeout);
				mMainLayout.addView(mercuryView);

			}

		};
	}

	@Override
    public void onBackPressed() {

		// Back always removes the top child, whether or not its WebView has history to go back to.
		// The cast assumes every child is a MercuryView.
		if(mMainLayout != null && mMainLayout.getChildCount() > 0) {
            View topChild = mMainLayout.getChildAt(mMainLayout.getChildCount()-1);

            if(topChild != null) {
                WebView childWebview = ((MercuryView)topChild).getWebView();

                if(childWebview != null) {
                    if (childWebview.canGoBack()) {
						logger.d("Mercury", "webview can go back");
						mMainLayout.removeViewAt(mMainLayout.getChildCount() - 1);
					} else {
						logger.d("Mercury", "webview can not go back");
						mMainLayout.removeViewAt(mMainLayout.getChildCount() - 1);
					}
				} else {
					mMainLayout.removeViewAt(mMainLayout.getChildCount() - 1);
				}
            }

			// When back empties the layout, shouldViewClosed(null) promotes the next queued view
			// or closes the dialog.
			if(mMainLayout.getChildCount() == 0) {
				if(mercuryViewRequirementListener != null) {
					mercuryViewRequirementListener.shouldViewClosed(null);
                }
            }

        }

        // The constructor calls setCancelable(false), so Dialog's default back handling does not
        // cancel here.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

	    // Runs after the constructor copied the parent's flags, so the immersive flags take over
	    // when the dialog is first created.
	    hideSystemUI();
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Clients call hideSystemUi when the window gains focus. This call
		// makes for an immersive full-screen app.
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			hideSystemUI();
		}
	}

    @Deprecated
    public void resizeLayout() {
		int count = mMainLayout.getChildCount();

		if(count > 0) {
			for(int i=0; i<count; i++) {
				mMainLayout.getChildAt(i);
            }
        }
    }

	/**
	 * The parent context must be an Activity, or the cast fails.
	 */
	public int getSystemUiVisibility()
	{
		Activity a = (Activity) getParentContext();
		return a.getWindow().getDecorView().getSystemUiVisibility();
	}

	public void setSystemUiVisibility()
	{
		Activity a = (Activity) getParentContext();
		int uiFlags = a.getWindow().getDecorView().getSystemUiVisibility();

		// The dialog starts with the parent activity's flags. The listener below reapplies them
		// whenever the full-screen bit is cleared, for example when the user swipes the status bar
		// in.
		final View decorView = getWindow().getDecorView();
		decorView.setSystemUiVisibility(uiFlags);

		decorView.setOnSystemUiVisibilityChangeListener
				(new View.OnSystemUiVisibilityChangeListener() {
					@Override
					public void onSystemUiVisibilityChange(int visibility) {
						if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
							// The status bar is visible again, so restore the
							// parent activity's flags.

							Log.i("PromotionImpl", "Pd visibility : " + visibility);
							decorView.setSystemUiVisibility(uiFlags);

						} else {
							// The status bar is hidden.

							Log.i("PromotionImpl", "Pd visibility : "+visibility);
						}
					}
				});
	}

    @Override
    public boolean onSearchRequested() {
        // Returning false keeps the search key from opening search over the promotion.
        return false;
    }

    // Shows Mercury dialog.
    public void show(JSONObject obj, boolean isAutoRun, final MercuryDialogListener listener) {

		logger.d("MercuryDialog show");

		// Must come first: the listener it creates is passed to every view built below.
		initialize(parentContext, listener);

		Calendar calendar = Calendar.getInstance();
		// Only the day of the month, for example "5", is compared with the stored dates in
		// checkNeedToShow.
		String date = calendar.get(Calendar.DATE) + "";
		JSONArray webviewArr = null;

		int showD = 0;
	    int typeD = 0;
		boolean duplicated = false;
		JSONObject webviewJsonW = null;

		try {
			countWebView = obj.getInt("count");
			logger.d("[Mercury::show] WebView count : " + countWebView);

			if(obj.has("use_cutout")){
				mercury.setUseCutout(obj.getBoolean("use_cutout"));
			}
		} catch (Exception e) {
	        e.printStackTrace();
		}

		String rawCustom = null;

	    try {
			// get webview
		    if(obj.has("webview")) {
				webviewArr = obj.getJSONArray("webview");
				// The appearance type is read from the first entry only and then applies to every
				// entry in the loop.
				webviewJsonW = (JSONObject) webviewArr.getJSONObject(0);
			}

		    if(obj.has("show")) {
			    showD = obj.getInt("show");
		    }

		    if(obj.has("type")) {
			    typeD = obj.getInt("type");
		    }

		    logger.d("[Mercury::show] webViewInfoJsonData : " + (webviewJsonW != null ? webviewJsonW.toString() : "webViewInfoJsonData is null"));

		    if(webviewJsonW != null) {
				if (webviewJsonW.has("appearance")) {
					JSONObject rawObj = webviewJsonW.getJSONObject("appearance");
					rawCustom = rawObj.getString("type");
					logger.d("[Mercury::show] customviewType : " + rawCustom);
				}
		    }
	    } catch (Exception e) {
		    e.printStackTrace();
	    }

		for(int i = 0; i < countWebView; i++) {
			logger.d("[Mercury::show] WebView Counting : " + (i+1) + "/" + countWebView);

			JSONObject webviewJson = new JSONObject();
			String webviewType = "";
			String boardType = "";
			boolean hasBannerDetail = false;

				// get data from webviewArr
			if (webviewArr != null) {
				try {
					webviewJson = (JSONObject) webviewArr.getJSONObject(i);
					webviewType = webviewJson.getString("webview_type");
					boardType = webviewJson.getString("board");

					if (webviewJson.has("banner_detail") && !webviewJson.isNull("banner_detail")) {
						logger.d("[Mercury::show] banner_detail data : " + webviewJson.get("banner_detail").toString());
						hasBannerDetail = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			try {
				// An empty url or webview_type aborts the whole call and closes the dialog, not
				// just this entry. A missing key throws instead, is caught, and the loop goes on.
				if(TextUtils.isEmpty(webviewJson.getString("url")) || TextUtils.isEmpty(webviewJson.getString("webview_type"))) {
					logger.d("Mercury", "[Mercury::show] webviewJson error : " + webviewJson.toString());
					listener.needDialogClosed();
					return;
				}
			} catch(Exception e){
				e.printStackTrace();
			}

			// check duplication && manual || auto

			if(typeD == 0 && 1 == showD){
				duplicated = true;
			}else{
				duplicated = false;
			}

			try {
				duplicated = checkNeedToShow(webviewJson.getString("pid"), date, duplicated, webviewType);
				// An auto run shows the entry even when checkNeedToShow returned false. Only
				// manual runs skip it.
				if (!duplicated && !isAutoRun) {
					continue;
				}
			}catch (Exception e){
				e.printStackTrace();
			}

			MercuryView mercuryView = null;
			mercuryView = null;

			// A non-empty appearance type overrides board. An unknown appearance or board value
			// skips the entry.
			if (webviewJson != null && !TextUtils.isEmpty(rawCustom)) {
				if("classic".equals(rawCustom)) {
					logger.d("[Mercury::show] customview classic");

					mercuryView = new MercuryViewFullscreen(mercury, Mercury.getMercuryActivity(), webviewJson, (isAutoRun ? "on" : "off"), mercuryViewRequirementListener);

				} else if("fullscreen".equals(rawCustom)) {
					logger.d("[Mercury::show] customview fullscreen");

					mercuryView = new MercuryCustomViewFullscreen(mercury, Mercury.getMercuryActivity(), webviewJson, (isAutoRun ? "on" : "off"), mercuryViewRequirementListener);

				} else if("frame".equals(rawCustom)) {
					logger.d("[Mercury::show] customview frame");

					mercuryView = new MercuryCustomViewBanner(mercury, Mercury.getMercuryActivity(), webviewJson, (isAutoRun ? "on" : "off"), mercuryViewRequirementListener);

				} else {
					continue;
					}

			} else if("full".equals(boardType)) {
					logger.d("[Mercury::show] normal fullscreen");

				mercuryView = new MercuryViewFullscreen(mercury, Mercury.getMercuryActivity(), webviewJson, (isAutoRun ? "on" : "off"), mercuryViewRequirementListener);

				} else if("custom".equals(boardType)) {
					// Image banner || Regular Banner
					if(hasBannerDetail) {
						logger.d("[Mercury::show] banner image");
						mercuryView = new MercuryViewImageBanner(mercury, Mercury.getMercuryActivity(), webviewJson, (isAutoRun ? "on" : "off"), mercuryViewRequirementListener);

					} else {
						logger.d("[Mercury::show] banner webview");

						mercuryView = new MercuryViewBanner(mercury, Mercury.getMercuryActivity(), webviewJson, (isAutoRun ? "on" : "off"), mercuryViewRequirementListener);

					}
				} else {
				continue;
					}

			// Only one view is visible at a time; the rest are queued and shown as views close.
			if(mMainLayout.getChildCount() > 0) {
				logger.d("[Mercury::show] has child, add layout");
				queueMercuryView.add(mercuryView);
			} else {
				logger.d("[Mercury::show] no child, show layout");

				if("fullbanner".equals(webviewType)) {
					//Send a Promotion funnels track event.
					C2SAnalyticsManager.getInstance().sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.PROMOTION_BANNER);
	            }

					// An image banner is not shown before it is added. It first attaches itself,
					// the layout is set to GONE, and then show is called.
					if(!hasBannerDetail || !(mercuryView instanceof MercuryViewImageBanner)) {
						logger.d("[Mercury::show] show layout");
						mercuryView.show(timeout);
					}
					mMainLayout.addView(mercuryView);

					if(hasBannerDetail && mercuryView instanceof MercuryViewImageBanner) {	// Image banner case
						logger.d("[Mercury::show] show layout(image banner)");

						((MercuryViewImageBanner) mercuryView).addViewSelf(mMainLayout);
						mMainLayout.setVisibility(View.GONE);
						mercuryView.show(timeout);
					}

				}
			}

		// If every entry was skipped, the dialog is never shown and the caller is asked to close
		// instead.
		if(mMainLayout.getChildCount() == 0) {
			logger.d("[Mercury::show] child count 0");
			listener.needDialogClosed();
		} else {
			super.show();

			listener.onDialogShow();
		}
	}

	@Override
    public void show() {
        logger.d("Mercury", "show mercury dialog");
		super.show();
    }

	public interface MercuryWebviewHistoryListener {
		void checkHistoryAndUpdateButtons();
	}
}
