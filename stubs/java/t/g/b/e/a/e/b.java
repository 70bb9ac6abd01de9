// Stand-in for Play Core's ReviewManagerFactory (an AAR, which Maven puts on no class path), under the obfuscated
// names the code calls.
package t.g.b.e.a.e;

import android.content.Context;

public class b {
	/** create */
	public static a a(Context context) {
		return new a();
	}
}
