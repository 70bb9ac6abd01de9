// The host's part for the social jobs under Robolectric: waiting for a listener while the main looper runs,
// starting the activity that the library asked for (what the system does), and a signed-in account.
package platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import com.galvivo.standalone.HiveLifecycle;
import java.util.concurrent.atomic.AtomicReference;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class SocialHost {

	/** The value that a listener puts in [ref], running the main looper until it comes (20 s at most). */
	public static <T> T await(AtomicReference<T> ref) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (ref.get() == null && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(5);
		}
		if (ref.get() == null) throw new AssertionError("no answer");
		return ref.get();
	}

	/** Starts the activity that the library asked the system for last, as the system would, and returns it. */
	@SuppressWarnings("unchecked")
	public static Activity startNext() throws Exception {
		ShadowLooper.idleMainLooper();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (intent == null) throw new AssertionError("no activity started");
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The user's answer to the dialog that [activity] started for a result (a Facebook dialog, a picker). */
	public static void answer(Activity activity, int resultCode, Intent data) {
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(started, resultCode, data);
		ShadowLooper.idleMainLooper();
	}

	/** A picture in the app's files, as a picker answers it. */
	public static android.net.Uri picture() throws Exception {
		java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
			android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(0xff3366cc);
			bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		return android.net.Uri.fromFile(file);
	}

	/** The player that a v4 sign-in gives (what the sign-in's jobs do before the community's). */
	public static void signInV4() {
		com.galvivo.AuthV4.PlayerInfo player = new com.galvivo.AuthV4.PlayerInfo();
		player.setPlayerId(20001L);
		player.setPlayerToken("player-token");
		com.galvivo.authv4.AuthV4Impl.INSTANCE.setPlayerInfo(player);
	}

	/** The account that a v1 sign-in gives (what the sign-in's jobs do before the social ones). */
	public static void signIn(String vid) {
		HiveLifecycle.HiveAccount account = new HiveLifecycle.HiveAccount();
		account.setVid(vid);
		account.setVidType("v1");
		HiveLifecycle.INSTANCE.onSignIn(account);
	}
}
