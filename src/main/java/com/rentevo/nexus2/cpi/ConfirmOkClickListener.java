package com.rentevo.nexus2.cpi;

import android.content.DialogInterface;
import android.webkit.JsResult;

class ConfirmOkClickListener implements DialogInterface.OnClickListener {

	private final JsResult  result;
	final GiftChromeClient owner;

	ConfirmOkClickListener(GiftChromeClient owner, JsResult result) {
		this.owner = owner;
		this.result = result;
	}   
	
    public void onClick(DialogInterface dialog, int which) {
    	result.confirm();
    }
}
