package com.rentevo.circle.util;

import com.rentevo.circle.settings.CircleSettings;
import com.rentevo.circle.update.BytesEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form posts to Circle's servers. With bIsNetEncrypt set in circleConfig.conf, each value goes
 * through BytesEncoder first.
 */
public class ParamEncoder {

	public static String encode(String value) {
		if (value == null) {
			return "";
		}
		return CircleSettings.isNetEncrypt() ? BytesEncoder.encode(value.getBytes()) : value;
	}

	/**
	 * Returns the trimmed body of a 200 answer; any other status is an IOException.
	 */
	public static String post(String url, Map<String, String> params, String tag) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			body.append(body.length() > 0 ? "&" : "").append(e.getKey()).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		CircleUtils.log(tag, "POST " + url);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(body.toString().getBytes("UTF-8"));
			os.close();
			if (conn.getResponseCode() != 200) {
				throw new IOException("Post failed with error code " + conn.getResponseCode());
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = is.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			is.close();
			return out.toString("UTF-8").trim();
		} finally {
			conn.disconnect();
		}
	}
}
