/*
 * Reacts to a broadcast with a boolean "state" extra. When the extra is true and CONNECTED is not
 * yet set, it asks the manager to run runFroyoCheck.
 */
package com.rentevo.circle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rentevo.circle.settings.CircleSettings;

class CircleNetReceiver extends BroadcastReceiver {

	final CircleManager owner;
	
	CircleNetReceiver(CircleManager ref) {
		this.owner = ref;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// getExtras() is dereferenced directly, so the intent must carry extras.
		if (intent.getExtras().getBoolean("state")) {
			if (!CircleSettings.isSet(CircleSettings.CONNECTED)) {
				owner.runFroyoCheck();
			}
		}
	}

}
