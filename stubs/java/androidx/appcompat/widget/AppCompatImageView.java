// Stand-in for appcompat's AppCompatImageView (an AAR, not to be had): the framework's ImageView.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AppCompatImageView extends ImageView {

	public AppCompatImageView(Context context) {
		super(context);
	}

	public AppCompatImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
