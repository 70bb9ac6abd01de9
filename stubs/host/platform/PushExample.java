// The library's example, push and install referrer (issue 11): the game's calls of the Push jobs, each printed.
// The host's part: the device has Play services and the store, which recorded the install's referrer; a message
// from the push server reaches the device's Firebase service; the device's clock moves on.
package platform;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import com.android.installreferrer.api.InstallReferrerClient;
import com.daldavel.module.fcm.MessagingService;
import com.galvivo.HiveActivity;
import com.galvivo.Push;
import com.galvivo.authv4.AuthV4Impl;
import com.galvivo.standalone.HiveLifecycle;
import com.google.firebase.messaging.RemoteMessage;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

class PushExample {

	static void run(Activity activity, PlatformServer server) throws Exception {
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		Shadows.shadowOf(activity.getPackageManager()).installPackage(playServices);
		InstallReferrerClient.setInstallReferrer("utm_source=example&utm_medium=banner");

		// What the sign-in leaves: a player signed in, the set-up done; push and the referrer start then.
		HiveLifecycle.INSTANCE.onSignIn(account("1001", "2002", "did-example"));
		AuthV4Impl.INSTANCE.setSetup(true);
		HiveLifecycle.INSTANCE.onSetupFinished();
		until(() -> !server.received("pushv4/tokens").isEmpty() && !server.received("activeuser/referrer").isEmpty());
		System.out.println("[library] push, token registered: " + server.received("pushv4/tokens").get(0));
		System.out.println("[library] install referrer sent: " + server.received("activeuser/referrer").get(0));

		Push push = Push.INSTANCE;
		push.setRemotePush(new Push.RemotePush(true, false), (r, remote) -> System.out.println("[library] push, set remote push: " + r));
		push.getRemotePush((r, remote) -> System.out.println("[library] push, get remote push: " + r + " " + remote));
		ShadowLooper.idleMainLooper();

		Bundle data = new Bundle();
		data.putString("title", "Event");
		data.putString("msg", "Double gold this weekend");
		data.putString("noticeID", "11");
		Robolectric.buildService(MessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
		System.out.println("[library] push, remote message shown: " + shown(activity, 1000011));
		// The player taps it while the game runs: the game's activity hands the intent on (its onNewIntent).
		data.putString("open", "{\"pid\":\"p11\"}");
		Robolectric.buildService(MessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		HiveActivity.INSTANCE.onNewIntent(activity, Shadows.shadowOf(Shadows.shadowOf(manager).getNotification(1000011).contentIntent).getSavedIntent());
		until(() -> !server.received("pushv4/opens").isEmpty());
		System.out.println("[library] push, opening counted by the push server: " + server.received("pushv4/opens"));

		ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.setAutoSchedule(true);
		Push.LocalPush energy = new Push.LocalPush();
		energy.noticeID = 1;
		energy.title = "Monster";
		energy.msg = "Your energy is full";
		energy.after = 60;
		push.registerLocalPush(energy, (r, local) -> System.out.println("[library] push, local push registered: " + r));
		until(() -> alarms.getScheduledAlarms().size() == 1);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
		ShadowLooper.idleMainLooper();
		System.out.println("[library] push, local push shown a minute later: " + shown(activity, 1));
		energy.noticeID = 2;
		energy.after = 600;
		push.registerLocalPush(energy, null);
		until(() -> alarms.getScheduledAlarms().size() == 1);
		ArrayList<Integer> ids = new ArrayList<>();
		ids.add(2);
		push.unregisterLocalPushes(ids);
		until(() -> alarms.getScheduledAlarms().isEmpty());
		System.out.println("[library] push, local push cancelled: alarms left " + alarms.getScheduledAlarms().size());

		push.setForegroundPush(new Push.PushSetting(false, true), (r, setting) -> System.out.println("[library] push, set foreground: " + r));
		push.getForegroundPush((r, setting) -> System.out.println("[library] push, get foreground: " + setting));
	}

	private static String shown(Context context, int id) {
		Notification notification = Shadows.shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
		return notification == null ? "nothing" : notification.extras.getString(Notification.EXTRA_TITLE) + ": "
				+ notification.extras.getString(Notification.EXTRA_TEXT);
	}

	private static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) Thread.sleep(50);
	}

	private static HiveLifecycle.HiveAccount account(String vid, String uid, String did) {
		HiveLifecycle.HiveAccount account = new HiveLifecycle.HiveAccount();
		account.setVid(vid);
		account.setUid(uid);
		account.setDid(did);
		return account;
	}
}
