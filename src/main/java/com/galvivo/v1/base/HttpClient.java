/*
 * Sends one configured HTTP request over HttpURLConnection and reports its status, headers and
 * body as an HttpClientResponse paired with a ResultAPI. Control runs from the requestHttp
 * overloads (which may first add signing headers and encrypt the body) through mirrorUrl and
 * retryInternal to requestHttpInternal, which opens the connection with openURLConnection, follows
 * up to a few redirects, undoes the content encoding, decrypts the body according to response
 * headers and hands the result to callbackHttpListener. With a listener the work runs on a new
 * thread and the result is posted to the main looper while requestHttp returns null; without one
 * the call blocks and returns the response. The isFinished flag, reset by requestHttp, lets only
 * the first completion of a request report. Configure headers, cookies, params and timeouts before
 * calling requestHttp.
 */
package com.galvivo.v1.base;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.galvivo.v1.ConfigurationV1;
import com.galvivo.v1.ResultAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONObject;

/**
 * Each instance holds one request configuration plus the isFinished flag shared by all attempts;
 * requestHttpInternal copies the fields into locals at its start, so reassigning a field
 * mid-request affects only later attempts, while the header, cookie and param maps stay shared by
 * reference.
 */
public class HttpClient {
	public static final String TAG = "HttpClient";
	/**
	 * Looper thread that keeps the response produced on it, so retryInternal can read it after
	 * joining the thread.
	 */
	public class RetryHandlerThread extends HandlerThread {
		public HttpClientResponse response;
		public RetryHandlerThread(String name) {
			super(name);
		}
	}
	/**
	 * Invoked on the main thread by callbackHttpListener; resultApi carries the outcome and
	 * clientResponse the HTTP status, message, headers and decoded body.
	 */
	public interface HttpRequestListener {
	        void onHttpRequest(ResultAPI resultApi, HttpClientResponse clientResponse);
	}

	public static class HttpClientResponse {
		/**
		 * Builds a multi-line dump with one indented line per header key; when headerFields is
		 * null the header part prints as an empty string.
		 */
		@Override
		public String toString() {
	        String headerFields = "";
	        if (this.headerFields != null) {
	            StringBuffer headerFieldBufffer = new StringBuffer("{ \n");
	            for (String key: this.headerFields.keySet()) {
	                headerFieldBufffer.append("        " + key + " = " + this.headerFields.get(key) + "\n");
	            }
	            headerFieldBufffer.append("    }");

	            headerFields = headerFieldBufffer.toString();
	        }

			StringBuffer responseBuffer = new StringBuffer("HttpClientResponse { \n");
	        responseBuffer.append("    code = " + this.code).append("\n");
	        responseBuffer.append("    message = " + message).append("\n");
	        responseBuffer.append("    headerFields = " + headerFields).append("\n");
	        responseBuffer.append("    content = " + content).append("\n");
	        responseBuffer.append("}\n");

			return responseBuffer.toString();
		}

        public ResultAPI resultApi;
		public int code;
		public String message;
		public Map<String, List<String>> headerFields;
		public String content;

		/**
		 * Starts as an invalid-parameter error with code 0; requestHttpInternal returns this
		 * object unchanged when openURLConnection fails, after openURLConnection has copied any
		 * error result into it.
		 */
		public HttpClientResponse() {
			resultApi = new ResultAPI(-1, ResultAPI.Code.CommonHTTPResponseException, "INVALID_PARAM");
			code = 0;
		}
		/**
		 * Leaves resultApi null; the blocking path of callbackHttpListener sets it afterwards,
		 * while the listener path passes the ResultAPI separately and leaves it unset.
		 */
		public HttpClientResponse(final int code,
                                  final String message,
                                  final Map<String, List<String>> headerFields,
                                  final String content) {

			this.code = code;
			this.message = message;
			this.headerFields = headerFields;
			this.content = content;
		}
	}

	/**
	 * NONE is a sentinel: an Accept or Content-Type value equal to "none", in any case, makes
	 * openURLConnection omit that header; GZIP is matched against Content-Encoding rather than
	 * sent as a MIME type.
	 */
	public enum HttpContentType {
		TEXT_HTML		("text/html"),
		TEXT_PLAIN		("text/plain"),
		URL_ENCODING	("application/x-www-form-urlencoded"),
		JSON			("application/json"),
		GZIP			("gzip"),
		ALL				("*/*"),
		NONE("none");

