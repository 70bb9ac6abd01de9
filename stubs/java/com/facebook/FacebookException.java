// Stand-in for the Facebook SDK (served only as AARs, which Maven puts on no class path): its error.
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
