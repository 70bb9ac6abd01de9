package com.galvivo.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import com.android.installreferrer.api.InstallReferrerClient;
import com.galvivo.base.HiveInitProvider;
import com.galvivo.base.Property;
import com.galvivo.standalone.HiveLifecycle;
import com.prilerex.hiveprotocol.UrlManager;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsReferrerSenderTest {
	private static final String PATH = "activeuser/referrer";
	private PlatformServer server;

	@Before
	public void setUp() throws Exception {
		Robolectric.setupContentProvider(HiveInitProvider.class, "com.rentevo.monster.global.HiveInitProvider");
		server = new PlatformServer();
		System.setProperty(UrlManager.SERVER_URL, server.url());
		// The device has Play services and the store, which recorded the install.
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
	}

	@After
	public void tearDown() {
		InstallReferrerClient.setInstallReferrer(null);
		System.clearProperty(UrlManager.SERVER_URL);
		server.stop();
	}

	@Test
	public void storesReferrerIsReadAtSetUpAndSent() throws Exception {
		InstallReferrerClient.setInstallReferrer("utm_source=news&utm_campaign=spring");
		HiveLifecycle.INSTANCE.onSetupFinished();

		until(() -> server.received(PATH).size() == 1 && "true".equals(Property.Companion.getINSTANCE().getValue("auth.is_sent_referrer")));
		JSONObject sent = server.received(PATH).get(0);
		assertEquals("utm_source=news&utm_campaign=spring", sent.getString("referrer"));
		assertEquals("utm_source=news&utm_campaign=spring", AnalyticsReferrerSender.INSTANCE.getReferrer());
	}

	@Test
	public void refusedReferrerIsSentAgainAtTheNextSetUp() throws Exception {
		server.route(PATH, PlatformServer.Codec.ACTIVE_USER, body -> new JSONObject().put("errno", -2).put("error", "busy"));
		InstallReferrerClient.setInstallReferrer("utm_source=friend");
		HiveLifecycle.INSTANCE.onSetupFinished();
		until(() -> server.received(PATH).size() == 1);
		assertEquals("false", Property.Companion.getINSTANCE().getValue("auth.is_sent_referrer"));

		server.route(PATH, PlatformServer.Codec.ACTIVE_USER, body -> new JSONObject().put("errno", 0));
		HiveLifecycle.INSTANCE.onSetupFinished();
		until(() -> server.received(PATH).size() == 2 && "true".equals(Property.Companion.getINSTANCE().getValue("auth.is_sent_referrer")));
		assertEquals("utm_source=friend", server.received(PATH).get(1).getString("referrer"));
	}

	private static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) Thread.sleep(50);
		assertTrue(done.getAsBoolean());
	}
}
