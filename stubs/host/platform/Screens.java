// The host's part for the library's screens under Robolectric: the system's part of starting the activities that the
// library asks for and of ending those that finish, and of waiting while its calls to the server stand-in go on.
package platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.galvivo.HiveActivity;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public class Screens {

	/**
	 * Runs the main looper while the library's calls go on, until the condition holds or ten seconds have passed;
	 * returns the condition.
	 */
	public static boolean until(BooleanSupplier condition) throws InterruptedException {
		// in steps of 20 ms of real time, the sandbox's clock going on as much (the library's retries wait on it)
		for (int step = 0; step < 500 && !condition.getAsBoolean(); step++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			endFinished();
			Thread.sleep(20);
		}
		return condition.getAsBoolean();
	}

	/** The next activity of the app that was asked to start (waiting for it), created and shown; null when none was. */
	public static Activity open() throws Exception {
		// the instrumentation's list of started activities, which every activity's shadow reads
		Intent next;
		do {
			if (!until(() -> shadowOf(HiveActivity.INSTANCE.getRecentActivity()).peekNextStartedActivity() != null)) return null;
			next = shadowOf(HiveActivity.INSTANCE.getRecentActivity()).getNextStartedActivity();
		} while (next.getComponent() == null); // another app's screen (a dialog or picker that another part answered)
		ActivityController<? extends Activity> controller =
				Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
		opened.add(controller);
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

	/** Finishes and ends every opened activity (the user leaves them all). */
	public static void closeAll() {
		for (ActivityController<? extends Activity> controller : opened) controller.get().finish();
		endFinished();
	}

	/** Ends (pauses, stops and destroys) the opened activities that finished. */
	public static void endFinished() {
		for (ActivityController<? extends Activity> controller : new ArrayList<>(opened)) {
			if (controller.get().isFinishing()) {
				opened.remove(controller);
				controller.pause().stop().destroy();
			}
		}
	}

	/** What [activity] shows: its class, and its views that show with their ids and texts. */
	public static String show(Activity activity) {
		StringBuilder text = new StringBuilder(activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ", text);
		return text.toString();
	}

	static void print(View view, String indent, StringBuilder text) {
		if (view == null || view.getVisibility() != View.VISIBLE) return;
		String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
		String label = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		text.append('\n').append(indent).append(view.getClass().getSimpleName()).append(id).append(label);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ", text);
		}
	}
}
