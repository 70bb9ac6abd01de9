// Stand-in for androidx.lifecycle's DefaultLifecycleObserver (not to be had: Google's Maven repository only): told
// when its owner is destroyed.
package androidx.lifecycle;

public interface DefaultLifecycleObserver extends LifecycleObserver {
	default void onDestroy(LifecycleOwner owner) {
	}
}
