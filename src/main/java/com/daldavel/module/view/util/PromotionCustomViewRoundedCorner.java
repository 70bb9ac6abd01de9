/*
 * Wraps its child views in a rounded-corner frame, with a radius that starts at 15 dp and can be
 * overridden by the "round" attribute of the PromotionViewRoundedCorner styleable. All three
 * constructors funnel into init, which works out the radius in pixels and then picks how to apply
 * it. From API 21 on, a GradientDrawable background carries the radius and outline clipping does
 * the rounding. Below API 21, onDraw instead clips the canvas to a rounded-rectangle path.
 */
package com.daldavel.module.view.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import com.daldavel.module.R;

public class PromotionCustomViewRoundedCorner extends FrameLayout {
    public float CORNER_RADIUS = 15;
    public float cornerRadius;

    public PromotionCustomViewRoundedCorner(Context context) {
        super(context);
        init(context, null, 0);
    }

    public PromotionCustomViewRoundedCorner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public PromotionCustomViewRoundedCorner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public void init(Context context, AttributeSet attrs, int defStyle) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Converts the dp default to pixels; for example, 15 dp at a density of 2.0 gives 30 px.
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CORNER_RADIUS, dm);

		final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PromotionViewRoundedCorner, 0, 0);
		try {

			// getDimension returns pixels, and it falls back to the converted default when the
			// attribute is absent.
			cornerRadius = a.getDimension(R.styleable.PromotionViewRoundedCorner_round, cornerRadius);

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			a.recycle();

		}

		// The onDraw path clipping used below API 21 falls inside this software-layer range.
		if (Build.VERSION.SDK_INT <= 22) { // software layer up to API 22
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		} else {
			this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}

		if (Build.VERSION.SDK_INT >= 21) {
			GradientDrawable gradientDrawable = new GradientDrawable();
			gradientDrawable.setCornerRadius(cornerRadius);
			this.setBackground(gradientDrawable);
			// Clips drawing to the outline taken from the rounded background set just above.
			this.setClipToOutline(true);
		}
    }

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (Build.VERSION.SDK_INT < 21) {

			Path path = new Path();

			// The clip is set after super.onDraw, so only drawing that follows on this canvas is
			// limited to the rounded rectangle.
			RectF rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
			path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
			canvas.clipPath(path);

		}

	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
