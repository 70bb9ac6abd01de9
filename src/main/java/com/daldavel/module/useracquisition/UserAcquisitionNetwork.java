/*
 * Sends a JSON object as an HTTP POST to one of two gateway servers on a fresh background thread
 * and hands the outcome to a listener on the main thread. post picks the URL, checks the
 * parameters, and then runs a loop guarded by a NetworkTimeChecker. Each successful round trip
 * updates the timeout, which is saved under the "ua_rq" property and read back by later calls.
 * setServerState swaps the two static base URLs that later post calls read.
 */
package com.daldavel.module.useracquisition;

import android.os.Handler;
import android.os.Looper;

import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.manager.NetworkTimeChecker;
import com.daldavel.module.manager.NetworkTimeoutProperties;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONObject;

public class UserAcquisitionNetwork {
	private static final Logger logger = LoggerGroup
			.createLogger("UserAcquisition");
	/**
	 * Starts at the constant's value and is replaced by setServerState; it is read when a worker
	 * thread builds its URL, not when post is called.
	 */
	private static String GATEWAY_TARGET_SERVER = Constants.Network.Gateway.GATEWAY_TARGET_SERVER;
	private static String GATEWAY_PROMOTION_SERVER = Constants.Network.Gateway.GATEWAY_PROMOTION_SERVER;

	/**
	 * Callback code 0 carries the response body as json; -1001 (bad URL or null params) and -1008
	 * (network failure or non-200 status) pass null json with the log text in the result.
	 */
	public interface OnRequestNetworkTaskListener {
		public void onRequestNetworkTaskListener(UAResult result, String json);
	}

