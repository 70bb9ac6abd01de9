// Stand-in for androidx.fragment's FragmentActivity (not to be had: Google's Maven repository only).
package androidx.fragment.app;

import androidx.activity.ComponentActivity;

public class FragmentActivity extends ComponentActivity {
}
