// Stand-in for androidx.core's ColorUtils (androidx.core, not to be had: Google's Maven repository only): the
// blend of two colours that the library calls.
package androidx.core.graphics;

import android.graphics.Color;

public final class ColorUtils {
	private ColorUtils() {
	}

	/** Each ARGB channel [ratio] of the way from [color1] to [color2]. */
	public static int blendARGB(int color1, int color2, float ratio) {
		float inverse = 1 - ratio;
		return Color.argb(
				Math.round(Color.alpha(color1) * inverse + Color.alpha(color2) * ratio),
				Math.round(Color.red(color1) * inverse + Color.red(color2) * ratio),
				Math.round(Color.green(color1) * inverse + Color.green(color2) * ratio),
				Math.round(Color.blue(color1) * inverse + Color.blue(color2) * ratio));
	}
}
