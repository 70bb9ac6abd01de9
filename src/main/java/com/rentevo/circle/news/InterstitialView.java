package com.rentevo.circle.news;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentevo.circle.core.CircleConfig;
import com.rentevo.circle.util.CircleUtils;

/**
 * The update notice: title and text from the server, an update button that opens TARGET_URL and
 * closes the game, and, for an optional update (IS_UPDATE "1"), a cancel button that goes back to
 * the game.
 */
public class InterstitialView extends FrameLayout {

	public InterstitialView(Context context, final GvInterstitialActivity activity) {
		super(context);
		setBackgroundColor(0xcc000000);

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.WHITE);
		int pad = activity.scaleToScreen(16);
		panel.setPadding(pad, pad, pad, pad);
		addView(panel, new FrameLayout.LayoutParams(activity.scaleToScreen(400), LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		TextView title = new TextView(context);
		title.setText(activity.name);
		title.setTextColor(Color.BLACK);
		title.setTextSize(20);
		panel.addView(title);

		TextView text = new TextView(context);
		text.setText(activity.description);
		text.setTextColor(Color.DKGRAY);
		panel.addView(text);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.CENTER);
		panel.addView(buttons);

		Button update = button(context, activity, "popup_b_update");
		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CircleUtils.openUrl(activity, activity.targetUrl);
				activity.closeWithResult();
			}
		});
		buttons.addView(update);

		if ("1".equals(activity.isUpdate)) {
			Button cancel = button(context, activity, "popup_b_cancle");
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
			buttons.addView(cancel);
		}
	}

	private static Button button(Context context, GvInterstitialActivity activity, String image) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] {android.R.attr.state_pressed}, CircleConfig.getInstance().getDrawable(image + "_over"));
		states.addState(new int[] {}, CircleConfig.getInstance().getDrawable(image));
		Button button = new Button(context);
		button.setBackgroundDrawable(states);
		button.setLayoutParams(new LinearLayout.LayoutParams(activity.scaleToScreen(160), activity.scaleToScreen(56)));
		return button;
	}
}
