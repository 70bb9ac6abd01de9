/*
 * Parses the acquisition payload into invite links, a QR code image and two campaign arrays. The
 * constructor reads invite_link and campaigns, builds each Campaign from its own JSON text through
 * createCampaignList, and decodes the hex qrcode string with hexToByteArray.
 */
package com.daldavel.module.useracquisition;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UAData {
	public String mOriginalJson;

	public Campaign[] mEachCampaignList;
	public Campaign[] mStageCampaignList;
	
	public String mInviteCommonLink;
	public String mInviteHivemsgLink;
	public String mInviteFacebookLink;
	
	public byte[] mQrcode;

	public UAData(final String jsonString) throws JSONException {
		mOriginalJson = jsonString;
		
		JSONObject object = new JSONObject(mOriginalJson);
		JSONObject invite = object.optJSONObject("invite_link");
		mInviteCommonLink = invite.optString("common");
		mInviteHivemsgLink = invite.optString("hivemsg");
		mInviteFacebookLink = invite.optString("facebook");
		// An empty or absent qrcode leaves mQrcode null.
		mQrcode = hexToByteArray(invite.optString("qrcode"));

		JSONObject campaigns = object.optJSONObject("campaigns");
		// A missing each or stage array makes createCampaignList throw, so the whole payload is
		// rejected.
		mEachCampaignList = createCampaignList(campaigns.optJSONArray("each"));
		mStageCampaignList = createCampaignList(campaigns.optJSONArray("stage"));
	}
	
	public Campaign[] createCampaignList(final JSONArray campaignArray) throws JSONException {
		if(campaignArray == null) {
			throw new JSONException("Invalid campaign list");
		}
		
		Campaign[] campaignList = null;
		int campaignSize = campaignArray.length();
		campaignList = new Campaign[campaignSize];
		for(int i = 0; i < campaignSize; i++) {
			JSONObject object = campaignArray.getJSONObject(i);
			// Each entry is reserialized and parsed again by Campaign, which keeps its own
			// original JSON.
			campaignList[i] = new Campaign(object.toString());
		}
		return campaignList;
	}

	public Campaign[] getEachCampaignList() {
		return mEachCampaignList;
	}

	public String getInviteCommonLink() {
		return mInviteCommonLink;
	}

	public String getInviteFacebookLink() {
		return mInviteFacebookLink;
	}

	public String getInviteHivemsgLink() {
		return mInviteHivemsgLink;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public byte[] getQrcode() {
		return mQrcode;
	}

	public Campaign[] getStageCampaignList() {
		return mStageCampaignList;
	}
	
	public byte[] hexToByteArray(String string) {
		if (string == null || string.length() == 0)
			return null;

		// Odd lengths get a leading zero so the digits pair up: "abc" becomes "0abc", which gives
		// the bytes 0x0a and 0xbc.
		if (string.length() % 2 != 0) {
			string = "0" + string;
		}

		try {
			byte[] encoded = new byte[string.length() / 2];
			for (int i = 0, j = 0; i < string.length(); i++) {
				char c = string.charAt(i);
				encoded[j] = (byte) (Character.digit(c, 16) << 4);
				// Advancing i here consumes the low nibble, so each loop pass handles two
				// characters.
				c = string.charAt(++i);
				encoded[j++] += (byte) (Character.digit(c, 16));
			}
			return encoded;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public String toString() {
		return "UAData Info : " + mOriginalJson;
	}

}
