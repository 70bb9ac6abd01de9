/*
 * Sends one POST request to the coupon server and returns the response body as a string, or null
 * on failure. The target URL comes from the network-type enum after its server type is set.
 * Connect and read timeouts come from a wait time saved under the key ue_rq, so the timing of each
 * successful call shapes the next call. A timeout lets NetworkTimeChecker decide whether to try
 * again, while any other error ends the attempts at once.
 */
package com.daldavel.module.userengagement;

import com.daldavel.module.manager.NetworkTimeChecker;
import com.daldavel.module.manager.NetworkTimeoutProperties;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class UserEngagementNetwork {

	private static UserEngagementNetwork instance = new UserEngagementNetwork();

	public static enum UserEngagementServerType {
		Live, Staging, Sandbox
	}

	public static UserEngagementNetwork getInstance() {
		return instance;
	}

	private UserEngagementNetwork() {

	}

	public Object processNetwork(String param, UserEngagementNetworkType uent, UserEngagementServerType servType) {

		URL targetUrl = null;

		try {
			
			// The server type is stored on the shared enum constant before its URL is read, so the
			// URL follows the servType of this call.
			uent.setServerType(servType);
			targetUrl = new URL(uent.getServerURL());
		} catch (MalformedURLException e1) {
			// A malformed URL leaves targetUrl null; the first attempt then fails in the general
			// catch and the method returns null.
			e1.printStackTrace();
		}

		NetworkTimeoutProperties.loadProperties();
		
		int nOriginTime = (int) NetworkTimeChecker.MIN_TIME_TO_WAIT;
		// Without a saved value the wait starts at NetworkTimeChecker.MIN_TIME_TO_WAIT; a saved
		// "1500" starts it at 1500.
		if (NetworkTimeoutProperties.getProperty("ue_rq") == null) {
			
		} else {
			
			nOriginTime = Integer.parseInt(NetworkTimeoutProperties.getProperty("ue_rq"));
		}
		
		NetworkTimeChecker network_checker = new NetworkTimeChecker(3, nOriginTime);
		
		String responseResult = null;
		HttpURLConnection con = null;

		/*
		 * 네트워크 에러 발생시 재시도 하며, 성공하면 응답 문자열을, 실패하면 null을 리턴한다.
		 */

		while (network_checker.shouldRetry()) { // 3회 반복한다

			long startTime = System.currentTimeMillis(); // fetch starting
															// time
			try {
				con = (HttpURLConnection) targetUrl.openConnection();
				
				if (con instanceof HttpsURLConnection) {
					HttpsURLConnection httpsConn = (HttpsURLConnection) con;
					HostnameVerifier hostnameVerifier = new HostnameVerifier() {
						
						@Override
						public boolean verify(String hostname, SSLSession session) {
							// Passes every check to the platform's default hostname verifier.
							return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
						}
					};
					httpsConn.setHostnameVerifier(hostnameVerifier);
				}
				
				con.setRequestMethod("POST");
				con.setDoInput(true);
				con.setDoOutput(true);
				// Connect and read timeouts both use the checker's current wait time.
				con.setConnectTimeout((int) network_checker.getTimeToWait());
				con.setReadTimeout((int) network_checker.getTimeToWait());
				
				OutputStream os = con.getOutputStream(); // 쓸수있는 아웃풋 스트림을 연다.
				os.write(param.getBytes());
				os.close();

				int statusCode = con.getResponseCode();
				String strStatusMsg = con.getResponseMessage();

				// For an HTTP error status, getInputStream throws, which ends the loop through the
				// general catch with a null result.
				InputStream inStr = con.getInputStream();
				// Read the response into a byte array
				ByteArrayOutputStream retval = new ByteArrayOutputStream();
				byte[] buffer = new byte[8096];
				// read returns -1 at the end of the stream, which ends the loop.
				for (int count = 0; (count = inStr.read(buffer)) > 0;)
					retval.write(buffer, 0, count);

				// Convert the response to a string or byte array
				responseResult = retval.toString();

				// store last fetched time
				network_checker.setTimeToWait((int) (System.currentTimeMillis() - startTime));
				// The wait time the checker holds after recording this round trip is saved, so the
				// next call's timeouts start from it; for example, a 1200 ms request saves
				// whatever setTimeToWait(1200) leaves in the checker.
				NetworkTimeoutProperties.setProperty("ue_rq", String.valueOf(network_checker.getTimeToWait()));
				NetworkTimeoutProperties.storeProperties();
				network_checker.stopRetry();
			} catch (java.net.SocketTimeoutException e1) {
				e1.printStackTrace();

				try {
					// When errorOccured throws, no retries remain: the elapsed time is still saved
					// and the result stays null.
					network_checker.errorOccured();
				} catch (Exception e) {
					System.out.println("UserEngagementNetwork processNetwork Exception e1 " + e.toString());
					responseResult = null;
					// store last fetched time
					network_checker.setTimeToWait((int) (System.currentTimeMillis() - startTime));
					NetworkTimeoutProperties.setProperty("ue_rq", String.valueOf(network_checker.getTimeToWait()));
					NetworkTimeoutProperties.storeProperties();
					network_checker.stopRetry();
				}
			} catch (Exception e) {
				network_checker.stopRetry();
				e.printStackTrace();

				responseResult = null;

			} finally {
				
				if (con != null) {
					// Closes the connection after each attempt, whether it succeeded or failed.
					con.disconnect();
				}
			}
		}

		return responseResult;
	}
}
