package com.prilerex.hiveprotocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import com.prilerex.hivecore.Configuration;
import com.prilerex.hivecore.HiveCoreInitProvider;
import com.prilerex.hivecore.HiveKeys;
import com.prilerex.hivecore.Network;
import com.prilerex.hivecore.Request;
import com.prilerex.hivecore.Response;
import com.prilerex.hivecore.Result;
import com.prilerex.hiveprotocol.provision.MetadataInitInteraction;
import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProtocolTest {
	private static final String PATH = "provision/metadata_init_interaction";
	private PlatformServer server;

	@Before
	public void setUp() throws Exception {
		HiveCoreInitProvider.Companion.setInitContext(RuntimeEnvironment.getApplication());
		server = new PlatformServer();
		System.setProperty(UrlManager.SERVER_URL, server.url());
		Configuration.INSTANCE.setMirrorUrl(null);
	}

	@After
	public void tearDown() {
		System.clearProperty(UrlManager.SERVER_URL);
		server.stop();
	}

	private Protocol<MetadataInitInteraction> metadata() {
		return new Protocol<>(MetadataInitInteraction::new).setParam(HiveKeys.KEY_appid, "com.example.game");
	}

	@Test
	public void roundTripSendsTheEncryptedBodyAndReadsTheSignedReply() throws Exception {
		MetadataInitInteraction call = metadata().request();

		assertEquals("com.example.game", server.received(PATH).get(0).getString("appid"));
		assertTrue(call.getResponse().isSuccess());
		assertEquals(5, call.getResponse().getDataJSONObject().getInt("device_mgt_count"));
		assertEquals("KR", Configuration.INSTANCE.getHiveCountry());
	}

	@Test
	public void serverErrorIsAFailedResponse() {
		MetadataInitInteraction call = metadata().setParam(HiveKeys.KEY_appid, "").request();

		assertFalse(call.getResponse().isSuccess());
		assertEquals(1, call.getResponse().getResultCode());
	}

	@Test
	public void errorStatusIsReadAsAFailedResponse() {
		Request request = new Request();
		request.setUrl(server.url() + "/no/such/path");
		request.setMethod(Request.MethodType.GET);
		Response response = Network.INSTANCE.sync(request);

		assertEquals(404, response.getHttpStatusCode());
		assertEquals(Result.Code.Failed, response.getResult().getCode());
		assertEquals(0, response.getContent().length);
	}

	@Test
	public void failedFirstAttemptIsRetriedFiveSecondsLater() throws Exception {
		AtomicInteger calls = new AtomicInteger();
		server.route(PATH, PlatformServer.Codec.SIGNED, body -> calls.incrementAndGet() == 1 ? null
				: new JSONObject().put("result_code", 0).put("data", new JSONObject()));

		// The second attempt waits for the device's clock, which only the test moves on.
		long start = SystemClock.uptimeMillis();
		Future<MetadataInitInteraction> call = Executors.newSingleThreadExecutor().submit(() -> metadata().request());
		while (!call.isDone()) {
			Thread.sleep(50);
			ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		}

		assertTrue(call.get().getResponse().isSuccess());
		assertEquals(2, calls.get());
		assertTrue(SystemClock.uptimeMillis() - start >= 5000);
	}

	@Test
	public void failingServerIsAskedAgainOnItsMirror() throws Exception {
		PlatformServer mirror = new PlatformServer();
		try {
			server.route(PATH, PlatformServer.Codec.SIGNED, body -> null);
			UrlManager.INSTANCE.setMirrorUrl(new JSONObject().put(server.address(), mirror.address()));
			Protocol<MetadataInitInteraction> protocol = metadata();
			protocol.setRetryNetwork(false);

			MetadataInitInteraction call = protocol.request();

			assertTrue(call.getResponse().isSuccess());
			assertEquals(1, server.received(PATH).size());
			assertEquals(1, mirror.received(PATH).size());
		} finally {
			mirror.stop();
		}
	}

	@Test
	public void unreachableServerFailsAsANetworkError() {
		server.stop();
		Protocol<MetadataInitInteraction> protocol = metadata();
		protocol.setRetryNetwork(false);

		MetadataInitInteraction call = protocol.request();

		assertFalse(call.getResponse().isSuccess());
		assertEquals(-1, call.getResponse().getResultCode());
		assertTrue(call.getResponse().getResult().isFailure());
	}

	@Test
	public void asynchronousRequestCallsBackWithTheAnsweredCall() throws Exception {
		MetadataInitInteraction[] answered = new MetadataInitInteraction[1];
		java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);

		metadata().request(call -> {
			answered[0] = call;
			done.countDown();
			return kotlin.Unit.INSTANCE;
		});

		assertTrue(done.await(20, java.util.concurrent.TimeUnit.SECONDS));
		assertTrue(answered[0].getResponse().isSuccess());
	}

	@Test
	public void resultCodeNamesItselfWhenNoMessageIsGiven() {
		assertEquals("Timeout", new Result(Result.Code.Timeout, " ").getMessage());
		assertFalse(new Result(Result.Code.Timeout, null).isSuccess());
	}
}
