// Stand-in for MoPub's BaseAd contract (the SDK is retired and not served): the activity lifecycle hooks of an ad (none here).
package com.mopub.common;

public interface LifecycleListener {
}
