// Stand-in for androidx.activity's ComponentActivity (not to be had: Google's Maven repository only): the framework's
// Activity with a lifecycle and a Back dispatcher.
package androidx.activity;

import android.app.Activity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

public class ComponentActivity extends Activity implements LifecycleOwner {
	private final Lifecycle lifecycle = new Lifecycle();
	private final OnBackPressedDispatcher onBackPressedDispatcher = new OnBackPressedDispatcher(ComponentActivity.super::onBackPressed);

	@Override
	public Lifecycle getLifecycle() {
		return lifecycle;
	}

	public final OnBackPressedDispatcher getOnBackPressedDispatcher() {
		return onBackPressedDispatcher;
	}

	@Override
	public void onBackPressed() {
		onBackPressedDispatcher.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		lifecycle.destroyed(this);
		super.onDestroy();
	}
}
