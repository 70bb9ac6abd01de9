package com.galvivo.ui.devicemanagement.model;

/**
 * The verification code screen's buttons, with the one that sends the code again.
 */
public interface OnVerifyIdentityListener extends OnBaseButtonListener {
	void onResend();
}
