// Stand-in for ConstraintLayout (an AAR, not to be had): its children laid out one under the other.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ConstraintLayout extends LinearLayout {

	public ConstraintLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public ConstraintLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}
}
