// Stand-in for androidx.lifecycle's Lifecycle (not to be had: Google's Maven repository only): keeps its observers
// and tells them when the owner is destroyed.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class Lifecycle {
	private final List<LifecycleObserver> observers = new ArrayList<>();

	public void addObserver(LifecycleObserver observer) {
		observers.add(observer);
	}

	public void removeObserver(LifecycleObserver observer) {
		observers.remove(observer);
	}

	/** Called by the owner's onDestroy. */
	public void destroyed(LifecycleOwner owner) {
		for (LifecycleObserver observer : new ArrayList<>(observers)) {
			if (observer instanceof DefaultLifecycleObserver) ((DefaultLifecycleObserver) observer).onDestroy(owner);
		}
		observers.clear();
	}
}