		private String value;
		HttpContentType(String value) {
			this.value = value;
		}
		public String getValue() {
			return value;
		}
	}

	/**
	 * GET sends httpParams as a query string and writes no body; every other method writes the
	 * request body and ignores httpParams.
	 */
	public enum HttpMethodType {
		GET("GET"),
		POST("POST"),
		PUT("PUT"),
		DELETE("DELETE");

		private String value;

		HttpMethodType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	private Boolean isKeepalive = false;
	private Boolean isHttpRedirect = false;
	private String url;
	private String acceptHeader;
	private String contentTypeHeader;
	private HttpMethodType httpMethodType = HttpMethodType.POST;
	/**
	 * Both timeouts are in seconds; openURLConnection multiplies them by 1000 for the connection's
	 * millisecond setters.
	 */
	private int httpConnectTimeout = ConfigurationV1.getHttpConnectTimeout();
	private int httpReadTimeout = ConfigurationV1.getHttpReadTimeout();
	/**
	 * Each name maps to a list, and every value in it is sent as a separate request property.
	 */
	private Map<String, List<String>> httpHeaders = new HashMap<String, List<String>>();
	private Map<String, String> httpCookies = new HashMap<String, String>();
	/**
	 * Only used to build the query string of GET requests.
	 */
	private Map<String, String> httpParams = new HashMap<String, String>();
	private byte[] httpBodySource;
	private Boolean isLogging = true;
	/**
	 * When true, retryInternal races a delayed second attempt against the first.
	 */
	private Boolean isRetry = true;
	/**
	 * Set by the first callbackHttpListener call of a request; later calls return null without
	 * reporting until requestHttp clears it again.
	 */
	private Boolean isFinished = false;

	public HttpClient() {
		super();
		// Both headers default to text/html; set them to "none" to leave them out of the request.
		acceptHeader = contentTypeHeader = HttpContentType.TEXT_HTML.getValue();
	}

	public HttpClient(String url) {
		this();
		this.url = url;
	}

	public HttpClient(String url, HttpMethodType httpMethodType) {
		this();
		this.url = url;
		this.httpMethodType = httpMethodType;
	}

	public void addCookie(String name, String value) {
		httpCookies.put(name, value);
	}

	/**
	 * Appends rather than replaces, so adding the same name twice sends two values for it.
	 */
	public void addHeader(String name, String value) {
		List<String> list = httpHeaders.get(name);
		
		if(null == list) list = new ArrayList<String>();
		list.add(value);
		httpHeaders.put(name, list);
	}

	public void addParam(String name, String value) {
		httpParams.put(name, value);
	}

