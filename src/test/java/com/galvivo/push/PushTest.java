package com.galvivo.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import com.daldavel.module.fcm.MessagingService;
import com.galvivo.Configuration;
import com.galvivo.HiveActivity;
import com.galvivo.Push;
import com.galvivo.ResultAPI;
import com.galvivo.authv4.AuthV4Impl;
import com.galvivo.base.HiveInitProvider;
import com.galvivo.push.local.LocalMessaging;
import com.galvivo.push.local.PushResource;
import com.galvivo.push.local.PushResourceHandler;
import com.galvivo.standalone.HiveLifecycle;
import com.google.firebase.messaging.RemoteMessage;
import com.prilerex.hiveprotocol.UrlManager;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;
import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushTest {
	private PlatformServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		Robolectric.setupContentProvider(HiveInitProvider.class, "com.rentevo.monster.global.HiveInitProvider");
		server = new PlatformServer();
		System.setProperty(UrlManager.SERVER_URL, server.url());
		context = RuntimeEnvironment.getApplication();
		Configuration.INSTANCE.setContext(context);
		// What the sign-in's set-up leaves behind.
		AuthV4Impl.INSTANCE.setSetup(true);
		PushConfig.INSTANCE.setForeground(false);
	}

	@After
	public void tearDown() {
		AuthV4Impl.INSTANCE.setSetup(false);
		System.clearProperty(UrlManager.SERVER_URL);
		server.stop();
	}

	@Test
	public void remotePushRegistersTheTokenWithTheAgreement() throws Exception {
		HiveLifecycle.INSTANCE.onSignIn(new HiveLifecycle.HiveAccount("1001", null, null, "did-1"));
		HiveLifecycle.INSTANCE.onSetupFinished();
		JSONObject first = tokensSentBy("initialize");
		assertTrue(first.getString("token").startsWith("fcm:"));
		assertEquals("google", first.getString("market"));
		assertEquals("did-1", first.getJSONObject("identifier").getString("did"));
		assertEquals(1, server.received("pushv4/sender_id").size());
		assertEquals(1, first.getJSONArray("senderIds").length());

		ResultAPI[] set = new ResultAPI[1];
		Push.INSTANCE.setRemotePush(new Push.RemotePush(true, true), (result, remotePush) -> set[0] = result);
		assertTrue(set[0].isSuccess());
		JSONObject agreed = tokensSentBy("setPush");
		assertEquals(1, agreed.getJSONObject("agreement").getInt("notice"));
		assertEquals(1, agreed.getJSONObject("agreement").getInt("night"));

		Push.RemotePush[] got = new Push.RemotePush[1];
		Push.INSTANCE.getRemotePush((result, remotePush) -> got[0] = remotePush);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(got[0].isAgreeNotice);
		assertTrue(got[0].isAgreeNight);
	}

	@Test
	public void receivedRemotePushIsShownAndItsOpeningCounted() throws Exception {
		Bundle data = new Bundle();
		data.putString("from", "100000000000");
		data.putString("title", "Event");
		data.putString("msg", "Double gold today");
		data.putString("noticeID", "7");
		data.putString("open", "{\"pid\":\"p7\"}");
		MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
		service.onMessageReceived(new RemoteMessage(data));

		Notification shown = shadowOf(notifications()).getNotification(1000007);
		assertEquals("Event", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Double gold today", shown.extras.getString(Notification.EXTRA_TEXT));

		Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
		Activity game = Robolectric.buildActivity(Activity.class, opened).setup().get();
		until(() -> server.received("pushv4/opens").size() == 1, "pushv4/opens");
		assertEquals("p7", server.received("pushv4/opens").get(0).getString("pid"));

		// A second push's notification brings the running game back: its activity hands the intent on (onNewIntent).
		data.putString("noticeID", "8");
		data.putString("open", "{\"pid\":\"p8\"}");
		service.onMessageReceived(new RemoteMessage(data));
		HiveActivity.INSTANCE.onNewIntent(game, shadowOf(shadowOf(notifications()).getNotification(1000008).contentIntent).getSavedIntent());
		until(() -> server.received("pushv4/opens").size() == 2, "pushv4/opens");
		assertEquals("p8", server.received("pushv4/opens").get(1).getString("pid"));
	}

	@Test
	public void localPushIsScheduledShownAndCancelled() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		// The device's clock sets off the alarms.
		ShadowAlarmManager.setAutoSchedule(true);
		ResultAPI[] registered = new ResultAPI[1];
		Push.INSTANCE.registerLocalPush(localPush(3, "Energy is full", 60), (result, localPush) -> registered[0] = result);
		until(() -> alarms.getScheduledAlarms().size() == 1, "the alarm");
		assertTrue(registered[0].isSuccess());
		assertNull(shadowOf(notifications()).getNotification(3));

		ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
		shadowOf(Looper.getMainLooper()).idle();
		Notification shown = shadowOf(notifications()).getNotification(3);
		assertEquals("Energy is full", shown.extras.getString(Notification.EXTRA_TEXT));
		assertFalse(PushResourceHandler.INSTANCE.getMap().containsKey("3"));

		Push.INSTANCE.registerLocalPush(localPush(4, "Build done", 600), null);
		until(() -> alarms.getScheduledAlarms().size() == 1, "the alarm");
		Push.INSTANCE.unregisterLocalPush(4);
		until(() -> alarms.getScheduledAlarms().isEmpty(), "the cancelled alarm");
		assertFalse(PushResourceHandler.INSTANCE.getMap().containsKey("4"));

		// a push kept over a reboot (the uptime then a day longer) is set again for its time, not a day late
		PushResourceHandler.INSTANCE.getMap().put("5", PushResource.Companion.fromJSON(new JSONObject().put("noticeID", "5")
				.put("elapsedRealtime", SystemClock.elapsedRealtime() + 86400000L).put("currentTimeMillis", System.currentTimeMillis()).put("triggerAtTime", 60000)));
		Method loadConfig = LocalMessaging.class.getDeclaredMethod("loadConfig");
		loadConfig.setAccessible(true);
		loadConfig.invoke(LocalMessaging.INSTANCE);
		PushResourceHandler.INSTANCE.getMap().remove("5");
		assertEquals(SystemClock.elapsedRealtime() + 60000, alarms.getNextScheduledAlarm().getTriggerAtMs(), 1000);
	}

	@Test
	public void foregroundSettingIsKeptAndHidesRemotePushesWhileTheGameRuns() throws Exception {
		Push.PushSetting[] got = new Push.PushSetting[1];
		Push.INSTANCE.setForegroundPush(new Push.PushSetting(false, true), (result, setting) -> got[0] = setting);
		assertFalse(got[0].isRemotePushEnabledWhileRunning);
		got[0] = null;
		Push.INSTANCE.getForegroundPush((result, setting) -> got[0] = setting);
		assertFalse(got[0].isRemotePushEnabledWhileRunning);
		assertTrue(got[0].isLocalPushEnabledWhileRunning);

		Robolectric.buildActivity(Activity.class).setup();
		Bundle data = new Bundle();
		data.putString("msg", "Hidden while playing");
		data.putString("noticeID", "8");
		Robolectric.buildService(MessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
		assertNull(shadowOf(notifications()).getNotification(1000008));
		Push.INSTANCE.setForegroundPush(new Push.PushSetting(true, true), null);
	}

	@Test
	public void pushRefusesBeforeSetUpAndWithoutData() throws Exception {
		ResultAPI[] result = new ResultAPI[1];
		Push.INSTANCE.registerLocalPush(null, (r, localPush) -> result[0] = r);
		until(() -> result[0] != null, "the answer");
		assertEquals(ResultAPI.Code.PushInvalidParamLocalPush, result[0].getCode());

		AuthV4Impl.INSTANCE.setSetup(false);
		Push.INSTANCE.setRemotePush(new Push.RemotePush(true, false), (r, remotePush) -> result[0] = r);
		assertEquals(ResultAPI.Code.PushNotInitialized, result[0].getCode());
	}

	/** The token as the push server got it last from [method]. */
	private JSONObject tokensSentBy(String method) throws Exception {
		JSONObject[] found = new JSONObject[1];
		until(() -> {
			for (JSONObject body : server.received("pushv4/tokens")) {
				if (method.equals(body.optJSONObject("log").optString("msg"))) found[0] = body;
			}
			return found[0] != null;
		}, "pushv4/tokens from " + method);
		return found[0];
	}

	private static Push.LocalPush localPush(int noticeID, String msg, long after) {
		Push.LocalPush push = new Push.LocalPush();
		push.noticeID = noticeID;
		push.title = "Monster";
		push.msg = msg;
		push.after = after;
		return push;
	}

	private NotificationManager notifications() {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static void until(BooleanSupplier done, String what) throws InterruptedException {
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) Thread.sleep(50);
		assertTrue("waited for " + what, done.getAsBoolean());
	}
}
