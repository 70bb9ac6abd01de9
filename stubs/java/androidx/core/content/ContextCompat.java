// Stand-in for androidx.core's ContextCompat (an AAR, not to be had), on the framework's own calls.
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {

	public static Drawable getDrawable(Context context, int id) {
		return context.getDrawable(id);
	}

	public static int getColor(Context context, int id) {
		return context.getColor(id);
	}
}
