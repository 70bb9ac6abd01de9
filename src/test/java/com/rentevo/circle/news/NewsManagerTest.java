package com.rentevo.circle.news;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The skip rules by which the server holds the banners back for a new player. */
@RunWith(RobolectricTestRunner.class)
public class NewsManagerTest {
	NewsManager news = NewsManager.getInstance();

	@Before
	public void init() {
		news.init(RuntimeEnvironment.getApplication(), "key", "1.0", "1", "2|320.0|470.0");
	}

	@Test
	public void theSkipCountHoldsTheBannersBackForThatManyStartsAndTheFirstCountGivenStays() {
		assertEquals(NewsManager.STATUS_SKIP, news.decideSkipStatus(2, 0));
		// a later count from the server doesn't replace the stored one
		assertEquals(NewsManager.STATUS_SKIP, news.decideSkipStatus(5, 0));
		assertEquals(NewsManager.STATUS_DONE, news.decideSkipStatus(5, 0));
		assertEquals(NewsManager.STATUS_DONE, news.decideSkipStatus(0, 0));
	}

	@Test
	public void theSkipHoursHoldTheBannersBackUntilThatLongAfterTheFirstStart() {
		news.saveLongPref("firstExcuteTime", System.currentTimeMillis() - 23 * 3600 * 1000L);
		assertEquals(NewsManager.STATUS_SKIP, news.decideSkipStatus(0, 24));
		news.saveLongPref("firstExcuteTime", System.currentTimeMillis() - 25 * 3600 * 1000L);
		assertEquals(NewsManager.STATUS_DONE, news.decideSkipStatus(0, 24));
	}
}
