package com.galvivo.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.galvivo.base.HiveInitProvider;
import com.prilerex.hiveprotocol.UrlManager;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsImplTest {
	private static final String PATH = "analytics/log";
	private PlatformServer server;

	@Before
	public void setUp() throws Exception {
		Robolectric.setupContentProvider(HiveInitProvider.class, "com.rentevo.monster.global.HiveInitProvider");
		// Only the test's own calls send.
		AnalyticsImpl.INSTANCE.setAnalyticsSendCycleSeconds(3600);
		server = new PlatformServer();
		System.setProperty(UrlManager.SERVER_URL, server.url());
		while (AnalyticsLogTransfer.INSTANCE.send()) { }
		// Logs that earlier tests left were sent above; the test's own go to a server of their own.
		server.stop();
		server = new PlatformServer();
		System.setProperty(UrlManager.SERVER_URL, server.url());
	}

	@After
	public void tearDown() {
		System.clearProperty(UrlManager.SERVER_URL);
		server.stop();
	}

	@Test
	public void funnelStepReachesTheLogServerOnce() throws Exception {
		AnalyticsImpl.INSTANCE.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.PERMISSION_POPUP);
		AnalyticsImpl.INSTANCE.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.PERMISSION_POPUP);

		assertTrue(AnalyticsLogTransfer.INSTANCE.send());
		assertFalse(AnalyticsLogTransfer.INSTANCE.send());

		List<JSONObject> received = server.received(PATH);
		assertEquals(1, received.size());
		JSONObject log = received.get(0).getJSONArray("logBody").getJSONObject(0);
		assertEquals("hive_user_entry_log", log.getString("category"));
		assertEquals(410, log.getInt("sectionId"));
	}

	@Test
	public void logsOfARefusedSendWaitForTheNext() throws Exception {
		server.route(PATH, PlatformServer.Codec.GZIP, body -> new JSONObject().put("success", false));
		AnalyticsImpl.INSTANCE.sendLoginServerSelectLog();

		assertFalse(AnalyticsLogTransfer.INSTANCE.send());

		server.route(PATH, PlatformServer.Codec.GZIP, body -> new JSONObject().put("success", true));
		assertTrue(AnalyticsLogTransfer.INSTANCE.send());
		JSONObject log = server.received(PATH).get(1).getJSONArray("logBody").getJSONObject(0);
		assertEquals("hive_login_server_select_log", log.getString("category"));
	}

	@Test
	public void fullQueueRefusesMoreLogs() throws Exception {
		AnalyticsImpl.INSTANCE.setAnalyticsQueueLimit(1);
		try {
			assertTrue(AnalyticsLogTransfer.INSTANCE.sendAnalyticsLog(new JSONObject().put("category", "a")));
			assertFalse(AnalyticsLogTransfer.INSTANCE.sendAnalyticsLog(new JSONObject().put("category", "b")));
		} finally {
			AnalyticsImpl.INSTANCE.setAnalyticsQueueLimit(1000);
		}
	}
}
