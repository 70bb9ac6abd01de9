// Stand-in for androidx.appcompat's AppCompatActivity (not to be had: Google's Maven repository only): the
// framework's Activity, whose action bar is the support one.
package androidx.appcompat.app;

import android.app.ActionBar;
import android.app.Activity;

public class AppCompatActivity extends Activity {
	public ActionBar getSupportActionBar() {
		return getActionBar();
	}
}
