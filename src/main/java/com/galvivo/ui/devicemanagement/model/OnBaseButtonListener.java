package com.galvivo.ui.devicemanagement.model;

import android.os.Bundle;

/**
 * The buttons of a device management screen: its main button (with what the screen gathered, an empty
 * bundle for a screen that gathers nothing), cancel and close.
 */
public interface OnBaseButtonListener {
	void onActive(Bundle summit);

	default void onActive() {
		onActive(new Bundle());
	}

	void onCancel();

	void onClose();
}
