/*
 * Supplies the OK-button callback for the warning dialogs that CircleHandler builds. Clicking it
 * runs no code of its own.
 */
package com.rentevo.circle;

import android.content.DialogInterface;

class CircleDialogClickListener implements DialogInterface.OnClickListener {

	final CircleHandler outer;
	
	CircleDialogClickListener(CircleHandler circleHandler) {
		this.outer = circleHandler;
	}

	public void onClick(DialogInterface dialog, int which) {
	}

}
