// Stand-in for androidx.activity's OnBackPressedDispatcher (not to be had: Google's Maven repository only): Back goes
// to the enabled callback added last, else to the activity's own handling.
package androidx.activity;

import androidx.lifecycle.LifecycleOwner;
import java.util.ArrayList;
import java.util.List;

public class OnBackPressedDispatcher {
	private final List<OnBackPressedCallback> callbacks = new ArrayList<>();
	private final Runnable fallback;

	public OnBackPressedDispatcher(Runnable fallback) {
		this.fallback = fallback;
	}

	public void addCallback(LifecycleOwner owner, OnBackPressedCallback callback) {
		callbacks.add(callback);
	}

	public void onBackPressed() {
		for (int i = callbacks.size() - 1; i >= 0; i--) {
			if (callbacks.get(i).isEnabled()) {
				callbacks.get(i).handleOnBackPressed();
				return;
			}
		}
		fallback.run();
	}
}
