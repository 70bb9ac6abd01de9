// Stand-in for the AppsFlyer tracker SDK's install-referrer receiver (an AAR, which Maven puts on no class path).
package com.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SingleInstallBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
