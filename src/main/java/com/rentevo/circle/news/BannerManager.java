package com.rentevo.circle.news;

import android.content.SharedPreferences;

import com.rentevo.circle.banner.NewsAddressView;
import com.rentevo.circle.banner.ViewManager;
import com.rentevo.circle.util.CircleUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Creates and manages BannerAddress instances.
 * 
 * 
 * 배너의 ADDRESS들을 통합 관리.
 */
public class BannerManager {
	/** Unique Instance */
	private static BannerManager instance;
	/**
	 * Key: Banner Address Id, Value: Banner Address Instance
	 */
	private HashMap addressMap;
	/** List of Banner Address Ids */
	public String[] addressIds;
	/** List of Banner Ids which type is used Image */
	private JSONArray imageBannerIdList;
	/** List of Saved Banner Ids which type is Image */
	private JSONArray savedImageBannerIds;

	/**
	 * <p>
	 * getInstance() Function
	 * </p>
	 * 
	 * @return instacnce of BannerManager (Singleton)
	 */
	public static BannerManager getInstance() {
		if (instance == null) {
			instance = new BannerManager();
		}
		return instance;
	}

	/**
	 * <p>
	 * getBannerAddress(String) Function
	 * </p>
	 * 
	 * @param id
	 *            - banner address id
	 * @return {@link BannerAddress} instance of the searched id
	 */
	public BannerAddress getBannerAddress(String id) {
		return addressMap != null ? (BannerAddress) addressMap.get(id) : null;
	}

	/**
	 * <p>
	 * updateBannerAddresses(JSONObject) Function
	 * </p>
	 * 
	 * @param jobj
	 *            - JSon Object of Banner addresses.
	 * @return none
	 */

