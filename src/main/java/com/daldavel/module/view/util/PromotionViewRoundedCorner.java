/*
 * Narrows the parent's rounding to the two top corners only. It turns off the outline clip that
 * the parent's init enables. It then clips the canvas with a path in onDraw on every API level,
 * not only below 21.
 */
package com.daldavel.module.view.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

public class PromotionViewRoundedCorner extends PromotionCustomViewRoundedCorner {
	public PromotionViewRoundedCorner(Context context) {
		super(context);
	}

	public PromotionViewRoundedCorner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PromotionViewRoundedCorner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void init(Context context, AttributeSet attrs, int defStyle) {
		// Runs from the parent constructors, so the radius is already set when outline clipping is
		// turned off.
		super.init(context, attrs, defStyle);
		// The parent's outline clip would round the bottom corners too on API 21 and up.
		setClipToOutline(false);
	}

	@Override
	public void onDraw(Canvas canvas) {
		Path path = new Path();
		// only the top corners are rounded
		float[] radius = new float[] {cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0};
		// The eight values are x/y radius pairs, clockwise from top-left, so the first four cover
		// the top-left and top-right corners.
		path.addRoundRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), radius, Path.Direction.CW);
		canvas.clipPath(path);
	}
}
