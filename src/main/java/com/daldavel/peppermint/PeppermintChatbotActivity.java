/*
 * Hosts a PeppermintDialog for the life of this activity. onCreate reads the
 * PeppermintParcelableData from the intent, builds the dialog and registers it with the Peppermint
 * instance. When the dialog is dismissed, its callback runs finishActivity, which unregisters the
 * dialog, resets Peppermint.currentCallApiType to NONE and finishes. onDestroy repeats that
 * cleanup only while the dialog field is still set, and activity results are forwarded to
 * Peppermint.
 */
package com.daldavel.peppermint;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.daldavel.peppermint.util.PeppermintLog;

/**
 * This activity is used to show the PeppermintDialog
 */
public class PeppermintChatbotActivity extends Activity{

    private Peppermint peppermint;
    public PeppermintDialog dialog;

    public void finishActivity() {
        PeppermintLog.i("PeppermintChatbotActivity finishActivity");
        if (peppermint != null) {
            peppermint.setDialog(null);
            Peppermint.currentCallApiType = Peppermint.CallApiType.NONE.getValue();
        }
        // Cleared before finish() so that onDestroy returns early instead of repeating the cleanup
        // or dismissing a second time.
        dialog = null;

        finish();
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PeppermintLog.i("PeppermintChatbotActivity onActivityResult requestCode : " + requestCode + " ," +
                "resultCode : " + resultCode + " ," +
                "data : " + data);
		super.onActivityResult(requestCode, resultCode, data);

        if (peppermint != null) {
            // Results reach Peppermint only when onCreate stored an instance; with no data they
            // are just logged.
            peppermint.onActivityResult(requestCode, resultCode, data);
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        PeppermintLog.i("PeppermintChatbotActivity create");
		Intent intent = getIntent();
		// The data arrives through the "chatbotData" parcelable, whose CREATOR returns the last
		// constructed PeppermintParcelableData.
		Bundle bundle = intent.getBundleExtra("chatbotBundle");
		PeppermintParcelableData data = bundle.getParcelable("chatbotData");

		// Close when activity data is null.
		if (data != null) {

            PeppermintLog.i("PeppermintChatbotActivity activity data is not null.");
			peppermint = data.peppermint;
			dialog = new PeppermintDialog(this, peppermint, data.serverBaseURL, data.subPath,
					data.param, data.isViewInvisible, data.peppermintCallback, new PeppermintDialogCallback() {
				
				@Override
				public void dismiss() {
                    PeppermintLog.i("PeppermintChatbotActivity activity dialogCallback dismiss");
					// Dismissing the dialog, however it is triggered, ends the activity through
					// finishActivity.
					finishActivity();
				}
			});
			// Registered before show() so Peppermint already holds the dialog while it is visible.
			peppermint.setDialog(dialog);

			dialog.show();
		} else {
            PeppermintLog.i("PeppermintChatbotActivity activity data is null. Close Activity.");
			finishActivity();
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        PeppermintLog.i("PeppermintChatbotActivity onDestroy");

		// A null dialog means finishActivity already ran and reset the Peppermint state.
		if (this.dialog == null) {
            PeppermintLog.i("PeppermintChatbotActivity onDestroy dialog is null.");
			return;
		}

		if (peppermint != null) {
			peppermint.setDialog(null);
            Peppermint.currentCallApiType = Peppermint.CallApiType.NONE.getValue();
        }

		// The dialog is dismissed only while it is showing, and the field is cleared only inside
		// this branch.
		Dialog currentDialog = dialog;
		if (currentDialog != null && currentDialog.isShowing()) {
            PeppermintLog.i("PeppermintChatbotActivity onDestroy dialog dismiss.");
			dialog.dismiss();
			dialog = null;
		}

	}

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PeppermintLog.i("PeppermintChatbotActivity onNewIntent");
    }

    @Override
    public void onPause() {
        super.onPause();
        PeppermintLog.i("PeppermintChatbotActivity onPause");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        PeppermintLog.i("PeppermintChatbotActivity onRestart");
    }

    @Override
    public void onResume() {
        super.onResume();
        PeppermintLog.i("PeppermintChatbotActivity onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        PeppermintLog.i("PeppermintChatbotActivity onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        PeppermintLog.i("PeppermintChatbotActivity onStop");
    }
}
