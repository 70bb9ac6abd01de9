/*
 * Builds the set of banners shown at one address from that address's server JSON. The constructor
 * marks new content when LAST_UPDATE changes, then walks the BANNERS array and decides which
 * entries become Banner objects by their remaining volume, their no-more-today mark and whether
 * they are full web banners. Chosen ids go into priorityList under consecutive indexes and their
 * Banner objects into bannerMap, after which the ids are reordered by priority. getVolumeCount and
 * isNoMoreForToday read the same NewsManager preferences that Banner maintains.
 */
package com.rentevo.circle.news;

import android.text.format.DateUtils;
import android.util.SparseArray;

import com.rentevo.circle.util.CircleUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerAddress {
	/**
	 * Also serves as the prefix of this address's preference keys.
	 */
	private String addressId;
	/** Auto Rolling value */
	public int autoRolling;
	/** Redisplay rate */
	public int redisplayRate;
	/** Banner Type */
	private int bannerType;
	/** Banner Count in Banner Address */
	private int bannerCount;
	/** Banner Ids */
	public String[] bannerIds;
	/** Key: BannerId, Value: Banner Instance */
	public HashMap bannerMap;
	/** List of BannerIds, sorted in descending order */
	public SparseArray priorityList;
	/** Key: BannerId, Value: PRIORITY read from the server JSON */
	private HashMap<String, Integer> bannerPriorityMap = new HashMap<String, Integer>();

	/**
	 * Constructor: BannerAddress
	 * 
	 * @param aId
	 *            address id
	 * @param jbannerAddr
	 *            parsed jason data
	 */
	public BannerAddress(String aId, JSONObject jbannerAddr) {
		addressId = aId;
		try {
			autoRolling = jbannerAddr.getInt("AUTO_ROLLING");
			redisplayRate = jbannerAddr.getInt("REDISPLAY_RATE");
			bannerType = jbannerAddr.getInt("BANNER_TYPE");

			// A changed LAST_UPDATE sets the isNewNews flag to 1 and stores the new value; an
			// unchanged one leaves the flag as it was.
			int savedLastUpdate = NewsManager.getInstance().getIntPref(addressId + "LAST_UPDATE");
			int newLastUpdate = jbannerAddr.getInt("LAST_UPDATE");
			if (savedLastUpdate != newLastUpdate) {
				NewsManager.getInstance().saveIntPref(addressId + "isNewNews", 1);
				NewsManager.getInstance().saveIntPref(addressId + "LAST_UPDATE", newLastUpdate);
			}

			CircleUtils.log("+----------------------------------");
			CircleUtils.log("|GvBannerAddress id : " + addressId);
			CircleUtils.log("|GvBannerAddress savedLastUpdate : " + savedLastUpdate);
			CircleUtils.log("|GvBannerAddress newLastUpdate : " + newLastUpdate);
			CircleUtils.log("|GvBannerAddress bannerType : " + bannerType);
			CircleUtils.log("+----------------------------------");

			String id;
			boolean fullBannerdded = false;
			int fullBannerType;
			// A missing BANNERS array throws JSONException, which leaves bannerIds, bannerMap and
			// priorityList null.
			JSONArray bannersIdMap = jbannerAddr.getJSONArray("BANNERS");

			bannerCount = bannersIdMap.length();
			bannerIds = new String[bannerCount];
			bannerMap = new HashMap();
			priorityList = new SparseArray();

			CircleUtils.log("+----------------------------------");
			CircleUtils.log("|## Making bannerIdObjMap Start ## " + addressId);

			int savedCounter = 0;
			for (int i = 0; i < bannerCount; i++) {
				JSONObject jobj = bannersIdMap.getJSONObject(i);
				// Every priority is raised by 10 inside the JSON itself, so both bannerPriorityMap
				// and the Banner built from jobj see the raised value. Example: server PRIORITY 3
				// becomes 13.
				jobj.put("PRIORITY", jobj.getInt("PRIORITY") + 10);
				id = jobj.getString("BANNER_ID");
				bannerPriorityMap.put(id, jobj.getInt("PRIORITY"));
				// bannerIds keeps every entry from the server, including ones not chosen for
				// display.
				bannerIds[i] = id;
				fullBannerType = 1;

				// Without FULL_BANNER_TYPE, banners at an address of type 2 get 0 and all others
				// get 1, the full web type.
				if (jobj.has("FULL_BANNER_TYPE")) {
					fullBannerType = jobj.getInt("FULL_BANNER_TYPE");
				} else {
					if (bannerType == 2) {
						fullBannerType = 0; // Image Ad
					}
				}

				// Until a full web banner is accepted, other banners with volume left are
				// collected in order.
				if (fullBannerdded == false) {
					if (fullBannerType == 1) { // If banner type is full web,
						// Initialize all banner infos
						CircleUtils.log("| !!! It's BANNER_TYPE_FULL_WEB"
								+ ", Clear All Previous bannerIdObjMap !!"
								+ addressId);

						// If there is valid banner, add it
						if (getVolumeCount(jobj) > 0
								&& isNoMoreForToday(jobj) != true) {
							// The first full web banner with volume left and no mark for today
							// discards everything collected so far and takes index 0. Example:
							// banners at 0 and 1, then an eligible full web banner, leaves only
							// that banner at 0.
							priorityList.clear();
							bannerMap.clear();
							priorityList.put(0, id);
							bannerMap.put((String) priorityList.get(0),
									new Banner(bannerType, jobj));
							savedCounter = 1;
							fullBannerdded = true;

							CircleUtils.log("| !!! Full Web Banner added !! id = "
									+ id);
						}
					} else {
						// If there is valid banner, add it
						if (getVolumeCount(jobj) > 0) {
							CircleUtils.log("| !!! Added bannerIdObjMap id = "
									+ id);

							priorityList.put(savedCounter, id);
							bannerMap.put((String) priorityList.get(savedCounter), new Banner(bannerType, jobj));
							savedCounter++;
						}
					}
				} else if (fullBannerType == 1) { // After Full Web banner
					// were added, it can be
					// added now.
					priorityList.put(savedCounter, id);
					// Once a full web banner is in, later full web banners are appended without
					// checking volume or the no-more-today mark, and other types are skipped.
					bannerMap.put((String) priorityList.get(savedCounter), new Banner(bannerType, jobj));
					savedCounter++;

					CircleUtils
					.log("| !!! Full Web Banner added !! id = " + id);
				}
			}
			CircleUtils.log("|## Making bannerIdObjMap End ## " + addressId);
			CircleUtils.log("+----------------------------------");

			// / sorting bannerIdList
			sortBannerIdByPriority();

		} catch (NumberFormatException e) {
			autoRolling = 0;
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getBannerCount() {
		return bannerCount;
	}

	/**
	 * Gives the display volume still available for a banner without building a Banner.
	 */
	public int getVolumeCount(JSONObject jobj) {
		int count = 0;
		String bannerId = "";
		try {
			bannerId = jobj.getString("BANNER_ID");
			int displayVolume = jobj.getInt("DISPLAY_VOLUME");

			int targetVolume = NewsManager.getInstance().getIntPref(bannerId + "TargetVolume");
			count = NewsManager.getInstance().getIntPref(bannerId + "VolumeCount");

			// A stored target of 0, or one differing from DISPLAY_VOLUME, means the server value
			// applies. Example: stored target 5 with 2 left and DISPLAY_VOLUME 5 gives 2;
			// DISPLAY_VOLUME 8 gives 8.
			if (targetVolume == 0 || targetVolume != displayVolume) {
				count = displayVolume;
			}

		} catch (JSONException e) {
			// Returns 0 when BANNER_ID or DISPLAY_VOLUME is missing, so the caller does not choose
			// the banner.
			return count;
		}

		CircleUtils.log("| checkVolumeCount" + bannerId + ": count=" + count);

		return count;
	}

	/**
	 * Bubble sort of the stored ids in descending order of their PRIORITY values.
	 */
	public void sortBannerIdByPriority() {
		int iMax = priorityList.size() - 1;

		if (iMax > 1) {
			for (int max = 0; max < iMax; max++) {
				for (int index = 0; index < iMax - max; index++) {
					// Higher priorities move toward index 0; equal priorities keep their order
					// because only a strict less-than swaps.
					if (bannerPriorityMap.get((String) priorityList.get(index)) < bannerPriorityMap.get((String) priorityList.get(index + 1))) {
						String temp = (String) priorityList.get(index);
						priorityList.put(index, (String) priorityList.get(index + 1));
						priorityList.put(index + 1, temp);
					}
				}
			}

			CircleUtils.log("+----------------------------------");
			CircleUtils.log("sortBannerIdByPriority");

			for (int idx = 0; idx < bannerCount; idx++) {
				CircleUtils.log("priorityList[idx]: " + (String) priorityList.get(idx));
			}
			CircleUtils.log("+----------------------------------");
		}
	}

	/**
	 * Throws when BANNER_ID is missing; in the constructor that ends parsing through its catch.
	 */
	public boolean isNoMoreForToday(JSONObject jobj) throws JSONException
	{
		String bannerId = jobj.getString("BANNER_ID");
		long saveTime = NewsManager.getInstance().getLongPref(bannerId+"NoMoreForToday");
		
		CircleUtils.log("+-isNomoreForToday ---------------------");
		CircleUtils.log("| bannerId = " + bannerId);
		CircleUtils.log("| saveTime = " + saveTime);
		CircleUtils.log("| DateUtils.isToday(saveTime) = " + DateUtils.isToday(saveTime));
		CircleUtils.log("+--------------------------------------");
		
		// A saved time of 0 means no mark; a mark from an earlier day is reset to 0 so it no
		// longer hides the banner.
		if(saveTime !=0)
		{
			if(DateUtils.isToday(saveTime))
			{
				return true;
			}
			else
			{
				// If not today, remove
				NewsManager.getInstance().saveLongPref(bannerId+"NoMoreForToday", 0L);
				return false;
			}
		}
		else
		{
			return false;
		}
	}

};
