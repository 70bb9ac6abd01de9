// Stand-in for Google Play services' PendingResult (not to be had): the stand-ins answer at once,
// so the result is there when the call returns.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
	final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public R await() {
		return result;
	}

	public void setResultCallback(ResultCallback<R> callback) {
		callback.onResult(result);
	}
}
