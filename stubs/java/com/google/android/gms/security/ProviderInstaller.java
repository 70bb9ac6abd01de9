// Stand-in for Google Play services' security provider installer (not to be had: Google's Maven repository only):
// the platform's own security provider stays in use.
package com.google.android.gms.security;

import android.content.Context;

public class ProviderInstaller {
	public static void installIfNeeded(Context context) {
	}
}
