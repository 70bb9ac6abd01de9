// Stand-in for androidx.lifecycle's LifecycleOwner (not to be had: Google's Maven repository only).
package androidx.lifecycle;

public interface LifecycleOwner {
	Lifecycle getLifecycle();
}