	/**
	 * Returns at once; all work, including URL building, happens on the new thread, and every
	 * listener call is posted through a main-looper Handler so it runs on the UI thread.
	 */
	public static void post(
			final Constants.Network.Gateway.REQUEST_NETWORK_API REQUEST_NETWORK_API,
			final JSONObject params,
			final OnRequestNetworkTaskListener listener) {
		logger.i("[UserAcqusisionNetwork] post - REQUEST_NETWORK_API: "
				+ REQUEST_NETWORK_API);
		final Handler handler = new Handler(Looper.getMainLooper());
		final Thread task = new Thread(new Runnable() {
			@Override
			public void run() {
				// The hash of the Runnable only tags this request's log lines so concurrent posts
				// can be told apart.
				final int taskID = this.hashCode();

				URL url;
				try {
					// Companion requests go to the promotion server with the fixed init subpath
					// and ignore the enum's value; every other API appends getValue() to the
					// target server.
					if (REQUEST_NETWORK_API == Constants.Network.Gateway.REQUEST_NETWORK_API.REQUEST_COMPANION) {
						logger.i("set acquisition companion url");
						url = new URL(GATEWAY_PROMOTION_SERVER
								+ Constants.Network.Gateway.SUBPATH_API_INIT);
					} else {
						logger.i("set acquisition user url");
						url = new URL(GATEWAY_TARGET_SERVER
								+ REQUEST_NETWORK_API.getValue());
					}
				} catch (final MalformedURLException e) {
					final String log = "[UserAcqusisionNetwork] [" + taskID
							+ "] IllegalArgumentException - invalid url: "
							+ REQUEST_NETWORK_API;
					logger.w(log);
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onRequestNetworkTaskListener(new UAResult(
									-1001, log), null);
						}
					});
					return;
				}

				if (params == null) {
					final String log = "[UserAcqusisionNetwork] [" + taskID
							+ "] IllegalArgumentException - invalid params: "
							+ params;
					logger.w(log);
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onRequestNetworkTaskListener(new UAResult(
									-1001, log), null);
						}
					});
					return;
				}

				final String jsonString = params.toString();
				logger.v("[UserAcqusisionNetwork] [" + taskID
						+ "] Posting '" + jsonString + "' to " + url);
				// Encodes with the platform default charset; the length of this array is the fixed
				// streaming length set below, so the body written must be exactly these bytes.
				final byte[] bytes = jsonString.getBytes();

				final ByteArrayOutputStream ostream = new ByteArrayOutputStream();

				HttpURLConnection conn = null;
				InputStream istream = null;

				// The saved timeout is reloaded on every post, so a value stored by an earlier
				// request takes effect here; with no stored value the checker's minimum wait is
				// used.
				NetworkTimeoutProperties.loadProperties();

				int timeout = (NetworkTimeoutProperties
						.getProperty("ua_rq") == null) ? (int) NetworkTimeChecker.MIN_TIME_TO_WAIT
						: Integer
								.parseInt(NetworkTimeoutProperties
										.getProperty("ua_rq"));

				final NetworkTimeChecker check = new NetworkTimeChecker(
						3, timeout);

				// Only a socket timeout leads to another attempt
				while (check.shouldRetry()) {
					long beforeTime = System.currentTimeMillis();

					try {

						conn = (HttpURLConnection) url.openConnection();
						// For HTTPS the session must still be valid and the platform's default
						// hostname verifier must also accept the host; either failing rejects the
						// handshake.
						if (conn instanceof HttpsURLConnection) {
							((HttpsURLConnection) conn)
									.setHostnameVerifier(new HostnameVerifier() {
										@Override
										public boolean verify(String hostname,
												SSLSession session) {
											logger.d("[UserAcqusisionNetwork] hostname: "
													+ hostname);
											logger.d("[UserAcqusisionNetwork] session: "
													+ session.isValid());
											return session.isValid()
													&& HttpsURLConnection
															.getDefaultHostnameVerifier()
															.verify(hostname,
																	session);
										}
									});
						}

						conn.setDoInput(true);
						conn.setDoOutput(true);
						conn.setUseCaches(false);
						conn.setFixedLengthStreamingMode(bytes.length);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("Content-Type", "text/html");
						conn.setRequestProperty("Accept", "text/html");

						// Both the connect and read timeouts follow the checker.
						long timeToWait = (int) check.getTimeToWait();
						logger.d("UserAcqusisionNetwork processNetworkTask timeout time : "
								+ timeToWait);
						int mProxyTimeout = (int) timeToWait;
						conn.setConnectTimeout(mProxyTimeout);
						conn.setReadTimeout(mProxyTimeout);
						OutputStream out = conn.getOutputStream();
						out.write(bytes);
						out.close();

						// getResponseCode is where the request is actually sent and the reply
						// awaited, so the elapsed time measured next covers the whole exchange.
						int responseCode = conn.getResponseCode();
						String responseMsg = conn.getResponseMessage();
						logger.i("[UserAcqusisionNetwork] [" + taskID
								+ "] Post Response Message : " + responseMsg);

						// Example: a round trip started at 10000 ms and answered at 11250 ms gives
						// 1250, which is fed to the checker and whatever wait it then reports is
						// saved.
						int currentTime = (int) (System.currentTimeMillis() - beforeTime);

						check.setTimeToWait(currentTime);

						NetworkTimeoutProperties
								.setProperty(
										"ua_rq",
										String.valueOf(check.getTimeToWait()));
						// The timing is saved and retrying stopped before the status is checked,
						// so non-200 replies also update the stored timeout and are never retried.
						NetworkTimeoutProperties.storeProperties();
						check.stopRetry();

						if (responseCode != 200) {
							final String log = "[UserAcqusisionNetwork] ["
									+ taskID
									+ "] IOException - Post failed with error code "
									+ responseCode + ", msg: " + responseMsg;
							logger.w(log);
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onRequestNetworkTaskListener(
											new UAResult(-1008, log),
											null);
								}
							});
							return;
						}

						istream = conn.getInputStream();
						final byte[] buffer = new byte[8096];
						int size;
						// Reads until read returns -1 at end of stream; the 8096-byte buffer only
						// bounds each chunk, not the body size.
						while ((size = istream.read(buffer)) > 0) {
							ostream.write(buffer, 0, size);
						}

						final String jsonString2;
						// Decodes the collected bytes with the platform default charset, matching
						// how the request body was encoded.
						jsonString2 = ostream.toString();
						final String log = "[UserAcqusisionNetwork] ["
								+ taskID + "] Post Response data : "
								+ jsonString2;
						logger.i(log);
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onRequestNetworkTaskListener(
										new UAResult(0, log), jsonString2);
							}
						});
						return;
					} catch (SocketTimeoutException e) {
						final String log = "[UserAcqusisionNetwork] "
								+ "["
								+ taskID
								+ "] Post failed with exception: "
								+ e.toString();
						logger.w(log);
						// If the checker allows another try, control falls back to the loop
						// condition; if errorOccured throws, that is treated as the end of
						// retries.
						try {
							check.errorOccured();
						} catch (Exception e1) {
							logger.d("UserAcqusisionNetwork processNetworkTask Exception e1 "
									+ e1.toString());
							int currentTime = (int) (System
									.currentTimeMillis() - beforeTime);
							// On giving up, the time spent on the failed attempt is recorded and
							// saved like a success, so the next post starts from this longer wait.
							check.setTimeToWait(currentTime);
							NetworkTimeoutProperties
									.setProperty(
											"ua_rq",
											String.valueOf(check
													.getTimeToWait()));
							NetworkTimeoutProperties.storeProperties();
							check.stopRetry();
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onRequestNetworkTaskListener(
											new UAResult(-1008, log),
											null);
								}
							});
							return;
						}
					} catch (Exception e) {
						final String log = "[UserAcqusisionNetwork] "
								+ "["
								+ taskID
								+ "] Post failed with exception: "
								+ e.toString();
						logger.w(log);
						// Any failure other than a socket timeout, including SSL and malformed
						// response errors, ends the loop at once with -1008.
						check.stopRetry();
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onRequestNetworkTaskListener(
										new UAResult(-1008, log),
										null);
							}
						});
						return;
					} finally {
						// Runs after every attempt, so a retry always opens a new connection;
						// closing the ByteArrayOutputStream has no effect, so later attempts can
						// still write to it.
						if (istream != null) {
							try {
								istream.close();
							} catch (IOException ignore) {
							}
						}

						try {
							ostream.close();
						} catch (IOException ignore) {
						}

						if (conn != null) {
							try {
								conn.disconnect();
							} catch (Exception ignore) {
							}
						}
					}
				}
			}
		});
		task.start();
	}

	/**
	 * Only the staging and sandbox states are matched; any other state selects the live servers,
	 * and both base URLs always change together.
	 */
	public static void setServerState(ModuleManager.SERVER_STATE serverState) {
		logger.i("[UserAcqusisionNetwork] setServerState : " + serverState);
		switch (serverState) {
		case STAGING_SERVER:
			GATEWAY_TARGET_SERVER = Constants.Network.Gateway.GATEWAY_STAGING_SERVER;
			GATEWAY_PROMOTION_SERVER = Constants.Network.Gateway.GATEWAY_STAGING_SERVER_PROMOTION;
			break;
		case SANDBOX_SERVER:
			GATEWAY_TARGET_SERVER = Constants.Network.Gateway.GATEWAY_SANDBOX_SERVER;
			GATEWAY_PROMOTION_SERVER = Constants.Network.Gateway.GATEWAY_SANDBOX_SERVER_PROMOTION;
			break;
		default:
			GATEWAY_TARGET_SERVER = Constants.Network.Gateway.GATEWAY_LIVE_SERVER;
			GATEWAY_PROMOTION_SERVER = Constants.Network.Gateway.GATEWAY_LIVE_SERVER_PROMOTION;
			break;
		}
	}
}
