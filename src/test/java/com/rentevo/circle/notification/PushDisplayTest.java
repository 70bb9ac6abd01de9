package com.rentevo.circle.notification;

import GLRenderer.GLRenderer;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.rentevo.monster.global.AppStart;
import com.rentevo.monster.global.CircleGcmIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushDisplayTest {

	/** A GCM message broadcast to the app, and the service that the receiver starts for it run to its end. */
	public static void push(String sender, String msg, String pushtype) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("msg", msg).putExtra("pushtype", pushtype);
		if (sender != null) {
			message.putExtra("sender", sender);
		}
		app.sendBroadcast(message);
		deliver();
	}

	/** Runs the push service that the receiver started, if it started one, to its end. */
	public static void deliver() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppStart.until(() -> shadowOf(app).peekNextStartedService() != null);
		Intent service = shadowOf(app).getNextStartedService();
		if (service != null) {
			CircleGcmIntentService running = Robolectric.buildIntentService(CircleGcmIntentService.class, service).create().startCommand(0, 1).get();
			AppStart.until(() -> shadowOf(running).isStoppedBySelf());
		}
	}

	public static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Whether a notification shows this message (the service's own foreground one shows none). */
	public static boolean shown(String msg) {
		for (Notification notification : shadowOf(notifications()).getAllNotifications()) {
			if (notification.contentView != null && msg.equals(((TextView) notification.contentView.apply(RuntimeEnvironment.getApplication(), null)
					.findViewById(com.rentevo.push.ResId.noti_message)).getText().toString())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aPushShowsANotificationAndTypeTwoOpensThePushScreen() throws Exception {
		AppStart.start();
		Application app = RuntimeEnvironment.getApplication();

		push("Warlord", "Your army is ready", "2");

		assertTrue(AppStart.until(() -> shown("Your army is ready")));
		Intent screen = shadowOf(app).getNextStartedActivity();
		assertEquals(GvPushActivity.class.getName(), screen.getComponent().getClassName());
		GvPushActivity popup = Robolectric.buildActivity(GvPushActivity.class, screen).setup().get();
		assertEquals("Warlord", popup.titleView.getText().toString());
		assertEquals("Your army is ready", popup.messageView.getText().toString());
		// its left button opens the game
		popup.leftButton.performClick();
		assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
				shadowOf(app).getNextStartedActivity().getComponent());
		assertTrue(popup.isFinishing());

		// the service's own foreground notification has its channel and icon, as Android 8.0 asks
		Notification foreground = shadowOf(Robolectric.buildIntentService(CircleGcmIntentService.class).create().get()).getLastForegroundNotification();
		assertNotNull(foreground.getSmallIcon());
		assertNotNull(notifications().getNotificationChannel(foreground.getChannelId()));
	}
}
