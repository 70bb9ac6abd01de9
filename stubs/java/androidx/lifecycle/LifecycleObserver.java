// Stand-in for androidx.lifecycle's LifecycleObserver (not to be had: Google's Maven repository only): a marker.
package androidx.lifecycle;

public interface LifecycleObserver {
}
