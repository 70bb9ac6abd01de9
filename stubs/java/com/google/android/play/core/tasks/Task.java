// Stand-in for Play Core's tasks (an AAR, which Maven puts on no class path), under the obfuscated names the code
// calls: a task that is done when it is made.
package com.google.android.play.core.tasks;

public class Task<T> {
	private final T result;

	public Task(T result) {
		this.result = result;
	}

	/** addOnCompleteListener */
	public Task<T> a(OnCompleteListener<T> listener) {
		listener.onComplete(this);
		return this;
	}

	/** isSuccessful */
	public boolean g() {
		return true;
	}

	/** getResult */
	public T e() {
		return result;
	}
}
