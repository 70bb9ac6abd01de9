// Stand-in for the Singular tracker SDK under the short names the library calls it by (t.l.a.b is its entry
// point; no published artifact has these names): keeps the user id and the events in this process.
package t.l.a;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class b {
	public static final List<String> events = new ArrayList<>();
	public static String customUserId;
	private static c config;

	/** Starts the tracker. */
	public static boolean d(Context context, c singularConfig) {
		config = singularConfig;
		return true;
	}

	/** Sets the push token. */
	public static void h(String token) {
	}

	/** Tracks an event. */
	public static boolean a(String name) {
		return config != null && events.add(name);
	}

	/** Tracks an event with its attributes, given as key, value, key, value... */
	public static boolean b(String name, Object... args) {
		return config != null && events.add(name);
	}

	/** Sets the user id. */
	public static void g(String userId) {
		customUserId = userId;
	}

	/** Clears the user id. */
	public static void j() {
		customUserId = null;
	}

	/** Marks the user as under 13. */
	public static void i() {
	}
}
