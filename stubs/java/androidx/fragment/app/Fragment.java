// Stand-in for androidx.fragment's Fragment (not to be had: Google's Maven repository only): the framework's
// Fragment, whose activity is a FragmentActivity.
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
	public final FragmentActivity requireActivity() {
		FragmentActivity activity = (FragmentActivity) getActivity();
		if (activity == null) throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
		return activity;
	}
}
