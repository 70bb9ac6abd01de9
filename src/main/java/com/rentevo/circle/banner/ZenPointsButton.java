package com.rentevo.circle.banner;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.rentevo.circle.core.CircleConfig;

/**
 * Sets up an image button that starts invisible and clickable, showing CircleConfig's image, laid
 * out at 138x49 dp in the top-right corner of a FrameLayout parent, 100 dp from the top. toPixels
 * converts dp using the display density and truncates to int; for example, 138 dp at density 2.0
 * becomes 276 px.
 */
public class ZenPointsButton extends ImageButton {
    public ZenPointsButton(Context context) {
        super(context);
        FrameLayout.LayoutParams lay = new FrameLayout.LayoutParams(
                toPixels(138), toPixels(49));
        lay.gravity = Gravity.RIGHT | Gravity.TOP;
        lay.topMargin = toPixels(100);
        this.setLayoutParams(lay);

        setBackgroundDrawable(CircleConfig.getInstance().getDrawable("more_zen_points"));
        this.setClickable(true);
        this.setVisibility(View.INVISIBLE);
    }

    public int toPixels(int size) {
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                size, getResources().getDisplayMetrics());
        return pixels;
    }
}
