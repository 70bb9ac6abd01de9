// Stand-in for the Fiksu ASO tracking SDK (obfuscated, not to be had), under the name called: keeps
// the launches it is told of in sent.
package com.fiksu.asotracking;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class e {
	public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

	/** initialize */
	public static void a(Application application) {
		sent.add("launch " + application.getPackageName());
	}
}
