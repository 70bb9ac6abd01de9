/*
 * A FrameLayout that paints a rounded-rectangle drop shadow as its own background bitmap. It pads
 * its children by the shadow radius plus the absolute offset, so they sit inside the shadow. The
 * bitmap is rebuilt in onSizeChanged, either on every non-zero resize or only when needed,
 * depending on mInvalidateShadowOnSizeChanged. It is also rebuilt on the next layout after
 * invalidateShadow.
 */
package com.galvivo.v1.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.daldavel.module.R;

public class ShadowLayout extends FrameLayout {

    /**
     * Corner radius, blur radius and offsets are pixel values read from attributes in
     * initAttributes.
     */
    private float mCornerRadius;
    private int mShadowColor;
    private float mShadowRadius;
    private float mDx;
    private float mDy;

    /**
     * When false, a resize rebuilds the shadow only if there is no background yet or a rebuild was
     * forced.
     */
    private boolean mInvalidateShadowOnSizeChanged = true;
    /**
     * Set by invalidateShadow and cleared by whichever of onLayout or onSizeChanged rebuilds the
     * bitmap first.
     */
    private boolean mForceInvalidateShadow = false;

    public ShadowLayout(Context context) {
        super(context);
        initView(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private Bitmap createShadowBitmap(int shadowWidth, int shadowHeight, float cornerRadius, float shadowRadius, float dx, float dy, int shadowColor, int fillColor) {
        // ALPHA_8 keeps only an alpha channel per pixel.
        Bitmap output = Bitmap.createBitmap(shadowWidth, shadowHeight, Bitmap.Config.ALPHA_8);

        Canvas canvas = new Canvas(output);

        // Insetting by the blur radius leaves room for the blur inside the bitmap, e.g. 200x100
        // with radius 10 gives the rect (10,10,190,90).
        RectF shadowRect = new RectF(shadowRadius, shadowRadius, shadowWidth - shadowRadius, shadowHeight - shadowRadius);

        // Both signs shrink the rect equally on both sides, so the shifted shadow stays inside the
        // bitmap. With dy=4 the rect spans 14..86, and the shadow drawn 4 lower covers 18..90 plus
        // blur.
        if (dy > 0) {
            shadowRect.top += dy;
            shadowRect.bottom -= dy;
        } else if (dy < 0) {
            shadowRect.top += Math.abs(dy);
            shadowRect.bottom -= Math.abs(dy);
        }

        if (dx > 0) {
            shadowRect.left += dx;
            shadowRect.right -= dx;
        } else if (dx < 0) {
            shadowRect.left += Math.abs(dx);
            shadowRect.right -= Math.abs(dx);
        }

        Paint shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(fillColor);
        shadowPaint.setStyle(Paint.Style.FILL);

        // The shadow layer is skipped in the layout editor preview.
        if (!isInEditMode()) {
            shadowPaint.setShadowLayer(shadowRadius, dx, dy, shadowColor);
        }

        canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, shadowPaint);

        return output;
    }

    private TypedArray getTypedArray(Context context, AttributeSet attributeSet, int[] attr) {
        return context.obtainStyledAttributes(attributeSet, attr, 0, 0);
    }

    private void initAttributes(Context context, AttributeSet attrs) {

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShadowLayout);
        if (a == null) {
            return;
        }
        try {
            // When no attrs are given, the defaults come from the library's dimension and color
            // resources.
            mCornerRadius = a.getDimension(R.styleable.ShadowLayout_sl_cornerRadius, getResources().getDimension(R.dimen.com_galvivo_sdk_default_corner_radius));
            mDx = a.getDimension(R.styleable.ShadowLayout_sl_dx, 0);
            mDy = a.getDimension(R.styleable.ShadowLayout_sl_dy, 0);
            mShadowColor = a.getColor(R.styleable.ShadowLayout_sl_shadowColor, getResources().getColor(R.color.com_galvivo_sdk_default_shadow_color));
            mShadowRadius = a.getDimension(R.styleable.ShadowLayout_sl_shadowRadius, getResources().getDimension(R.dimen.com_galvivo_sdk_default_shadow_radius));
        } finally {
            a.recycle();
        }
    }

    private void initView(Context context, AttributeSet attrs) {

        initAttributes(context, attrs);

        // 그림자 반경과 오프셋만큼 패딩을 준다.
        int xPadding = (int) (mShadowRadius + Math.abs(mDx));
        int yPadding = (int) (mShadowRadius + Math.abs(mDy));
        setPadding(xPadding, yPadding, xPadding, yPadding);
    }

    private void setBackgroundCompat(int w, int h) {

        Bitmap bitmap = createShadowBitmap(w, h, mCornerRadius, mShadowRadius, mDx, mDy, mShadowColor, Color.TRANSPARENT);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);

        // Older API levels use setBackgroundDrawable; newer ones use setBackground.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(drawable);
        } else {
            setBackground(drawable);
        }
    }


    /**
     * requestLayout ensures onLayout runs, so the flag is consumed and the bitmap is rebuilt at
     * the current bounds.
     */
    public void invalidateShadow() {
        mForceInvalidateShadow = true;
        requestLayout();
        invalidate();
    }

    @Override
    public int getSuggestedMinimumHeight() {
        // A BitmapDrawable background reports its bitmap size as a minimum. Returning 0 keeps the
        // previous shadow bitmap from stopping the view from shrinking.
        return 0;
    }

    @Override
    public int getSuggestedMinimumWidth() {
        return 0;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);
        if (mForceInvalidateShadow) {
            mForceInvalidateShadow = false;
            setBackgroundCompat(right - left, bottom - top);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        // Zero-sized passes are skipped because Bitmap.createBitmap rejects a width or height of
        // 0.
        if (w > 0 && h > 0) {
            if (getBackground() == null || mInvalidateShadowOnSizeChanged || mForceInvalidateShadow) {
                mForceInvalidateShadow = false;
                setBackgroundCompat(w, h);
            }
        }
    }

    /**
     * Decides whether resizes after the first one rebuild the shadow bitmap.
     */
    public void setInvalidateShadowOnSizeChanged(boolean invalidateShadowOnSizeChanged) {
        mInvalidateShadowOnSizeChanged = invalidateShadowOnSizeChanged;
    }
}
