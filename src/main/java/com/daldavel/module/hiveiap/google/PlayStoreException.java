/*
 * Exception that carries a PlayStoreResult; every constructor funnels into the last one, which
 * takes the exception message from the result and keeps the result for getResult.
 */
package com.daldavel.module.hiveiap.google;

public class PlayStoreException extends Exception {
	public PlayStoreResult mResult;

    public PlayStoreException(int response, String message) {
        this(new PlayStoreResult(response, message));
    }

    public PlayStoreException(int response, String message, Exception cause) {
        this(new PlayStoreResult(response, message), cause);
    }

    public PlayStoreException(PlayStoreResult r) {
        this(r, null);
    }

    public PlayStoreException(PlayStoreResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public PlayStoreResult getResult() { return mResult; }
}
