/*
 * Wraps a GooglePlayResult in a checked exception: every constructor funnels into the (result,
 * cause) one, which takes the message from the result and keeps the result for getResult.
 */
package com.daldavel.module.inapp.googleplay;

public class GooglePlayException extends Exception {
	public GooglePlayResult mResult;
	
	public GooglePlayException(int response, String message) {
		this(new GooglePlayResult(response, message));
	}
	
	public GooglePlayException(int response, String message, Exception cause) {
		this(new GooglePlayResult(response, message), cause);
	}
	
	public GooglePlayException(GooglePlayResult result) {
		this(result, null);
	}
	
	public GooglePlayException(GooglePlayResult result, Exception cause) {
		super(result.getMessage(), cause);
		mResult = result;
	}
	
	public GooglePlayResult getResult() { 
		return mResult; 
	}
}
