// Stand-in for the AdX tracking SDK (obfuscated, not to be had), under the names called: keeps what
// it is sent in sent.
package com.a.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class b_2 {
	public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

	/** start */
	public static void a(Context context, boolean logging, int mode) {
		sent.add("start");
	}

	/** sendEvent */
	public static void a(Context context, String event, String data, String currency) {
		sent.add(event + " " + data + " " + currency);
	}
}
