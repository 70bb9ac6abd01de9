package com.prilerex.hiveprotocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import com.prilerex.hivecore.Configuration;
import com.prilerex.hivecore.HiveCoreInitProvider;
import com.prilerex.hivecore.Result;
import com.prilerex.hiveprotocol.provision.MetadataInitInteraction;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UrlManagerTest {

	@After
	public void tearDown() {
		System.clearProperty(UrlManager.SERVER_URL);
	}

	@Test
	public void urlsAreTheSettingsServerFollowedByTheCallsPath() {
		System.setProperty(UrlManager.SERVER_URL, "http://127.0.0.1:9/");

		assertEquals("http://127.0.0.1:9/provision/integration", UrlManager.Provision.INSTANCE.getIntegration());
		assertEquals("http://127.0.0.1:9/withhive/customer_ask", UrlManager.WithHive.INSTANCE.getCustomerAsk());
	}

	@Test
	public void withoutTheSettingACallFailsAtOnceAsAnInvalidUrl() {
		HiveCoreInitProvider.Companion.setInitContext(RuntimeEnvironment.getApplication());
		Protocol<MetadataInitInteraction> protocol = new Protocol<>(MetadataInitInteraction::new);
		protocol.setRetryNetwork(false);

		MetadataInitInteraction call = protocol.request();

		assertEquals(Result.Code.InvalidParameters, call.getResponse().getResult().getCode());
	}

	@Test
	public void mirrorTableMovesOnlyTheServersNamedInIt() throws Exception {
		HiveCoreInitProvider.Companion.setInitContext(RuntimeEnvironment.getApplication());
		UrlManager.INSTANCE.setMirrorUrl(new JSONObject().put("127.0.0.1:9", "127.0.0.1:10"));
		try {
			assertEquals("http://127.0.0.1:10/a/b", UrlManager.INSTANCE.getMirrorUrl("http://127.0.0.1:9/a/b"));
			assertNull(UrlManager.INSTANCE.getMirrorUrl("http://127.0.0.1:11/a/b"));
			assertNull(UrlManager.INSTANCE.getMirrorUrl("/a/b"));
		} finally {
			Configuration.INSTANCE.setMirrorUrl(null);
		}
	}
}
