// Stand-in for appcompat's AppCompatDelegate (an AAR, not to be had): the framework draws vector drawables itself.
package androidx.appcompat.app;

public class AppCompatDelegate {

	public static void setCompatVectorFromResourcesEnabled(boolean enabled) {
	}
}
