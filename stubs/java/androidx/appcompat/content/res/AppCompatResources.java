// Stand-in for androidx.appcompat's AppCompatResources (not to be had: Google's Maven repository only): the
// framework's drawables.
package androidx.appcompat.content.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class AppCompatResources {
	public static Drawable getDrawable(Context context, int resId) {
		return context.getDrawable(resId);
	}
}
