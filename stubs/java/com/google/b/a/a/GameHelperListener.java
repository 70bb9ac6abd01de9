// Stand-in for BaseGameUtils' GameHelper.GameHelperListener (Google sample code, not published),
// under the name called.
package com.google.b.a.a;

public interface GameHelperListener {
	void onSignInFailed();

	void onSignInSucceeded();
}
