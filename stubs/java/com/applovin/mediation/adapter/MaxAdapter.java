// Stand-in for the AppLovin MAX mediation adapter API (published only as an AAR): what every adapter answers.
package com.applovin.mediation.adapter;

import android.app.Activity;

import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;

public interface MaxAdapter {
	enum InitializationStatus {
		DOES_NOT_APPLY
	}

	interface OnCompletionListener {
		void onCompletion(InitializationStatus status, String errorMessage);
	}

	void initialize(MaxAdapterInitializationParameters parameters, Activity activity, OnCompletionListener onCompletionListener);

	String getSdkVersion();

	String getAdapterVersion();

	void onDestroy();
}
