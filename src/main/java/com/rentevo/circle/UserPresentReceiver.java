package com.rentevo.circle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by CircleManager.onResume while the lock screen is up: once the user unlocks, the
 * game gets its resume callback and the receiver unregisters itself.
 */
class UserPresentReceiver extends BroadcastReceiver {

	final CircleManager owner;

	UserPresentReceiver(CircleManager owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
			owner.listener.onCircleGameResume();
			owner.activity.unregisterReceiver(this);
		}
	}
}
