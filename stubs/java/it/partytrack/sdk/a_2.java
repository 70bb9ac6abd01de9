// Stand-in for the Partytrack SDK (obfuscated, not to be had), under the names called: keeps what it
// is sent in sent.
package it.partytrack.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class a_2 {
	public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

	/** start */
	public static void a(Context context, int appId, String appKey) {
		sent.add("start " + appId);
	}

	/** payment */
	public static void a(String item, float price, String currency, int count) {
		sent.add(item + " " + price + " " + currency + " " + count);
	}
}
