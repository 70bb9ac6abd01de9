package com.galvivo.ui.devicemanagement.model;

/**
 * The consent screen's buttons, with the one that shows the full terms.
 */
public interface OnPersonalInfoListener extends OnBaseButtonListener {
	void onMore();
}
