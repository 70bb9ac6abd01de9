/*
 * Turns messages posted to this handler into UI actions on the manager's activity. Codes 10, 11
 * and 12 show warning dialogs, 70 passes a news click to the listener, and 60 passes a
 * push-registration id to the push callback. Each message carries its text or id in obj as a
 * String, and other codes are ignored.
 */
package com.rentevo.circle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

import com.rentevo.circle.settings.CircleSettings;
import com.rentevo.circle.util.CircleUtils;

import java.util.Locale;

class CircleHandler extends Handler {

	final CircleManager owner;
	
	CircleHandler(CircleManager ref) {
		this.owner = ref;
	}
	
	public void handleMessage(Message msg) {

		// Every message code is dropped while there is no activity, including 70 and 60, which
		// show no UI.
		if (owner.activity == null) {
			return;
		}
		
		switch (msg.what) {
			// Because the dialog is set non-cancelable, back press or an outside tap can't close
			// it.
			case 10 :
			{
				String warning = "Warning";
				if (CircleUtils.getLocale().equals(Locale.KOREA.toString())) {
					warning = "경고";
				}
				
				Dialog dialog = CircleUtils.createDialog(owner.activity
						, warning , (String) msg.obj);
				dialog.setCancelable(false);
				dialog.show();
			} break;
			case 11 :
			case 12 :
			{
				// Message 12 is skipped when HIDE_HTTP_ERRORS is set, while 11 is shown regardless
				// of that setting.
				if (CircleSettings.isSet(CircleSettings.HIDE_HTTP_ERRORS)
						&& msg.what == 12) break;
				
				String warning = "Warning";
				if (CircleUtils.getLocale().equals(Locale.KOREA.toString())) {
					warning = "경고";
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
				// The title is "경고" when CircleUtils reports the Korean locale string and
				// "Warning" otherwise, as in case 10.
				AlertDialog dialog = builder.setTitle(warning)
					.setMessage((String) msg.obj)


					.setPositiveButton("OK", new CircleDialogClickListener(this))


					.create();

					dialog.show();
			} break;
			case 70 : 
			{
				CircleUtils.log("+--------------------");
				CircleUtils.log("|News\tMSG_NEWS_CLICK_EVENT");
				CircleUtils.log ("|News\tmsg 1 " + msg.obj);
				CircleUtils.log("+--------------------");
				owner.listener.onCircleNewsClickEvent((String) msg.obj);
			}
			break;
			case 60 :
				CircleUtils.log("+--------------------");
				CircleUtils.log("|GCM MSG_REPORT_GCM_REGISTERED");
				CircleUtils.log("|msg 1 " + msg.obj);
				CircleUtils.log("+--------------------");
				if (owner.pushCallback != null)
					owner.pushCallback.onCircleGcmRegistered((String)msg.obj);				
			break;
		}
		
	}
}
