// Stand-in for Play Core's tasks (an AAR, which Maven puts on no class path).
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
	void onComplete(Task<T> task);
}
