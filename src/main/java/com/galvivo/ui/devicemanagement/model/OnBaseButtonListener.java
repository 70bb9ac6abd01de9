package com.galvivo.ui.devicemanagement.model;

import android.os.Bundle;

/**
 * The buttons of a device management screen: its main button (with what the screen gathered), cancel and close.
 */
public interface OnBaseButtonListener {
	void onActive(Bundle summit);

	default void onActive() {
		onActive(null);
	}

	void onCancel();

	void onClose();
}
