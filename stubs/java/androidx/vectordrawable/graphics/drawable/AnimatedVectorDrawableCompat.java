// Stand-in for androidx.vectordrawable's AnimatedVectorDrawableCompat (not to be had: Google's Maven repository
// only): wraps the resource's drawable, and starts it when it is animatable.
package androidx.vectordrawable.graphics.drawable;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

public class AnimatedVectorDrawableCompat extends DrawableWrapper implements Animatable {
	private AnimatedVectorDrawableCompat(Drawable drawable) {
		super(drawable);
	}

	public static AnimatedVectorDrawableCompat create(Context context, int resId) {
		Drawable drawable = resId == 0 ? null : context.getDrawable(resId);
		return drawable == null ? null : new AnimatedVectorDrawableCompat(drawable);
	}

	@Override
	public void start() {
		if (getDrawable() instanceof Animatable) ((Animatable) getDrawable()).start();
	}

	@Override
	public void stop() {
		if (getDrawable() instanceof Animatable) ((Animatable) getDrawable()).stop();
	}

	@Override
	public boolean isRunning() {
		return getDrawable() instanceof Animatable && ((Animatable) getDrawable()).isRunning();
	}
}
