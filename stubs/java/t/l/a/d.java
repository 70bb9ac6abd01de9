// Stand-in for the Singular tracker SDK's install-referrer receiver under its short name (no published artifact
// has it).
package t.l.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class d extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
