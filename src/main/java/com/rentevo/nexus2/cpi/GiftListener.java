/*
 * Callback that receives either the gift response JSON or an error message.
 */
package com.rentevo.nexus2.cpi;

import org.json.JSONObject;

public interface GiftListener {
	public void onGetGift(JSONObject data);
	public void onGetGiftFailed(String error);
}
