package GLRenderer;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.rentevo.monster.global.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static com.rentevo.circle.notification.PushDisplayTest.deliver;
import static com.rentevo.circle.notification.PushDisplayTest.notifications;
import static com.rentevo.circle.notification.PushDisplayTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {

	@Test
	public void aLocalPushIsShownWhenItsAlarmGoesOffAndCancelsOneOrAll() throws Exception {
		AppStart.start();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		long now = System.currentTimeMillis();

		GLRenderer.GvSetLocalPush("Monster Warlord", "Warlord", "Your energy is full", 3, 600);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(now + 600000, alarm.getTriggerAtMs(), 1000);
		// as the system fires it: with a fill-in intent (the alarm count), on a copy of the intent
		alarm.operation.send(RuntimeEnvironment.getApplication(), 0, new Intent().putExtra(Intent.EXTRA_ALARM_COUNT, 1));
		deliver();
		assertTrue(shown("Your energy is full"));
		// a later push of the same slot replaces it, as the notification of the slot's id
		GLRenderer.GvSetLocalPush("Monster Warlord", "Warlord", "Your energy is full again", 3, 600);
		alarms.peekNextScheduledAlarm().operation.send(RuntimeEnvironment.getApplication(), 0, new Intent().putExtra(Intent.EXTRA_ALARM_COUNT, 1));
		deliver();
		assertTrue(shown("Your energy is full again"));
		assertFalse(shown("Your energy is full"));
		assertNotNull(shadowOf(notifications()).getNotification(3));

		GLRenderer.GvSetLocalPush("Monster Warlord", "Warlord", "A", 4, 60);
		GLRenderer.GvSetLocalPush("Monster Warlord", "Warlord", "B", 5, 60);
		GLRenderer.GvLocalPushCancel(4);
		assertEquals(2, alarms.getScheduledAlarms().size());
		GLRenderer.GvLocalPushCancelAll();
		assertEquals(0, alarms.getScheduledAlarms().size());
	}
}
