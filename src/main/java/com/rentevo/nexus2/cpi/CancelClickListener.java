package com.rentevo.nexus2.cpi;

import android.content.DialogInterface;
import android.webkit.JsResult;

class CancelClickListener implements DialogInterface.OnClickListener {
	final GiftChromeClient owner;
	private final JsResult  result;
	CancelClickListener(GiftChromeClient owner, JsResult result) {
		this.owner = owner;
		this.result = result;
	}   
	
    public void onClick(DialogInterface dialog, int which) {
    	result.cancel();
    }
}
