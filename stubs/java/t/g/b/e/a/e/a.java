// Stand-in for Play Core's ReviewManager (an AAR, which Maven puts on no class path), under the obfuscated names the
// code calls: the store's review flow, which the stand-in records instead of showing (launched).
package t.g.b.e.a.e;

import android.app.Activity;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.tasks.Task;
import java.util.ArrayList;
import java.util.List;

public class a {
	/** The activities over which a review flow was launched. */
	public static final List<Activity> launched = new ArrayList<>();

	/** requestReviewFlow */
	public Task<ReviewInfo> a() {
		return new Task<>(new ReviewInfo());
	}

	/** launchReviewFlow */
	public Task<Void> b(Activity activity, ReviewInfo reviewInfo) {
		launched.add(activity);
		return new Task<>(null);
	}
}
