/*
 * Holds one banner parsed from server JSON together with its display counters, which persist in
 * NewsManager preferences under keys built from the banner id plus a suffix. The constructor reads
 * the server values, merges them with the stored counters and, for image banners, downloads and
 * saves the picture on the calling thread when needed. recordImpression later spends one unit of
 * the remaining display volume and counts the impression, writing both back so the next Banner
 * built for the same id starts from them.
 */
package com.rentevo.circle.news;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rentevo.circle.util.CircleUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Banner {
	/** Banner Type */
	public int bannerType;
	/** Banner Id */
	public String bannerId;
	/** Push response code */
	public String pushResponseCode;
	/** Impression Url */
	public String logUrl;
	/** Image Url */
	public String imageUrl;
	/** To Check Image is saved or not */
	public boolean imageSaved;
	/** Priority of Banner in Banner Address */
	public int priority;
	/** How many this Banner is displayed */
	public int impressionCount;
	/** Target Display Count */
	public int displayVolume;
	/** Remaining Display Count */
	public int volumeCount;
	/** when Try Later just for day */
	public long noMoreTodayTime;
	/** Full Web Banner = 1, Full Image Banner = 2 */
	public int fullBannerType;

	/**
	 * Constructor: Banner
	 * 
	 * @param bannerType
	 *            - Banner Type
	 * @param jobj
	 *            - Ad data
	 */
	public Banner(int bannerType, JSONObject jobj) {
		this.bannerType = bannerType;
		// A null object leaves every field except bannerType at its Java default.
		if (jobj != null) {
			try {
				// getString and getInt throw JSONException for a missing key; the catch below then
				// leaves the remaining fields at their defaults.
				bannerId = jobj.getString("BANNER_ID");
				pushResponseCode = jobj.getString("PUSH_RESPONSE_CD");
				logUrl = jobj.getString("LOG_URL");
				imageUrl = jobj.getString("URL");
				priority = jobj.getInt("PRIORITY");
				displayVolume = jobj.getInt("DISPLAY_VOLUME");

				// Without FULL_BANNER_TYPE the banner counts as type 1, listed on the field as
				// full web.
				if(jobj.has("FULL_BANNER_TYPE"))
				{
					fullBannerType = jobj.getInt("FULL_BANNER_TYPE");
				}
				else
				{
					fullBannerType = 1;
				}

				int targetVolume = NewsManager.getInstance().getIntPref(bannerId	+ "TargetVolume");
				volumeCount = NewsManager.getInstance().getIntPref(bannerId + "VolumeCount");
				impressionCount = NewsManager.getInstance().getIntPref(bannerId + "ImpressionCount");
				noMoreTodayTime = NewsManager.getInstance().getLongPref(bannerId + "NoMoreForToday");

				// A new target from the server refills the remaining count. Example: stored target
				// 5 with 2 left and the server now sending 8, so both TargetVolume and VolumeCount
				// become 8.
				if (targetVolume != displayVolume) {
					NewsManager.getInstance().saveIntPref(bannerId + "TargetVolume", displayVolume);
					volumeCount = displayVolume;
					NewsManager.getInstance().saveIntPref(bannerId + "VolumeCount", volumeCount);
				}

				// Image banners: download the image when it is missing or its URL changed.
				if (bannerType == 2) {
					// The pref keyed by the bare banner id holds the URL of the last image
					// downloaded for it.
					String preBannerImgUrl = NewsManager.getInstance().getStringPref(bannerId);
					if ((preBannerImgUrl == null) || (preBannerImgUrl.equals(imageUrl) == false)
							|| (NewsManager.getInstance().fileExists(bannerId) == false)) {
						CircleUtils.log("+<<<<<<<<<<<<<<<<<<<<<<<<downLoadImage>>>>>>>>>>>>>>>>>>>>>>>>>");

						// A new image also refills the remaining display volume, and the URL is
						// stored before the download so it names the image being fetched.
						volumeCount = displayVolume;
						NewsManager.getInstance().saveIntPref(bannerId+"VolumeCount", volumeCount);

						NewsManager.getInstance().saveStringPref(bannerId, imageUrl);

						downloadImage(imageUrl);
					}
				}
				// Same with above. But for Full Image Type Banner.
				else if (bannerType == 1 && fullBannerType == 2)
				{
					// Same check as the image branch above; full web banners of type 1 download
					// nothing.
					String preBannerImgUrl = NewsManager.getInstance().getStringPref(bannerId);
					if ((preBannerImgUrl == null) || (preBannerImgUrl.equals(imageUrl) == false)
							|| (NewsManager.getInstance().fileExists(bannerId) == false)) 
					{
						CircleUtils.log("+<<<<<<<<<<<<<<<<<<<<<<<<FULL downLoadImage>>>>>>>>>>>>>>>>>>>>>>>>>");

						volumeCount = displayVolume;
						NewsManager.getInstance().saveIntPref(bannerId+"VolumeCount", volumeCount);

						NewsManager.getInstance().saveStringPref(bannerId, imageUrl);

						downloadImage(imageUrl);
					}
				}
			} catch (NumberFormatException e) {
				priority = 0;
				displayVolume = 0;
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * <p>
	 * downloadImage() Function
	 * </p>
	 * 
	 * @param file_url
	 *            target
	 * @return none - Download Image
	 */
	private void downloadImage(String file_url) {
		Bitmap bannerImg = fetchBitmap(file_url);

		if (bannerImg != null) {
			// A savePngFile result of 0 counts as success; any other value removes whatever file
			// was written.
			if (NewsManager.getInstance().savePngFile(bannerImg, bannerId) == 0) {
				imageSaved = true;
			} else {
				NewsManager.getInstance().removePngFile(bannerId);
			}
		} else {
			imageSaved = false;
			NewsManager.getInstance().removePngFile(bannerId);
		}
	}

	/**
	 * <p>
	 * getNewsImage() Function
	 * </p>
	 * 
	 * @return the decoded image, or null on failure
	 */
	private Bitmap fetchBitmap(String url) {
		// Stays null when the URL is malformed, the stream cannot be opened, or BitmapFactory
		// cannot decode the data.
		Bitmap map = null;

		CircleUtils.log("+++++++++++++++++++++++++++++++++++++++++++++++++++++");
		CircleUtils.log("|\tgetNewsImage\t " + url);
		CircleUtils.log("++++++++++++++++++++++++++++++++++++++++++++++++++++++");

		try {
			URL aURL = new URL(url);
			InputStream is = aURL.openStream();
			map = BitmapFactory.decodeStream(is);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return map;
	}

	public void recordImpression() {
		// Decrement with a floor of zero. Example: 1 becomes 0, and a banner already at 0 stays at
		// 0 while its impression count still grows.
		volumeCount -= 1;
		
		if(volumeCount <= 0)
		{
			volumeCount = 0;
		}
		
		impressionCount += 1;

		SharedPreferences.Editor editor = NewsManager.getInstance().getEditor();

		editor.putInt(bannerId + "VolumeCount", volumeCount);
		editor.putInt(bannerId + "ImpressionCount", impressionCount);

		// Both counters go out in one commit, so the stored pair is written together.
		editor.commit();

		CircleUtils.log("+++++++++++++++++++++++++++++++++++++++++++++++++++++");
		CircleUtils.log("|\tbannerId\t " + bannerId);
		CircleUtils.log("|\tDecrease volumeCount\t " + volumeCount);
		CircleUtils.log("|\tIncrease impressionCount\t " + impressionCount);
		CircleUtils.log("++++++++++++++++++++++++++++++++++++++++++++++++++++++");
	}
};
