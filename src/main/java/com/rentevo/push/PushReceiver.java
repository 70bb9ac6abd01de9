package com.rentevo.push;

import GLRenderer.GLRenderer;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.rentevo.circle.gcm.GcmMessageService;

/**
 * Receives push messages from the GCM module and shows them as notifications.
 * 
 */
public class PushReceiver extends GcmMessageService {

	/*
	 * The resource id of the notification icon
	 */

	private static final int iconId = (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ? ResDrawable.ic_launcher : ResDrawable.ic_notification;
	
	/*
	 * The default uri for notification sound
	 */
    private final String soundUri = "default";
	
	/**
	 * Send errors are ignored; no retry or user notice follows a failed send.
	 */
	@Override
	protected void onSendError(String msg) {
		/* Nothing to do */
	}
	
	/**
	 * Adds the icon id and sound uri to the intent and shows the notification.
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		// A message with no "sender" extra is shown only when GvGetRentevoPush reports true for
		// this context; any message carrying a sender is always shown.
		boolean canNotification = false;
		String sender = intent.getStringExtra("sender");
		if (sender == null) {
			if (GLRenderer.GvGetRentevoPush(context)) {
				canNotification = true;
			}
		} else {
			/*
			 * Messages from another sender are always shown
			 */
			canNotification = true;
		}
		/*
		 * We need to add soundUri to the intent
		 */
		if ( canNotification ) {
			// The icon and sound travel as intent extras so showNotification can read them; below
			// Lollipop the launcher icon is used instead of the notification icon.
			intent.putExtra( "iconId", iconId );
			intent.putExtra( "soundUri", soundUri );
			showNotification(context, intent);
		}
	}
}
