// Stand-in for Huawei HMS IAP (not to be had: Huawei's own repository): AppGallery's in-app purchases on this device,
// where HMS Core is installed and the player signed in. Nothing is paid unless a test's own call (IapClient.setPurchase)
// has the next purchase pay.
package com.huawei.hmf.tasks;

/** A finished call: its result, or the exception it failed with; a listener added hears it at once. */
public class Task<T> {
	private final T result;
	private final Exception failure;

	public Task(T result, Exception failure) {
		this.result = result;
		this.failure = failure;
	}

	public interface OnSuccessListener<T> {
		void onSuccess(T result);
	}

	public interface OnFailureListener {
		void onFailure(Exception e);
	}

	public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
		if (failure == null) listener.onSuccess(result);
		return this;
	}

	public Task<T> addOnFailureListener(OnFailureListener listener) {
		if (failure != null) listener.onFailure(failure);
		return this;
	}
}
