/*
 * Builds the download screen in code and hands the widgets the activity updates back to that
 * activity. The constructor creates a transparent root holding a vertical column and puts a title
 * band first: a background image with a logo on top. buildLayout then adds a weighted area holding
 * the status text, network label, progress bar and percentage text. Sizes come from
 * DownloadActivity.scaleToScreen, so the activity must measure the screen before constructing this
 * view. The four updated widgets are stored in the activity's package-private fields rather than
 * kept here.
 */
package com.rentevo.lib.download;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentevo.circle.core.CircleConfig;

class DownloadLayout extends FrameLayout
{
    private LinearLayout contentLayout;
	/**
	 * Target whose statusText, networkLabel, progressBar and progressText fields buildLayout fills
	 * in.
	 */
	final DownloadActivity activity;

	public DownloadLayout(DownloadActivity activity, Context context)
	{
		super(context);
		this.activity = activity;

		LayoutParams rootParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.TOP | Gravity.LEFT);
		setPadding(0, 0, 0, 0);
		setBackgroundColor(Color.TRANSPARENT);

		this.contentLayout = new LinearLayout(context);
		LayoutParams contentParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.CENTER);
		this.contentLayout.setOrientation(LinearLayout.VERTICAL);
		this.contentLayout.setBackgroundColor(Color.TRANSPARENT);

		ImageView bg = new ImageView(context);
		// The title band is 92 reference units tall, about 207 pixels on a 1920x1080 landscape
		// screen.
		bg.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, DownloadActivity.scaleToScreen(92),
				Gravity.TOP | Gravity.LEFT));
		bg.setBackgroundDrawable(CircleConfig.getInstance().getDrawable("auth_bg"));

		FrameLayout titleLayout = new FrameLayout(context);
		titleLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		titleLayout.addView(bg);

		ImageView title = new ImageView(context);
		LayoutParams tl = new LayoutParams(DownloadActivity.scaleToScreen(186), DownloadActivity.scaleToScreen(66));
		tl.topMargin = DownloadActivity.scaleToScreen(8);
		title.setLayoutParams(tl);
		title.setBackgroundDrawable(CircleConfig.getInstance().getDrawable("auth_ci"));
		titleLayout.addView(title);

		this.contentLayout.addView(titleLayout);
		addView(this.contentLayout);
		// Must run after contentLayout exists and holds the title, because buildLayout appends the
		// message area below the title in that column.
		buildLayout(context);
	}

	private void buildLayout(Context context)
	{
		FrameLayout frameLayout = new FrameLayout(context);
		LinearLayout.LayoutParams fl = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// A weight of 1 lets this area take all the height left in the column below the title
		// band.
		fl.weight = 1.0F;
		frameLayout.setLayoutParams(fl);
		frameLayout.setBackgroundColor(Color.TRANSPARENT);

		LinearLayout messageLayout = new LinearLayout(context);
		LayoutParams ll = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		// Margins of 20 and 50 reference units keep the message column off the area's edges; these
		// params are applied when the column is added near the end of this method.
		ll.topMargin = DownloadActivity.scaleToScreen(20);
		ll.bottomMargin = DownloadActivity.scaleToScreen(20);
		ll.leftMargin = DownloadActivity.scaleToScreen(50);
		ll.rightMargin = DownloadActivity.scaleToScreen(50);
		messageLayout.setOrientation(LinearLayout.VERTICAL);
		messageLayout.setBackgroundColor(Color.TRANSPARENT);

		FrameLayout statusLayout = new FrameLayout(context);
		LayoutParams sl = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		statusLayout.setBackgroundColor(Color.TRANSPARENT);
		statusLayout.setLayoutParams(sl);
		statusLayout.setPadding(0, 0, 0, DownloadActivity.scaleToScreen(8));

		// Stored in the activity's field; the blank text is later replaced by updateNetworkLabel
		// and by the handler.
		activity.statusText = new TextView(context);
		FrameLayout.LayoutParams t = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		activity.statusText.setLayoutParams(t);
		activity.statusText.setText(" ");
		activity.statusText.setTextColor(0xffffffff);
		activity.statusText.setTextSize(21);
		activity.statusText.setGravity(Gravity.CENTER);
		statusLayout.addView(activity.statusText);

		activity.networkLabel = new TextView(context);
		FrameLayout.LayoutParams nl = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		activity.networkLabel.setLayoutParams(nl);
		activity.networkLabel.setTextColor(0xffc1c1c1);
		activity.networkLabel.setTextSize(15);
		activity.networkLabel.setBackgroundColor(Color.TRANSPARENT);
		activity.networkLabel.setGravity(Gravity.LEFT);
		// Placeholder text shown until updateNetworkLabel sets LTE/3G, Wi-Fi or a blank.
		activity.networkLabel.setText("WIFI");

		messageLayout.addView(statusLayout);
		messageLayout.addView(activity.networkLabel);

		activity.progressText = new TextView(context);
		FrameLayout.LayoutParams pl = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		activity.progressText.setLayoutParams(pl);
		activity.progressText.setTextColor(0xffb1b1b1);
		activity.progressText.setTextSize(13);
		activity.progressText.setBackgroundColor(Color.TRANSPARENT);
		activity.progressText.setGravity(Gravity.RIGHT);
		// Initial value; the handler rewrites it as a number followed by " %".
		activity.progressText.setText("0%");

		LayoutParams pll = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, DownloadActivity.scaleToScreen(8),
				Gravity.CENTER);
		// The horizontal style gives a determinate bar whose default maximum of 100 matches the
		// percentage the handler passes; its height is 8 reference units.
		activity.progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		activity.progressBar.setLayoutParams(pll);

		messageLayout.addView(activity.progressBar);
		messageLayout.addView(activity.progressText);

		frameLayout.addView(messageLayout, ll);
		this.contentLayout.addView(frameLayout, fl);

		FrameLayout buttonLayout = new FrameLayout(context);
		LayoutParams bl = new LayoutParams(LayoutParams.FILL_PARENT, DownloadActivity.scaleToScreen(118), Gravity.CENTER);
		buttonLayout.setLayoutParams(bl);

		Drawable updateButton = CircleConfig.getInstance().getDrawable("popup_b_update");
		Drawable updateButtonPress = CircleConfig.getInstance().getDrawable("popup_b_update_over");

		StateListDrawable updateButtonState = new StateListDrawable();
		// The pressed state is added first because StateListDrawable uses the first entry whose
		// states match; the empty state set matches every state, so it must come last as the
		// fallback.
		updateButtonState.addState(new int[]
		{ android.R.attr.state_pressed }, updateButtonPress);
		updateButtonState.addState(new int[]
		{}, updateButton);

		Button updateBtn = new Button(context);
		LayoutParams ubl = new LayoutParams(DownloadActivity.scaleToScreen(246), DownloadActivity.scaleToScreen(65),
				Gravity.CENTER);
		ubl.leftMargin = DownloadActivity.scaleToScreen(77);
		updateBtn.setLayoutParams(ubl);
		updateBtn.setBackgroundDrawable(updateButtonState);
		updateBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
			}
		});

		Drawable cancelButton = CircleConfig.getInstance().getDrawable("popup_b_cancle");
		Drawable cancelButtonPress = CircleConfig.getInstance().getDrawable("popup_b_cancle_over");

		// Same pressed-then-default order as the update button's background.
		StateListDrawable cancelButtonState = new StateListDrawable();
		cancelButtonState.addState(new int[]
		{ android.R.attr.state_pressed }, cancelButtonPress);
		cancelButtonState.addState(new int[]
		{}, cancelButton);

		Button cancelBtn = new Button(context);
		LayoutParams cbl = new LayoutParams(DownloadActivity.scaleToScreen(135), DownloadActivity.scaleToScreen(65),
				Gravity.CENTER);
		cbl.rightMargin = DownloadActivity.scaleToScreen(123);
		cancelBtn.setLayoutParams(cbl);
		cancelBtn.setBackgroundDrawable(cancelButtonState);
		cancelBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
			}
		});

	}
}