	public void updateBannerAddresses(JSONObject jobj) {
		// Rebuilds every address from server JSON, records which banners use images, deletes
		// stored images no longer listed, and sends the new data to views already on screen.
		JSONArray bannerAddrIdMap;
		JSONArray bannersIdMap;
		int addressIdCnt = 0;
		int bannerIdCnt = 0;

		try {
			imageBannerIdList = new JSONArray();

			// / Saved imageBannerIds check
			String savedIds = NewsManager.getInstance().getStringPref("imageBannerIds");

			// Only ids saved by an earlier run are loaded; on the first run there is nothing to
			// compare and no cleanup happens.
			if (savedIds != null) {
				savedImageBannerIds = new JSONArray(savedIds);
				CircleUtils.log("|savedImageBannerIds \n" + savedImageBannerIds.toString(5));
			}

			// Construct banner addresses
			addressMap = new HashMap();

			// jobj is not null.
			if (jobj != null) {
				bannerAddrIdMap = jobj.getJSONArray("BANNER_ADDR_ID");

				if (bannerAddrIdMap != null) {
					addressIdCnt = bannerAddrIdMap.length();
					addressIds = new String[addressIdCnt];

					boolean used;
					for (int i = 0; i < addressIdCnt; i++) {
						addressIds[i] = bannerAddrIdMap.getString(i);

						// Each address id in BANNER_ADDR_ID must also be a key of jobj that holds
						// that address's object.
						JSONObject bannerAddress = jobj.getJSONObject(addressIds[i]);
						addressMap.put(addressIds[i], new BannerAddress(addressIds[i], bannerAddress));

						// Compared against the string "2"; if the server sends BANNER_TYPE as a
						// number, neither branch matches and no image ids are collected for that
						// address.
						if (bannerAddress.get("BANNER_TYPE").equals("2")) 
						{
							bannersIdMap = bannerAddress.getJSONArray("BANNERS");
							bannerIdCnt = bannersIdMap.length();

							// Check imageBannerIdList when BannerType == IMAGE
							for (int j = 0; j < bannerIdCnt; j++) {
								JSONObject obj = bannersIdMap.getJSONObject(j);
								imageBannerIdList.put(obj.getString("BANNER_ID"));
							}
						}
						else if (bannerAddress.get("BANNER_TYPE").equals("1"))
						{
							// check whether full image or not
							bannersIdMap = bannerAddress.getJSONArray("BANNERS");
							bannerIdCnt = bannersIdMap.length();

							for (int j = 0; j < bannerIdCnt; j++) {
								JSONObject obj = bannersIdMap.getJSONObject(j);

								int fullBannerType = 1;

								if(obj.has("FULL_BANNER_TYPE"))
								{
									fullBannerType = obj.getInt("FULL_BANNER_TYPE");
								}

								if(fullBannerType == 2)	// Full Image
								{
									imageBannerIdList.put(obj.getString("BANNER_ID"));
								}
							}
						}
					}

					// Save imageBannerIdList
					NewsManager.getInstance().saveStringPref("imageBannerIds", imageBannerIdList.toString());

					// Compare Saved imageBannerIds to imageBannerIdList, Remove
					// if not on the list
					if (savedImageBannerIds !=null) 
					{
						int savedImgBannerLen = savedImageBannerIds.length();
						int imgBannerIdLen = imageBannerIdList.length();

						String savedId;
						String currentId;
						for (int k = 0; k < savedImgBannerLen; k++) {
							savedId = (String) savedImageBannerIds.get(k);
							used = false;

							for (int l = 0; l < imgBannerIdLen; l++) {
								currentId = (String) imageBannerIdList.get(l);

								CircleUtils.log("+----------------------------------");
								CircleUtils.log("|Check BannerImage");
								CircleUtils.log("|_savedId : " + savedId);
								CircleUtils.log("|_currentId : " + currentId);
								CircleUtils.log("+----------------------------------");

								if (savedId.equals(currentId)) 
								{
									used = true;
									break;
								}
							}

							// Not used banner id, delete image file
							if (used == false) 
							{
								NewsManager.getInstance().removePngFile(savedId);
							}
						}
					}

					for (int k = 0; k < addressIdCnt; k++) {
						CircleUtils.log("+----------------------------------");
						CircleUtils
						.log("|Initialize Banner Address View with Banner Address Data ");
						CircleUtils.log("|addressIds[k] : " + addressIds[k]);
						CircleUtils.log("|bannerAddress.get(addressIds[k])  : " + addressMap.get(addressIds[k]));
						CircleUtils.log("|bannerAddressIdNames[k]  : " + addressIds[k]);
						CircleUtils.log("+----------------------------------");

						// Address ids must be numeric; a non-numeric id throws
						// NumberFormatException, which the JSONException handler does not catch.
						int addressId = Integer.parseInt(addressIds[k]);
						NewsAddressView newsAddressView = (NewsAddressView)ViewManager.getInstance().findView(addressId);

						if(newsAddressView != null)
						{
							// Sets Data to BannerAddressView
							newsAddressView.setBannerAddressData((BannerAddress) addressMap.get(addressIds[k]));
						}
					}
				}
			}
			else 
			{
				return;
			}
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * makeImpressionLogData() Function
	 * </p>
	 * : Make impression log data when Impressions have been recorded
	 * 
	 * @return none
	 */
	public void makeImpressionLogData() {
		String logged = NewsManager.getInstance().getStringPref("totalImpressions");

		if (logged == null && addressIds != null) {
			CircleUtils.log("===============================");
			CircleUtils.log("| makeImpressionLogData start");
			CircleUtils.log("===============================");

			BannerAddress bannerAddr;
			String bannerId;
			int impressionCount;

			try {
				SharedPreferences.Editor editor = NewsManager.getInstance().getEditor();				

				StringBuffer totalImpressionCount = new StringBuffer();
				
				int adsId = addressIds.length;

				for (int idx = 0; idx < adsId; idx++) 
				{
					// A listed address missing from the map throws here; the broad catch stops the
					// loop before anything is committed.
					bannerAddr = getBannerAddress(addressIds[idx]);

					int bannerCnt = bannerAddr.getBannerCount();

					for (int k = 0; k < bannerCnt; k++) {
						bannerId = bannerAddr.bannerIds[k];

						// Making string data
						impressionCount = NewsManager.getInstance().getIntPref(bannerId + "ImpressionCount");
						// Output format is "id:count|" for each banner, for example "12:3|15:0|".
						totalImpressionCount.append(bannerId).append(":" + impressionCount);
						totalImpressionCount.append("|");

						// Init
						editor.putInt(bannerId + "ImpressionCount", 0);
					}
				}

				editor.commit();

				CircleUtils.log("===============================");
				CircleUtils
				.log("| makeImpressionLogData "
						+ totalImpressionCount.toString());
				CircleUtils.log("===============================");

				NewsManager.getInstance().saveStringPref("totalImpressions", totalImpressionCount.toString());

			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		else 
		{
			CircleUtils.log("===============================");
			CircleUtils.log("| Need to send this data first : " + logged);
			CircleUtils.log("===============================");
		}
	}

	/**
	 * <p>
	 * reset() Function
	 * </p>
	 * 
	 * @return none
	 */
	public void reset() {
		// The image-id list is cleared but addressIds stays on this object; the static instance
		// itself is discarded.
		if (addressMap != null) {
			addressMap.clear();
			addressMap = null;
		}

		imageBannerIdList = null;

		instance = null;
	}
}
