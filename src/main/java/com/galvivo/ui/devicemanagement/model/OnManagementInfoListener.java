package com.galvivo.ui.devicemanagement.model;

/**
 * The device list's buttons: a device removed or renamed.
 */
public interface OnManagementInfoListener extends OnBaseButtonListener {
	void onDelete(DeviceInfo deviceInfo);

	void onEdit(DeviceInfo deviceInfo);
}
