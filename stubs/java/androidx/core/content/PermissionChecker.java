// Stand-in for androidx.core's PermissionChecker (not to be had: Google's Maven repository only): asks the
// framework whether this process holds the permission.
package androidx.core.content;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionChecker {
	public static final int PERMISSION_GRANTED = PackageManager.PERMISSION_GRANTED;

	public static int checkCallingOrSelfPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission);
	}
}
