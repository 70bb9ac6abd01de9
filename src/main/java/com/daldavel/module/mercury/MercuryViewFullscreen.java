/*
 * Builds the fullscreen variant of MercuryView. onCreateView inflates the full-screen layout into
 * this view, has the base class show the web view with FillType.FULLSCREEN, applies the display
 * cutout and then wires a close button. onCreateWebView hands back the layout's WebView and tints
 * the loading bar. A click on the close button passes mRoot to the requirement listener's
 * shouldViewClosed, and a touch listener dims the icon while it is pressed. On API 24 and later, a
 * configuration change in multi-window mode applies the cutout again.
 */
package com.daldavel.module.mercury;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;

import org.json.JSONObject;

public class MercuryViewFullscreen extends MercuryView {

    public MercuryViewFullscreen(Mercury mercury, Activity activity, String url, MercuryViewRequirementListener requirement) {
        super(mercury, activity, url, requirement);
    }

    public MercuryViewFullscreen(Mercury mercury, Activity activity, JSONObject webviewInfo, String url, MercuryViewRequirementListener requirement) {
        super(mercury, activity, webviewInfo, url, requirement);
    }

	/**
	 * Decodes the close icon from a drawable looked up by name, pads it and adds click and touch
	 * listeners. Any exception is printed, for example when a missing resource makes the decode
	 * return null, and the button is then left without listeners.
	 */
	private void drawCloseButton(String webviewType, final MercuryViewRequirementListener listener) {
        AppCompatImageView imageView = findViewById(mContext.getResources().getIdentifier("iv_promotion_view_full_close_button", "id", mContext.getPackageName()));
        try {
			Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
					mContext.getResources().getIdentifier("hive_promotion_btn_native_x", "drawable", mContext.getPackageName()));
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			float pixelDensity = mContext.getResources().getDisplayMetrics().density;
			// Converts dp to pixels. At density 2.0 this gives 6px of top padding and 4px of right
			// padding.
			imageView.setPadding(0, (int) (3 * pixelDensity), (int) (2 * pixelDensity), 0);
			imageView.setImageBitmap(bitmap);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					logger.d("Mercury", "MercuryViewFullscreen drawCloseButton");
					// The listener receives the root view, not the image view that was clicked.
					listener.shouldViewClosed(mRoot);
				}
			});
            // Black at alpha 117 of 255, roughly 46% opacity, laid over the icon as a color filter
            // while it is pressed.
            final int CLICK_DIM_COLOR = Color.argb(117, 0, 0, 0);
            final OnTouchListener touchListener = new OnTouchListener(){
                private Rect rect;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ImageView view = ((ImageView) v);
                    int eventaction = event.getAction();
                    switch (eventaction ) {
                        case MotionEvent.ACTION_DOWN:
                            //Rectangle that you need to return to when you move out of the bounds.
                            rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                            view.setColorFilter(CLICK_DIM_COLOR);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Event coordinates are relative to the view, so adding left/top moves
                            // them into the parent coordinates that rect uses. A view at left 100
                            // touched at x 30 tests 130. Dragging outside clears the dim and
                            // dragging back restores it.
                            if(!rect.contains(v.getLeft() +(int)event.getX(), v.getTop() +(int)event.getY())){
                                // Color 0 is fully transparent, so the icon is drawn unchanged.
                                view.setColorFilter(0);
                            } else {
                                view.setColorFilter(CLICK_DIM_COLOR);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            view.setColorFilter(0);
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the click listener still
                    // fires on release.
                    return false;
                }
            };
            imageView.setOnTouchListener(touchListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// isInMultiWindowMode exists only from API 24 (N), so it is not called on older releases.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (mActivity != null) {
			   if(mActivity.isInMultiWindowMode()) {
				   setDisplayCutout();
			   }
			}
		}
	}

    @Override
    public void onCreateView(String url, JSONObject webviewInfo) {
        // Because the layout is inflated with this as its parent, it is attached here and this
        // view is returned as mRoot.
        mRoot = ((MercuryView) inflate(mContext, mContext.getResources().getIdentifier("promotion_view_full", "layout", mContext.getPackageName()), this));

        // The request JSON string stays null when no webview info was supplied.
        String req = webviewInfo != null ? webviewInfo.toString() : null;
		logger.d("MercuryViewFullscreen, onCreateView url : " + url);
		logger.d("MercuryViewFullscreen, onCreateView requestJson : " + req);
        this.showWebView(MercuryView.FillType.FULLSCREEN, url, req);
        setDisplayCutout();
        try {
            // If webview_type is missing, getString throws, and the catch still draws the button
            // with a null type, so the button is set up on every path.
            if (webviewInfo != null)
                drawCloseButton(webviewInfo.getString("webview_type"), mRequirementListener);
            else
                drawCloseButton(null, mRequirementListener);
        }catch (Exception e) {
            e.printStackTrace();
            drawCloseButton(null, mRequirementListener);
        }
    }

    @Override
    public WebView onCreateWebView(WebView wv) {
        // The incoming argument is discarded and the WebView from the inflated layout is returned
        // instead.
        wv = (WebView)findViewById(mContext.getResources().getIdentifier("promotion_view_full_webview", "id", mContext.getPackageName()));
        promotion_view_spinner = (ProgressBar) findViewById(mContext.getResources().getIdentifier("promotion_view_spinner", "id", mContext.getPackageName()));

        // set webview progress bar
        promotion_view_full_loadingbar = (ProgressBar) findViewById(mContext.getResources().getIdentifier("promotion_view_full_loadingbar", "id", mContext.getPackageName()));
        if (promotion_view_full_loadingbar != null) {
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= Build.VERSION_CODES.LOLLIPOP)
            {
                // The tint-list setters need API 21. They give a blue progress fill (0xff0085DF)
                // on a light grey track (0xffDCDCDC).
                promotion_view_full_loadingbar.setProgressTintList(ColorStateList.valueOf(0xff0085DF));
                promotion_view_full_loadingbar.setProgressBackgroundTintList(ColorStateList.valueOf(0xffDCDCDC));
            }
            // Only on API 21 and 22, the bar is stretched to four times its height.
            if (sdk == Build.VERSION_CODES.LOLLIPOP || sdk == Build.VERSION_CODES.LOLLIPOP_MR1) {
                promotion_view_full_loadingbar.setScaleY(4f);
            }
        }

        return wv;
    }
}
