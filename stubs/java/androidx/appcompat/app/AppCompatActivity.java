// Stand-in for androidx.appcompat's AppCompatActivity (not to be had: Google's Maven repository only): the
// framework's Activity (through FragmentActivity), whose action bar is the support one.
package androidx.appcompat.app;

import android.app.ActionBar;
import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
	public ActionBar getSupportActionBar() {
		return getActionBar();
	}
}
