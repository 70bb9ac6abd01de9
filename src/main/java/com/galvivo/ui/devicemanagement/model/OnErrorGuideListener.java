package com.galvivo.ui.devicemanagement.model;

/**
 * An error screen's buttons, with the one that opens the customer support page.
 */
public interface OnErrorGuideListener extends OnBaseButtonListener {
	void onContactCustomerSupport();
}
