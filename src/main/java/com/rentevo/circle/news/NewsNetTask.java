/*
 * Runs one POST per execution: the first parameter picks the connect request or the news data
 * request, and the body comes from NewsManager's builders. The reply text, or null on failure,
 * goes to NewsManager.setNewsData on the main thread after the background work ends.
 */
package com.rentevo.circle.news;

import android.os.AsyncTask;

import com.rentevo.circle.util.CircleUtils;
import com.rentevo.push.AppConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Posts news requests to the server and hands the response to NewsManager.
 */
public class NewsNetTask extends AsyncTask<String, Void, String>
{
	private final String connectUrl = AppConfig.serverUrl("https://banner.example/connect.html");
	private final String indexUrl = AppConfig.serverUrl("https://banner.example/index.html");

	protected String executeRequest(String... params) {
		String reponse = null;

		if (params[0].equals("NEWS_CONNECT")) {
			CircleUtils.log("+-------------------------------");
			CircleUtils.log("|GvNewsNet: Connect ");
			CircleUtils.log("+-------------------------------");

			reponse = postRequest(connectUrl, NewsManager.getInstance()
					.buildConnectParams());
			// A connect that got any reply clears the stored totalImpressions value.
			if (reponse != null) {
				NewsManager.getInstance().removePref(
						"totalImpressions");
			}
		} else if (params[0].equals("NEWS_DATA_REQUEST")) {
			CircleUtils.log("+-------------------------------");
			CircleUtils.log("|GvNewsNet: Request Data ");
			CircleUtils.log("+-------------------------------");
			reponse = postRequest(indexUrl, NewsManager.getInstance()
					.buildDataParams());
		}
		// Any other command sends nothing and returns null, which setNewsData handles like a
		// failed request.
		return reponse;
	}

	protected void handleResult(String result) {
		CircleUtils.log("+-------------------------------");
		CircleUtils.log("|GvNewsNet:onPostExecute result: " + result);
		CircleUtils.log("+-------------------------------");

		// Runs on the main thread, so setNewsData can start activities and new tasks from here.
		NewsManager.getInstance().setNewsData(result);
	}

	@Override
	protected String doInBackground(String... params) {
		return executeRequest(params);
	}

	@Override
	protected void onPostExecute(String result) {
		handleResult(result);
	}

	/**
	 * Sends params as the UTF-8 request body with 30-second connect and read timeouts, and returns
	 * the reply lines joined by newlines and trimmed. Any exception, including the IOException
	 * that getInputStream raises for an error status, yields null.
	 */
	public String postRequest(String strUrl, String params) {
		String result = null;

		URL url = null;
		InputStream is = null;
		HttpsURLConnection conn = null;

		try {
			url = new URL(strUrl);

			conn = (HttpsURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);

			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");

			BufferedOutputStream bos = new BufferedOutputStream(
					conn.getOutputStream());
			bos.write(params.getBytes("UTF-8"));
			bos.flush();
			bos.close();

			// The status code is only logged; success depends on whether the body can be read.
			int responseCode = conn.getResponseCode();
			CircleUtils.log("+-------------------------------");
			CircleUtils.log("|GvNewsNet:HttpsURLConnection : " + responseCode);
			CircleUtils.log("+-------------------------------");

			is = new BufferedInputStream(conn.getInputStream());
			BufferedReader br = new BufferedReader(new InputStreamReader(is),
					8 * 1024);
			String line = null;
			StringBuffer buffer = new StringBuffer();

			while ((line = br.readLine()) != null) {
				buffer.append(line + "\n");
			}
			result = buffer.toString().trim();

			br.close();
			is.close();
		} catch (Exception e) {
			CircleUtils.log("+-------------------------------");
			CircleUtils.log("|GvNewsNet:excutePost Exception\t "
					+ e.toString());
			CircleUtils.log("+-------------------------------");
			e.printStackTrace();
			result = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}
}
