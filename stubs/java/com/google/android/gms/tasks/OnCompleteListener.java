// Stand-in for Play services' OnCompleteListener (play-services-tasks, not to be had).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
	void onComplete(Task<TResult> task);
}
