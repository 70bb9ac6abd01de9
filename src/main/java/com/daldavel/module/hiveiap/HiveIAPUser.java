/*
 * Holds a user's uid and vid, each paired with a session key, and rejects inconsistent pairs. The
 * constructor runs checkValid and throws HiveIAPException with code -1001 on a bad pair. isValid
 * runs the same check but returns a boolean, which lets it re-check the public fields after they
 * are changed.
 */
package com.daldavel.module.hiveiap;

import android.text.TextUtils;

public class HiveIAPUser {
	public String mUid;
	public String mUidSessionkey;

	public String mVid;
	public String mVidSessionkey;

	public HiveIAPUser(final String uid, final String uidSessionkey, final String vid,
			final String vidSessionkey) throws HiveIAPException {
		mUid = uid;
		mUidSessionkey = uidSessionkey;

		mVid = vid;
		mVidSessionkey = vidSessionkey;
	
		checkValid();
	}

	// an id and its session key must be either both set or both empty
	public void checkValid() throws HiveIAPException {
		// The uid pair is checked first, so when both pairs are bad only the uid error is thrown;
		// a null or empty id together with a null or empty key passes. For example, uid "123" with
		// a null key throws.
		if ( (TextUtils.isEmpty(mUid) == true && TextUtils.isEmpty(mUidSessionkey) == false) ||
			 (TextUtils.isEmpty(mUid) == false && TextUtils.isEmpty(mUidSessionkey) == true) ) {
			throw new HiveIAPException(-1001, "Invalid HiveIAPUser uid argument");
		} else if ( (TextUtils.isEmpty(mVid) == true && TextUtils.isEmpty(mVidSessionkey) == false) ||
					(TextUtils.isEmpty(mVid) == false && TextUtils.isEmpty(mVidSessionkey) == true) ) {
			throw new HiveIAPException(-1001, "Invalid HiveIAPUser vid argument");
		}
	}

	public String getUid() {
		return mUid;
	}

	public String getUidSessionkey() {
		return mUidSessionkey;
	}

	public String getVid() {
		return mVid;
	}

	public String getVidSessionkey() {
		return mVidSessionkey;
	}

	public boolean isValid() {
		// Converts the exception from checkValid into false, so callers can test validity without
		// handling HiveIAPException.
		try {
			checkValid();
		} catch (HiveIAPException e) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "HiveIAPUser Info " + 
				"(Uid : " + mUid + 
				", Uid Sessionkey : " + mUidSessionkey + 
				", Vid : " + mVid + 
				", Vid Sessionkey : " + mVidSessionkey + ")";
	}
};
