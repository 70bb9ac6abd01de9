package com.rentevo.monster.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentevo.push.GameActivity;
import com.rentevo.server.GameServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test): runs the game app under Robolectric, the host of its Android code, as a
 * device would. It opens the launcher activity that the manifest names, gives the intro video a
 * surface and plays it to its end, follows the hand-over to the game activity, creates that with the
 * engine stand-in, drives the renderer's first frame, and prints each screen that opened and what it
 * shows. Run it with mvn -q -B test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/** Opens the app; returns the game activity it hands over to. */
	public static GameActivity start() throws Exception {
		GameServers.start();
		Application app = RuntimeEnvironment.getApplication();
		// the device's network (mobile data) has its type's name, as a phone's has
		NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		ReflectionHelpers.setField(network, "mTypeName", network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		show(splash);

		// The intro plays once a process; the device's part is a surface for it, and a video of two
		// seconds.
		if (!splash.isFinishing()) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.video)),
					new ShadowMediaPlayer.MediaInfo(2000, 0));
			SurfaceView video = (SurfaceView) splash.findViewById(R.id.splashVideo);
			for (SurfaceHolder.Callback callback : ((ShadowSurfaceView) Shadow.extract(video)).getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceCreated(video.getHolder());
			}
			ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
			System.out.println("intro video played to its end");
		}

		Intent next = shadowOf(splash).getNextStartedActivity();
		GameActivity game = (GameActivity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		show(game);

		// the GL thread's part: the first frame
		game.mGLRenderer.onSurfaceCreated(null, null);
		game.mGLRenderer.onSurfaceChanged(null, game.device_screen_width, game.device_screen_height);
		game.mGLRenderer.onDrawFrame(null);
		return game;
	}

	/** Waits until the GL thread has run all that was queued to it (the engine's thread). */
	public static void glIdle(GameActivity game) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		game.mGLSurfaceView.queueEvent(done::countDown);
		if (!done.await(10, TimeUnit.SECONDS)) {
			throw new IllegalStateException("the GL thread does not run");
		}
	}

	/**
	 * Runs the main looper while the app's background work (its AsyncTasks, the servers) goes on,
	 * until the condition holds or ten seconds have passed; returns the condition.
	 */
	public static boolean until(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// counted in steps of 20 ms of real time: the sandbox's clock stands still
		for (int step = 0; step < 500; step++) {
			if (condition.getAsBoolean()) {
				return true;
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		return condition.getAsBoolean();
	}

	/** The dialog shown over this screen (not one of an earlier test's, whose tasks may still end). */
	public static AlertDialog dialogOver(Activity screen) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && ((ContextWrapper) dialog.getContext()).getBaseContext() == screen) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	@Test
	public void run() throws Exception {
		start();
	}

	static void show(Activity activity) {
		System.out.println("screen opened: " + activity.getClass().getName());
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
	}

	/** The views on the screen that show, with their ids and texts. */
	static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text + " " + view.getWidth() + "x" + view.getHeight());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
