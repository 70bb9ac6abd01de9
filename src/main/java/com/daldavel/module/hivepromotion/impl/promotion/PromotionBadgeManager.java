/*
 * Keeps the time, in epoch seconds, at which each promotion content type was last requested, in
 * the persistent Property store. Every reader and writer first loads the store from
 * Configuration's context if it is not loaded yet, so callers need no setup step. One pair of
 * methods keys entries by the target's promotion key. The other pair keys them by the target's
 * string form, then a dot, then a badge type string. Each write saves the store at once and then
 * logs the elapsed time for the NEWS and NOTICE targets.
 */
package com.daldavel.module.hivepromotion.impl.promotion;

import com.daldavel.module.hivepromotion.Promotion;
import com.daldavel.module.hivepromotion.base.Logger;
import com.galvivo.v1.Configuration;
import com.galvivo.v1.base.Property;

public class PromotionBadgeManager {
	
	/**
	 * Badge kinds, each carrying a lowercase string; getValue returns that string, for example
	 * "new" for NEW.
	 */
	public enum BadgeType {
		NEW("new"), 
		HOT("hot");
		
		private String value;
		BadgeType(String v) { value = v; }
		public String getValue() { return this.value; }
	}
	
	/**
	 * Reads the stamp stored under the target's promotion key; a missing entry, or text that is
	 * not a whole number, gives 0, so a target that was never requested reads as time zero.
	 */
	public static long getTimeContentsRequested(Promotion.PromotionBadgeTarget promotionType) {
		
		if (!Property.getInstance().isLoaded()) {
			Property.getInstance().loadProperties(Configuration.getContext());
		}
		
		long result = 0;
		try {
			String timeContentsRequested = Property.getInstance().getValue(promotionType.getPromotionKey());
			if(timeContentsRequested != null)
				result = Long.valueOf(timeContentsRequested);
        } catch (NumberFormatException e) {
        	e.printStackTrace();
        }
		
		return result;
	}
	
	public static void memorizeContentsRequest(Promotion.PromotionBadgeTarget promotionType)
	{
		// Stored in seconds, not milliseconds, to match what the getters parse; for example 12,345
		// ms is stored as "12".
		long time = System.currentTimeMillis()/1000;
		
		if (!Property.getInstance().isLoaded()) {
			Property.getInstance().loadProperties(Configuration.getContext());
		}
		
		Property.getInstance().setValue(promotionType.getPromotionKey(), String.valueOf(time));
		Logger.i(Promotion.TAG, "[BadgeManager::memorize..()] key : " + promotionType.getPromotionKey() + ", value : " + String.valueOf(time));
		// Persists right after the change, so the stamp survives a restart even if nothing else
		// writes the store.
		Property.getInstance().writeProperties(Configuration.getContext());
		
		printTimeCoutentsRequested();
	}
	
	/**
	 * Logs only the stamps kept under the one-argument keys, so entries written by the
	 * two-argument form do not appear here.
	 */
	private static void printTimeCoutentsRequested()
	{
		long now = System.currentTimeMillis()/1000;
		Logger.i(Promotion.TAG, "[BadgeManager::printTimeContentsRequested()] : ");
		Logger.i(Promotion.TAG, ":: Let's check the time contents has requested. \n:: Now : " + now);
		
		long timeContentsRequestedNews = getTimeContentsRequested(Promotion.PromotionBadgeTarget.NEWS);
		long timeContentsRequestedNotice = getTimeContentsRequested(Promotion.PromotionBadgeTarget.NOTICE);
		// A target with no stamp reads as 0, so its elapsed value equals now itself.
		long elapsedTimeNews = now - timeContentsRequestedNews;
		long elapsedTimeNotice = now - timeContentsRequestedNotice;
		
		Logger.i(Promotion.TAG, 
				":: [timeContentsRequestedNews] was called at " + 
				timeContentsRequestedNews + 
				" and is " + 
				elapsedTimeNews / 3600 + 
				" h " +
				elapsedTimeNews / 60 +
				" m " +
				elapsedTimeNews +
				" s before.")
		;
		
		Logger.i(Promotion.TAG, 
				":: [timeContentsRequestedNotice] was called at " + 
				timeContentsRequestedNotice +
				" and is " +
				elapsedTimeNotice / 3600 + 
				" h " +
				elapsedTimeNotice / 60 +
				" m " +
				elapsedTimeNotice +
				" s before."
				)
		;
	}
	
	/**
	 * Same lookup as the one-argument form, but keyed as target + "." + badgeTypeStr; with a badge
	 * string of "hot" the key ends in ".hot", so each pair of target and badge gets its own stamp.
	 */
	public static long getTimeContentsRequested(Promotion.PromotionBadgeTarget promotionType, String badgeTypeStr) {
		
		if (!Property.getInstance().isLoaded()) {
			Property.getInstance().loadProperties(Configuration.getContext());
		}
		
		long result = 0;
		try {
			String timeContentsRequested = Property.getInstance().getValue(promotionType+"."+badgeTypeStr);
			
			if(timeContentsRequested != null) {
				result = Long.valueOf(timeContentsRequested);
			}
        } catch (NumberFormatException e) {
        	e.printStackTrace();
        }
		
		return result;
	}
	
	public static void memorizeContentsRequest(Promotion.PromotionBadgeTarget promotionType, String badgeTypeStr)
	{
		long time = System.currentTimeMillis()/1000;
		
		if (!Property.getInstance().isLoaded()) {
			Property.getInstance().loadProperties(Configuration.getContext());
		}
		
		// Writes under the same composite key that the two-argument getter reads; the two must
		// build it the same way, or reads return 0.
		Property.getInstance().setValue(promotionType+"."+badgeTypeStr, String.valueOf(time));
		Logger.i(Promotion.TAG, "[BadgeManager::memorize..()] key : " + promotionType+"."+badgeTypeStr + ", value : " + String.valueOf(time));
		Property.getInstance().writeProperties(Configuration.getContext());
		
		printTimeCoutentsRequested();
	}
}