	/**
	 * Synchronized and once-only per request: the first caller claims isFinished and later callers
	 * get null. With a listener, the status line and headers are read inside a runnable posted to
	 * the main looper and this method returns null; without one they are read here and returned
	 * with mirrorResultApi attached. A null connection yields an empty response with code 0, and a
	 * failure while reading the status becomes a -5 CommonHTTPResponseException result.
	 */
	private synchronized HttpClientResponse callbackHttpListener(ResultAPI mirrorResultApi, final int requestId, final String url, final HttpURLConnection httpURLConnection, final String response, final HttpRequestListener httpRequestListener) {
		if (isFinished) {
			return null;
		}
		isFinished = true;
		if (httpRequestListener != null) {
			Handler handler = new Handler(Looper.getMainLooper());
			final ResultAPI resultApi = mirrorResultApi;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (httpURLConnection == null) {
						httpRequestListener.onHttpRequest(resultApi, new HttpClientResponse(0, null, null, null));
					} else {
						try {
							int code = httpURLConnection.getResponseCode();
							String message = httpURLConnection.getResponseMessage();
							Map<String, List<String>> headerFields = httpURLConnection.getHeaderFields();

							httpRequestListener.onHttpRequest(resultApi, new HttpClientResponse(code, message, headerFields, response));
						} catch (Exception e) {
							httpRequestListener.onHttpRequest(new ResultAPI(-5, ResultAPI.Code.CommonHTTPResponseException, "response message parsing error\n" + e.getMessage()), new HttpClientResponse(0, null, null, null));
						}
					}
				}
			});
		} else {
			if (httpURLConnection == null) {
				HttpClientResponse httpClientResponse = new HttpClientResponse(0, null, null, null);
				httpClientResponse.resultApi = mirrorResultApi;
				return httpClientResponse;
			} else {
				try {
					int code = httpURLConnection.getResponseCode();
					String message = httpURLConnection.getResponseMessage();
					Map<String, List<String>> headerFields = httpURLConnection.getHeaderFields();

					HttpClientResponse httpClientResponse = new HttpClientResponse(code, message, headerFields, response);
					httpClientResponse.resultApi = mirrorResultApi;
                    return httpClientResponse;
				} catch (Exception e) {
					HttpClientResponse httpClientResponse = new HttpClientResponse(0, null, null, null);
					httpClientResponse.resultApi = new ResultAPI(-5, ResultAPI.Code.CommonHTTPResponseException, "response message parsing error\n" + e.getMessage());
					return httpClientResponse;
				}
			}
		}
		// Reached only on the listener path, after the runnable has been posted.
		return null;
	}

	private HttpClientResponse mirrorUrl(final byte[] httpBody, final HttpRequestListener httpRequestListener) {
		// no mirror URL is configured, so requests always go to the primary URL
		String url = null;
		if (TextUtils.isEmpty(url)) {
			return retryInternal(httpBody, httpRequestListener);
		}
		HttpClientResponse response = retryInternal(httpBody, null);

		if (response == null || ResultAPI.isCommonError(response.resultApi.code)) {
			this.url = url;
			this.isFinished = false;

			Log.e("HIVE", "\n[HttpClient] Mirror Url: " + url);

			if (ConfigurationV1.getUseLog()) {
				Android.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ConfigurationV1.getContext(), "[HttpClient] Mirror Url: " + HttpClient.this.url, Toast.LENGTH_LONG).show();
					}
				});
			}

			return retryInternal(httpBody, httpRequestListener);
        } else {
			if (httpRequestListener != null) {
				Android.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						httpRequestListener.onHttpRequest(response.resultApi, response);
					}
				});
			}
        	return response;
		}
	}

	/**
	 * Builds a configured but unconnected connection. Headers are applied in order: Connection,
	 * custom headers, Cookie, Accept, Content-Type, then the fixed agent header; the set calls
	 * replace same-named custom headers, whereas the custom ones are only added. Timeouts of 10
	 * seconds become 10000 ms. On any exception it reports a CommonHTTPConnectionOpenException
	 * through callbackHttpListener, copies that result into httpClientResponse for blocking
	 * callers, disconnects and returns null.
	 */
	private HttpURLConnection openURLConnection(final int requestId, final String httpType, final URL url, final HttpMethodType httpMethodType, final int httpConnectTimeout, final int httpReadTimeout, final Boolean isKeepalive, final Map<String, List<String>> httpHeaders, final Map<String, String> httpCookies, final String acceptHeader, final String contentTypeHeader, final HttpClientResponse httpClientResponse, HttpRequestListener listener) {
		HttpURLConnection httpURLConnection = null;
		try {
			httpURLConnection = (HttpURLConnection)url.openConnection();
			if (httpURLConnection instanceof HttpsURLConnection) {
				HttpsURLConnection httpsURLConnection = (HttpsURLConnection) httpURLConnection;
				// Delegates each hostname check to the default HTTPS verifier.
				httpsURLConnection.setHostnameVerifier(new HostnameVerifier() {
					@Override
					public boolean verify(String hostname, SSLSession session) {
						return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
					}
				});
			}
			httpURLConnection.setRequestMethod(httpMethodType.getValue());
			httpURLConnection.setConnectTimeout(httpConnectTimeout * 1000);
			httpURLConnection.setReadTimeout(httpReadTimeout * 1000);
			httpURLConnection.setUseCaches(false);
			if (isKeepalive) {
				httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
			} else {
				httpURLConnection.setRequestProperty("Connection", "close");
			}
			for (String key : httpHeaders.keySet()) {
				List<String> values = httpHeaders.get(key);
				for (String value : values) {
					httpURLConnection.addRequestProperty(key, value);
				}
			}
			String strCookieHeaderField;
			// Cookies are joined as "name=value; " in map iteration order, so {a=1, b=2} yields
			// "a=1; b=2; " with the trailing separator kept; a null value is sent as "a=", and no
			// Cookie header is set when the map is empty.
			List<String> strCookieHeaderFields = new ArrayList<String>();
			for (String key : httpCookies.keySet()) {
				String value = httpCookies.get(key);
				if(value==null) value = new String();
				strCookieHeaderField = key + "=" + value;
				strCookieHeaderFields.add(strCookieHeaderField);
			}
			StringBuilder builderCookieValue = new StringBuilder();
			for (String cookie : strCookieHeaderFields) {
				builderCookieValue.append(cookie.concat("; "));
			}
			String strCookieHeaderFieldValue = builderCookieValue.toString();
			if (strCookieHeaderFieldValue != null && strCookieHeaderFieldValue.length() > 0) {
				httpURLConnection.setRequestProperty("Cookie", strCookieHeaderFieldValue);
			}
			if (!HttpContentType.NONE.getValue().equalsIgnoreCase(acceptHeader)) {
				httpURLConnection.setRequestProperty("Accept", acceptHeader);
			}
			if (!HttpContentType.NONE.getValue().equalsIgnoreCase(contentTypeHeader)) {
				httpURLConnection.setRequestProperty("Content-Type", contentTypeHeader);
			}
			httpURLConnection.setRequestProperty("Hive-Agent", "HIVE_SDK_v1.0.0");
		} catch (Exception e) {
			HttpClientResponse callbackHttpClientResponse = callbackHttpListener(new ResultAPI(-5, ResultAPI.Code.CommonHTTPConnectionOpenException, e.getMessage()), requestId, httpType, httpURLConnection, null, listener);
			// With a listener the callback returns null, so httpClientResponse keeps its default
			// invalid-parameter state.
			if (httpClientResponse != null && callbackHttpClientResponse != null) {
				httpClientResponse.resultApi = callbackHttpClientResponse.resultApi;
				httpClientResponse.code = callbackHttpClientResponse.code;
				httpClientResponse.message = callbackHttpClientResponse.message;
				httpClientResponse.headerFields = callbackHttpClientResponse.headerFields;
				httpClientResponse.content = callbackHttpClientResponse.content;
			}
			if (httpURLConnection != null) {
				try {
					httpURLConnection.disconnect();
				} catch (Exception e2) {}
			}
			return null;
		}
		return httpURLConnection;
	}

	/**
	 * Returns "" for a null or empty map. Entries with null values fail the instanceof test and
	 * are skipped before the separator logic, so no stray "&" appears. Keys and values are
	 * form-encoded with the platform default charset, so {q="a b", n="1"} gives "q=a+b&n=1" in map
	 * iteration order.
	 */
	public static String buildHttpUrlParam(Map<String, String> params) {
		if (params == null || params.size() == 0) {
			return "";
		}

		StringBuilder paramBuilder = new StringBuilder();
		boolean isFirstParameter = true;
		String paramValue;
		String paramString;
		for(String key : params.keySet()) {
			if(!(params.get(key) instanceof String)) continue;
			if (isFirstParameter) {
			    isFirstParameter = false;
			} else {
				paramBuilder.append("&");
			}
			paramValue = params.get(key);
			paramString = URLEncoder.encode(key) + "=" + URLEncoder.encode(paramValue);
			paramBuilder.append(paramString);
		}
		return paramBuilder.toString();
	}

	public String getAcceptHeader() {
		return acceptHeader;
	}

	public String getContentTypeHeader() {
		return contentTypeHeader;
	}

	public int getHttpConnectTimeout() {
		return httpConnectTimeout;
	}

	public int getHttpReadTimeout() {
		return httpReadTimeout;
	}

	public Boolean getIsHttpRedirect() {
		return isHttpRedirect;
	}

	public Boolean getIsKeepalive() {
		return isKeepalive;
	}

	public Boolean isLogging() {
		return isLogging;
	}

	public void removeCookie(String key) {
		httpCookies.remove(key);
	}

	public void removeHeader(String key) {
		httpHeaders.remove(key);
	}

	public void removeParam(String key) {
		httpParams.remove(key);
	}

	/**
	 * The body is encoded with the platform default charset; a null body throws
	 * NullPointerException here.
	 */
	public HttpClientResponse requestHttp(String httpBody, HttpRequestListener httpRequestListener) {
		httpBodySource = httpBody.getBytes();
		return requestHttp(httpBodySource, httpRequestListener);
	}

	/**
	 * Performs one full attempt on the calling thread and always finishes through
	 * callbackHttpListener, except when openURLConnection fails, in which case its pre-filled
	 * response is returned directly.
	 */
	private HttpClientResponse requestHttpInternal(final byte[] httpBody, final HttpRequestListener httpRequestListener) {
		String url = this.url;
		final int httpConnectTimeout = this.httpConnectTimeout;
		final int httpReadTimeout = this.httpReadTimeout;
		final Boolean isKeepalive = this.isKeepalive;
		final Boolean isHttpRedirect = this.isHttpRedirect;
		final Map<String, List<String>> httpHeaders = this.httpHeaders;
		Map<String, String> httpCookies = this.httpCookies;
		final Map<String, String> httpParams = this.httpParams;
		final String acceptHeader = this.acceptHeader;
		final String contentTypeHeader = this.contentTypeHeader;

        if (this.httpBodySource == null) {
            this.httpBodySource = httpBody;
        }

		int requestId = this.hashCode();
		HttpURLConnection httpURLConnection = null;
		URL urlInstance;
		String httpType = url;
		long startTime = System.nanoTime();
		int redirectionCount = 0;
		Boolean isContinuedRedirection = false;
		Map<String, String> httpRedirectedCookies = null;

		// Each pass makes one request. When redirects are enabled, a 301 or 302 that the
		// connection hands back sends the next pass to its Location header, with GET params
		// appended again. The loop stops after three requests, so if the third is still 301 or
		// 302, that response is read as the result.
		do {
			try {
				if (httpMethodType == HttpMethodType.GET) {
					if (httpParams.size() > 0) {
						httpType = url + "?" + buildHttpUrlParam(httpParams);
						urlInstance = new URL(httpType);
					} else {
						urlInstance = new URL(url);
					}
				} else {
					urlInstance = new URL(url);
				}

				HttpClientResponse httpClientResponse = new HttpClientResponse();
				httpURLConnection = openURLConnection(requestId, httpType, urlInstance, httpMethodType, httpConnectTimeout, httpReadTimeout, isKeepalive, httpHeaders, httpCookies, acceptHeader, contentTypeHeader, httpClientResponse, httpRequestListener);

				if (httpURLConnection == null) {
					return httpClientResponse;
				}
				// After a redirect, the Cookie header carries only the Set-Cookie value of the
				// redirect response, since httpCookies was replaced by an empty map.
				if (httpRedirectedCookies != null && httpRedirectedCookies.size() > 0) {
					String cookieValue = httpRedirectedCookies.get("Set-Cookie");
					if(cookieValue!=null) {
						httpURLConnection.setRequestProperty("Cookie", cookieValue);
					}
				}
				httpURLConnection.setInstanceFollowRedirects(isHttpRedirect);
				if (httpMethodType == HttpMethodType.GET) {
					httpURLConnection.setDoInput(true);
					httpURLConnection.setDoOutput(false);
					httpURLConnection.connect();
				} else {
					httpURLConnection.setDoInput(true);
					httpURLConnection.setDoOutput(true);
					// Non-GET requests stream exactly httpBody.length bytes; a null body throws
					// here and is reported as a CommonHTTPConnectionException.
					httpURLConnection.setFixedLengthStreamingMode(httpBody.length);
					httpURLConnection.connect();

					OutputStream os = httpURLConnection.getOutputStream();
					os.write(httpBody);

					os.flush();
					os.close();
				}

				isContinuedRedirection = false;
				// Blocks until the response status arrives, for both the redirect check and later
				// reads.
				int code = httpURLConnection.getResponseCode();
				if (isHttpRedirect && (code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP)) {
					isContinuedRedirection = true;
					redirectionCount++;
					url = httpURLConnection.getHeaderField("Location");
					httpRedirectedCookies = new HashMap<String, String>();
					httpRedirectedCookies.put("Set-Cookie", httpURLConnection.getHeaderField("Set-Cookie"));
					// the redirected request only carries the cookie set by the redirect response
					httpCookies = new HashMap<String, String>();
				}
			} catch (Exception e) {
				HttpClientResponse callbackHttpClientResponse = callbackHttpListener(new ResultAPI(-5, ResultAPI.Code.CommonHTTPConnectionException, e.getMessage()), requestId, url, httpURLConnection, null, httpRequestListener);
				if (httpURLConnection != null) {
					try {
						httpURLConnection.disconnect();
					} catch (Exception e2) {}
				}
				return callbackHttpClientResponse;
			}
		} while (isContinuedRedirection && redirectionCount < 3);

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		InputStream inputStream = null;

		try {
			String strResponseResult = null;
			// Without a content encoding, a 200 response is read from the input stream and any
			// other status from the error stream; gzip and deflate bodies always use the input
			// stream, which throws for error statuses, and that throw becomes a
			// CommonHTTPResponseException.
			String contentEncoding = httpURLConnection.getContentEncoding();
			if (contentEncoding == null || "identity".equalsIgnoreCase(contentEncoding)) {
				if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					inputStream = httpURLConnection.getInputStream();
				} else {
					inputStream = httpURLConnection.getErrorStream();
				}
			} else if (HttpContentType.GZIP.getValue().equalsIgnoreCase(contentEncoding)) {
				inputStream = new GZIPInputStream(httpURLConnection.getInputStream());
			} else if ("deflate".equalsIgnoreCase(contentEncoding)) {
				// An Inflater with nowrap false expects zlib-wrapped deflate data.
				inputStream = new InflaterInputStream(httpURLConnection.getInputStream(), new Inflater(false));
			} else {
				// Any other encoding is reported as a -2 CommonHTTPContentEncodingNotSupported
				// result without reading the body.
				HttpClientResponse callbackHttpClientResponse = callbackHttpListener(new ResultAPI(-2, ResultAPI.Code.CommonHTTPContentEncodingNotSupported, "not supported content-encoding (" + contentEncoding + ")"), requestId, url, httpURLConnection, null, httpRequestListener);
				if (httpURLConnection != null) {
					try {
						httpURLConnection.disconnect();
					} catch (Exception e2) {}
				}
				return callbackHttpClientResponse;
			}

			int numRead = 0;
			byte[] buff = new byte[8096];
			// Copies the body until read returns 0 or -1, then decodes it with the platform
			// default charset.
			while ((numRead = inputStream.read(buff)) > 0) {
				byteArrayOutputStream.write(buff, 0, numRead);
			}
			strResponseResult = byteArrayOutputStream.toString();

			// Picks the decryption that matches the headers requestHttp adds for each hash type:
			// REQ-TIMESTAMP selects MD5, TIMESTAMP together with SIGNATURE selects SHA256, and
			// otherwise a Timestamp header selects SHA1. A response with none of these is passed
			// through as plain text.
			String reqTimeStamp = httpURLConnection.getHeaderField("REQ-TIMESTAMP");
			String reqAuthKey = httpURLConnection.getHeaderField("REQ-AUTHKEY");
			String timeStamp = httpURLConnection.getHeaderField("TIMESTAMP");
			String signature = httpURLConnection.getHeaderField("SIGNATURE");
			String hash = null;
			if(reqTimeStamp != null) {
				strResponseResult = Crypto.decryptAES(Crypto.CryptoHashType.MD5, reqTimeStamp, strResponseResult);
				if(reqAuthKey != null) hash = Crypto.createHash(Crypto.CryptoHashType.MD5, strResponseResult.getBytes());
			} else if(!TextUtils.isEmpty(timeStamp) && !TextUtils.isEmpty(signature)){
				strResponseResult = Crypto.decryptAES(Crypto.CryptoHashType.SHA256, timeStamp, strResponseResult);
				hash = Crypto.createHash(Crypto.CryptoHashType.SHA256, strResponseResult.getBytes());
				// Only the SHA256 branch checks integrity: the hash of the decrypted text must
				// equal SIGNATURE, otherwise a CommonHTTPDecryptionFailed result is returned, and
				// the finally block still closes the streams.
				if(!TextUtils.equals(signature, hash)) return callbackHttpListener(new ResultAPI(-5, ResultAPI.Code.CommonHTTPDecryptionFailed, "decrypt failed."), requestId, url, httpURLConnection, null, httpRequestListener);
			} else {
				timeStamp = httpURLConnection.getHeaderField("Timestamp");
				if (timeStamp != null) {
					strResponseResult = Crypto.decryptAES(Crypto.CryptoHashType.SHA1, timeStamp, strResponseResult);
					if (reqAuthKey != null) hash = Crypto.createHash(Crypto.CryptoHashType.SHA1, strResponseResult.getBytes());
				}
			}

			long endTime = System.nanoTime();
			// Nanoseconds to milliseconds, e.g. 250000000 ns becomes 250 ms; the span covers every
			// redirect pass, the body read and the decryption.
			long elapsedTime = (endTime - startTime) / 1000000;
			ResultAPI mirrorResultApi = new ResultAPI();
			mirrorResultApi.latencyMs = elapsedTime;

			return callbackHttpListener(mirrorResultApi, requestId, url, httpURLConnection, strResponseResult, httpRequestListener);
		} catch (Exception e) {
			HttpClientResponse callbackHttpClientResponse = callbackHttpListener(new ResultAPI(-5, ResultAPI.Code.CommonHTTPResponseException, e.getMessage()), requestId, url, httpURLConnection, null, httpRequestListener);
			return callbackHttpClientResponse;
		} finally {
			try {
				byteArrayOutputStream.close();
			} catch (Exception e) {}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {}
			}
			if (httpURLConnection != null) {
				try {
					httpURLConnection.disconnect();
				} catch (Exception e) {}
			}
		}
	}

	public HttpClientResponse requestHttp(String httpBody, Crypto.CryptoHashType cryptoHashType, HttpRequestListener httpRequestListener) {
		httpBodySource = httpBody.getBytes();
		return requestHttp(httpBodySource, cryptoHashType, httpRequestListener);
	}

	/**
	 * Signs and encrypts the body, then sends it. The timestamp is whole seconds, e.g.
	 * 1234567890123 ms becomes "1234567890", and it also serves as the encryption input. MD5 adds
	 * REQ-AUTHKEY and REQ-TIMESTAMP, SHA256 adds TIMESTAMP, SIGNATURE and ISCRYPT=1, and any other
	 * type adds Hash and Timestamp; each hash covers the plain body. Because addHeader appends,
	 * calling this twice on one instance sends two values for each of these headers.
	 */
	public HttpClientResponse requestHttp(byte[] httpBody, Crypto.CryptoHashType cryptoHashType, HttpRequestListener httpRequestListener) {
		this.httpBodySource = httpBody;

		String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		if (cryptoHashType == Crypto.CryptoHashType.MD5) {
			String hash = Crypto.createHash(cryptoHashType, httpBody);
			addHeader("REQ-AUTHKEY", hash);
			addHeader("REQ-TIMESTAMP", timeStamp);
		} else if (cryptoHashType == Crypto.CryptoHashType.SHA256){
			String signature = Crypto.createHash(cryptoHashType, httpBody);
			addHeader("TIMESTAMP", timeStamp);
			addHeader("SIGNATURE", signature);
			addHeader("ISCRYPT", "1");
		} else {
			String hash = Crypto.createHash(cryptoHashType, httpBody);
			addHeader("Hash", hash);
			addHeader("Timestamp", timeStamp);
		}

		byte[] encryptedHttpBody = Crypto.encryptAES(cryptoHashType, timeStamp, httpBody, 4);
		return requestHttp(encryptedHttpBody, httpRequestListener);
	}

	/**
	 * The JSON text is encoded with the platform default charset.
	 */
	public HttpClientResponse requestHttp(JSONObject httpBodyJson, HttpRequestListener httpRequestListener) {
		httpBodySource = httpBodyJson.toString().getBytes();
		return requestHttp(httpBodySource, httpRequestListener);
	}

	public HttpClientResponse requestHttp(JSONObject httpBodyJson, Crypto.CryptoHashType cryptoHashType, HttpRequestListener httpRequestListener) {
		httpBodySource = httpBodyJson.toString().getBytes();
		return requestHttp(httpBodySource, cryptoHashType, httpRequestListener);
	}

	/**
	 * Clears isFinished so this request can report. Without a listener the whole request runs on
	 * the calling thread and the response is returned, which Android rejects with
	 * NetworkOnMainThreadException when called on the main thread. With a listener a new thread
	 * does the work, the call returns null at once, and the result arrives through the listener on
	 * the main thread.
	 */
	public HttpClientResponse requestHttp(final byte[] httpBody, final HttpRequestListener httpRequestListener) {
		isFinished = false;
		if (httpRequestListener == null) {
			return mirrorUrl(httpBody, httpRequestListener);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					mirrorUrl(httpBody, httpRequestListener);
				}
			}).start();
		}
		return null;
	}

	/**
	 * Runs a single attempt when retries are off, and otherwise races two attempts that share
	 * isFinished.
	 */
	private HttpClientResponse retryInternal(final byte[] httpBody, final HttpRequestListener httpRequestListener) {
		if (!isRetry) {
			return requestHttpInternal(httpBody, httpRequestListener);
		} else {
			// two attempts race; the second starts five seconds later and the first to finish stops both threads
			final RetryHandlerThread rht0 = new RetryHandlerThread("httpRetryThreadA");
			final RetryHandlerThread rht1 = new RetryHandlerThread("httpRetryThreadB");
			rht0.start();
			rht1.start();

			// getLooper blocks until the thread's looper is ready, so the posts that follow cannot
			// be lost.
			Handler handler0 = new Handler(rht0.getLooper());
			handler0.post(new Runnable() {
				@Override
				public void run() {
					// Quitting rht1 discards its pending delayed post, so if this attempt ends
					// within five seconds, the second attempt never starts.
					rht0.response = requestHttpInternal(httpBody, httpRequestListener);
					rht1.quit();
					rht0.quit();
				}
			});
			Handler handler1 = new Handler(rht1.getLooper());
			handler1.postDelayed(new Runnable() {
				@Override
				public void run() {
					rht1.response = requestHttpInternal(httpBody, httpRequestListener);
					rht0.quit();
					rht1.quit();
				}
			}, 1000 * 5);
			// Quitting does not interrupt a running attempt, so once the second attempt has
			// started, this call returns only after both attempts end.
			try {
				rht0.join();
				rht1.join();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The attempt that reports second gets null from callbackHttpListener, so this
			// normally yields the reporting attempt's response, with rht0 preferred when both are
			// set; with a listener both are null.
			return rht0.response != null ? rht0.response : rht1.response;
		}
	}

	public void setAcceptHeader(String acceptHeader) {
		this.acceptHeader = acceptHeader;
	}

	public void setContentTypeHeader(String contentTypeHeader) {
		this.contentTypeHeader = contentTypeHeader;
	}

	/**
	 * Value is in seconds; 0 passes through as a 0 ms timeout.
	 */
	public void setHttpConnectTimeout(int timeoutSecond) {
		httpConnectTimeout = timeoutSecond;
	}

	public void setHttpReadTimeout(int timeoutSecond) {
		httpReadTimeout = timeoutSecond;
	}

	/**
	 * Also enables the manual 301/302 loop in requestHttpInternal.
	 */
	public void setIsHttpRedirect(Boolean isHttpRedirect) {
		this.isHttpRedirect = isHttpRedirect;
	}

	public void setIsKeepalive(Boolean isKeepalive) {
		this.isKeepalive = isKeepalive;
	}

	public void setIsLogging(Boolean isLogging) {
		this.isLogging = isLogging;
	}

	public void setRetry(Boolean isRetry) {
		this.isRetry = isRetry;
	}
}
