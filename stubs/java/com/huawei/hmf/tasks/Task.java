// Stand-in for Huawei HMS IAP (not to be had: Huawei's own repository): HMS Core is not installed on this device,
// so every call of the client fails with an IapApiException, as the SDK does there.
package com.huawei.hmf.tasks;

public class Task<T> {
	private final Exception failure;

	public Task(Exception failure) {
		this.failure = failure;
	}

	public interface OnSuccessListener<T> {
		void onSuccess(T result);
	}

	public interface OnFailureListener {
		void onFailure(Exception e);
	}

	public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
		return this;
	}

	public Task<T> addOnFailureListener(OnFailureListener listener) {
		listener.onFailure(failure);
		return this;
	}
}
