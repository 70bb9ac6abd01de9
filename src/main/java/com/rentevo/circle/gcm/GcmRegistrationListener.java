/*
 * Single-method callback that is handed a circlePSID string through onCircleGcmRegistered.
 */
package com.rentevo.circle.gcm;

public interface GcmRegistrationListener {
	public void onCircleGcmRegistered(String circlePSID);
}
