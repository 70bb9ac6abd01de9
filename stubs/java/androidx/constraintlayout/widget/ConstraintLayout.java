// Stand-in for androidx.constraintlayout's ConstraintLayout (not to be had: Google's Maven repository only): a
// FrameLayout, its children placed by gravity and margins rather than by constraints.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ConstraintLayout extends FrameLayout {
	public ConstraintLayout(Context context) {
		super(context);
	}

	public ConstraintLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
		return new LayoutParams(params.width, params.height);
	}

	public static class LayoutParams extends FrameLayout.LayoutParams {
		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
