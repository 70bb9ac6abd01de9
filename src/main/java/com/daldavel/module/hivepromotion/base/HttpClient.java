package com.daldavel.module.hivepromotion.base;

import android.os.Handler;
import android.os.Looper;

import com.daldavel.module.hivepromotion.ResultAPI;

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
 * HTTP Interface Class<br>
 * HTTP Client supporting multiple HTTP methods requests
 */
public class HttpClient {
    public static final String TAG = HttpClient.class.getSimpleName();

    // HTTP method
    public enum HttpMethodType {
        GET("GET"),
        POST("POST"),
        PUT("PUT"),
        DELETE("DELETE");

        private String value;

        HttpMethodType(String value) { this.value = value; }

        public String getValue() {
            return this.value;
        }
    };

    // HTTP Content Type
    public enum HttpContentType {
        TEXT_HTML("text/html"),
        TEXT_PLAIN("text/plain"),
        URL_ENCODING("application/x-www-form-urlencoded"),
        JSON("application/json"),
        GZIP("gzip"),
        ALL("*/*"),
        NONE("none");

        private String value;

        HttpContentType(String value) { this.value = value; }

        public String getValue() {
            return this.value;
        }
    };

    // HTTP response from web server.
    public static class HttpClientResponse {
        // Network response information handling function is stored in the result.
        public ResultAPI resultApi;

        /**
         * Storing the response code from the server.
         */
        public int code;

        /**
         * Store the response message from the server.
         */
        public String message;

        /**
         * Storing the response header fields from the server.
         */
        public Map<String, List<String>> headerFields;

        /**
         * Storing the response content from the server.
         */
        public String content;

        public HttpClientResponse(){
            // This preset error result stays only until the failure path of openURLConnection
            // overwrites it. A successful open returns a connection, and this object is then
            // discarded.
            resultApi = new ResultAPI(-1, ResultAPI.Code.CommonHTTPResponseException, "INVALID_PARAM");
            code = 0;
        }

        /**
         * Create a HttpClientResponse object
         * @param code          Server response code.
         * @param message       Server response message.
         * @param headerFields  Server to respond to the header field.
         * @param content       Server response body.
         */
        public HttpClientResponse(int code, String message, Map<String, List<String>> headerFields, String content) {
            // This constructor leaves resultApi null; callers assign it after construction.
            this.code = code;
            this.message = message;
            this.headerFields = headerFields;
            this.content = content;
        }

        @Override
        public String toString() {
            StringBuffer headerFieldsBuf;

            if (headerFields != null) {
                final String SIGN = "        ";
                headerFieldsBuf = new StringBuffer("{ \n");

                for (String key : headerFields.keySet()) {
                    headerFieldsBuf.append(SIGN + key + " = " + headerFields.get(key) + "\n");
                }
                headerFieldsBuf.append("    }");
            } else {
                headerFieldsBuf = new StringBuffer("");
            }

            StringBuffer buf = new StringBuffer("HttpClientResponse { \n");

            buf.append("    code = " + code).append("\n");
            buf.append("    message = " + message).append("\n");
            buf.append("    headerFields = " + headerFieldsBuf.toString()).append("\n");
            buf.append("    content = " + content).append("\n}\n");

            return buf.toString();
        }
    }

    // HttpClient Instance Variable
    /**
     * Server address to connect to HTTP (URL).
     */
    private String url;

    /**
     * HTTP method for request.
     */
    private HttpMethodType httpMethodType = HttpMethodType.POST;

    /**
     * HTTP binary data requested to the server.
     */
    private byte[] httpBodySource;

    /**
     * HTTP connection timeout value (connect() timeout).
     */
    private int httpConnectTimeout = 5;

    /**
     * Waiting for a response from the server, the timeout value.
     */
    private int httpReadTimeout = 5;

    /**
     * Is whether to maintain HTTP Keep-Alive.
     */
    private Boolean isKeepalive = false;

    /**
     * Whether to include data in the logging function.
     */
    private Boolean isLogging;

    /**
     * 3xx When the response code (redirection) whether or not automatically redirected.
     */
    private Boolean isHttpRedirect = false;

    /**
     * HTTP header (request header).
     */
    private Map<String, List<String>> httpHeaders = new HashMap<String, List<String>>();

    /**
     * HTTP cookie (request cookie).
     */
    private Map<String, String> httpCookies = new HashMap<String, String>();

    /**
     * HTTP parameters (GET Argument) (only used when GET method).
     */
    private Map<String, String> httpParams = new HashMap<String, String>();

    private String acceptHeader;

    private String contentTypeHeader;

    /**
     * HttpClient initialized with the default value.
     */
    public HttpClient() {
        // Defaults are an Accept and Content-Type of text/html, method POST, 5-second timeouts, no
        // keep-alive, no redirect following, and logging on.
        this.acceptHeader = HttpContentType.TEXT_HTML.getValue();
        this.contentTypeHeader = HttpContentType.TEXT_HTML.getValue();
        this.isLogging = true;
    }

    /**
     * HTTP client calls to make the address to the constructor.
     * @param url       Connect to the server HTTP address.
     */
    public HttpClient(String url) {
        this.acceptHeader = HttpContentType.TEXT_HTML.getValue();
        this.contentTypeHeader = HttpContentType.TEXT_HTML.getValue();
        this.isLogging = true;
        this.url = url;
    }

    /**
     *
     * @param url       Connect to the server HTTP address.
     * @param method    Using HTTP methods.
     */
    public HttpClient(String url, HttpMethodType method) {
        this.acceptHeader = HttpContentType.TEXT_HTML.getValue();
        this.contentTypeHeader = HttpContentType.TEXT_HTML.getValue();
        this.isLogging = true;
        this.url = url;
        this.httpMethodType = method;
    }

    /**
     * HTTP request parameter information is converted.
     * @param param     Parameter table to convert.
     * @return          The value is converted to a string.
     */
    public static String buildHttpUrlParam(Map<String, String> param) {
        // Null or empty input gives an empty string. The caller then never appends a bare "?"
        // because it checks size first.
        if (param == null || param.size() == 0) return "";

        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (String key : param.keySet()) {
            // Entries with null values fail instanceof and are skipped. The order of pairs follows
            // HashMap iteration, not insertion.
            if (!(param.get(key) instanceof String)) continue;

            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            // The one-argument encode uses the platform default charset. Example: {a="1 2"} gives
            // "a=1+2", and "x&y" becomes "x%26y".
            result.append(URLEncoder.encode(key) + "=" + URLEncoder.encode(param.get(key)));
        }
        return result.toString();
    }

    /**
     * Called when the HTTP request completion, the result.
     * @param api           Process the response result.
     * @param logId         HTTP request id - for Logging.
     * @param urlPath       Connect to the server HTTP address.
     * @param connector     Control the HTTP connection information.
     * @param resultData    HTTP response data.
     * @param listener      HTTP processing of the result.
     * @return              Processing information HTTP responses.
     */
    private HttpClientResponse callbackHttpListener(final ResultAPI api, final int logId, final String urlPath, final HttpURLConnection connector, final String resultData, final HttpRequestListener listener) {
        HttpClientResponse httpClientResponse;
        // With a listener the response object is built inside a Runnable posted to the main
        // looper, so this method returns null and the connector's code, message and header fields
        // are read only when that Runnable runs.
        if (listener != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (connector == null) {
                        if (isLogging) Logger.httpResponseFailLog(logId, httpMethodType.getValue(), urlPath, "");
                        listener.onHttpRequest(api, new HttpClientResponse(0, null, null, null));
                    } else {
                        try {
                            int httpCode = connector.getResponseCode();
                            String httpMessage = connector.getResponseMessage();
                            Map<String, List<String>> httpHeaderFields = connector.getHeaderFields();
                            if (isLogging) Logger.httpResponseSuccessLog(logId, httpMethodType.getValue(), urlPath, resultData);
                            listener.onHttpRequest(api, new HttpClientResponse(httpCode, httpMessage, httpHeaderFields, resultData));
                        } catch (Exception ex) {
                            if (isLogging) Logger.httpResponseFailLog(logId, httpMethodType.getValue(), urlPath, "");
                            listener.onHttpRequest(new ResultAPI(-5, ResultAPI.Code.CommonHTTPResponseException, "response message parsing error\n" + ex.getMessage()), new HttpClientResponse(0, null, null, null));
                        }
                    }
                }
            });
            httpClientResponse = null;
        } else {
            // With no connection the response has code 0, null fields and the supplied api.
            if (connector == null) {
                if (isLogging) Logger.httpResponseFailLog(logId, httpMethodType.getValue(), urlPath, "");
                httpClientResponse = new HttpClientResponse(0, null, null, null);
                httpClientResponse.resultApi = api;
            } else {
                try {
                    int httpCode = connector.getResponseCode();
                    String httpMessage = connector.getResponseMessage();
                    Map<String, List<String>> httpHeaderFields = connector.getHeaderFields();
                    if (isLogging) Logger.httpResponseSuccessLog(logId, httpMethodType.getValue(), urlPath, resultData);
                    httpClientResponse = new HttpClientResponse(httpCode, httpMessage, httpHeaderFields, resultData);
                    httpClientResponse.resultApi = api;
                } catch (Exception ex) {
                    if (isLogging) Logger.httpResponseFailLog(logId, httpMethodType.getValue(), urlPath, "");
                    httpClientResponse = new HttpClientResponse(0, null, null, null);
                    httpClientResponse.resultApi = new ResultAPI(-5, ResultAPI.Code.CommonHTTPResponseException, "response message parsing error\n" + ex.getMessage());
                }
            }
        }
        return httpClientResponse;
    }

    /**
     * Http create a connection to the server.
     * @param logId             HTTP request id - for Logging.
     * @param urlPath           Connect to the server HTTP address.
     * @param url               Connect to the server URL.
     * @param methodType        HTTP methods used.
     * @param connectTimeout    connect() Call timeout.
     * @param readTimeout       This value sets the time to remain connected if there is no response from the server.
     * @param isKeepalive       Whether to maintain a Keep-alive in HTTP connection.
     * @param httpHeaders       HTTP header to send to the request.
     * @param httpCookies       HTTP cookies to send to the request.
     * @param acceptHeader      HTTP accept type.
     * @param contentTypeHeader HTTP content type.
     * @param httpClientResponse    HTTP response from the server.
     * @param listener          Called to indicate the result of the request.
     */
    private HttpURLConnection openURLConnection(int logId,
                                                String urlPath,
                                                URL url,
                                                HttpMethodType methodType,
                                                int connectTimeout,
                                                int readTimeout,
                                                Boolean isKeepalive,
                                                Map<String, List<String>> httpHeaders,
                                                Map<String, String> httpCookies,
                                                String acceptHeader,
                                                String contentTypeHeader,
                                                final HttpClientResponse httpClientResponse,
                                                HttpRequestListener listener) {

        HttpURLConnection connector = null;

        try {
            connector = (HttpURLConnection)url.openConnection();
            // Verification is handed to whatever default verifier is installed at the moment each
            // check runs.
            if (connector instanceof HttpsURLConnection) {
                ((HttpsURLConnection)connector).setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                });
            }
            connector.setRequestMethod(methodType.getValue());
            // Timeouts are stored in seconds. Example: 5 becomes 5000 ms, and 0 means no timeout.
            // A negative value makes the setter throw IllegalArgumentException, which is caught
            // below and reported as CommonHTTPConnectionOpenException.
            connector.setConnectTimeout(connectTimeout * 1000);    // Connect
            connector.setReadTimeout(readTimeout * 1000);          // Data received

            connector.setUseCaches(false);
            // Without keep-alive, "Connection: close" is sent so the socket is not reused.
            if (isKeepalive) {
                connector.setRequestProperty("Connection", "Keep-Alive");
            } else {
                connector.setRequestProperty("Connection", "close");
            }

            for (Map.Entry<String, List<String>> entry : httpHeaders.entrySet()) {
                String key = entry.getKey();
                for (String value : entry.getValue()) {
                    connector.addRequestProperty(key, value);
                }
            }

            List<String> keyValues = new ArrayList<String>();
            for (Map.Entry<String, String> entry : httpCookies.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (value == null) {
                    value = new String();
                }

                keyValues.add(key + "=" + value);
            }

            // Example: {a=1, b=null} gives "a=1; b=; ", including the trailing separator, because
            // null values become empty strings. An empty map sends no Cookie header.
            StringBuilder sb = new StringBuilder();
            for (String keyValue : keyValues) {
                sb.append(keyValue.concat("; "));
            }

            String cookieValue = sb.toString();
            if (cookieValue != null && cookieValue.length() > 0) {
                connector.setRequestProperty("Cookie", cookieValue);
            }

            // NONE, in any letter case, suppresses the header completely.
            if (!(HttpContentType.NONE.getValue().equalsIgnoreCase(acceptHeader))) {
                connector.setRequestProperty("Accept", acceptHeader);
            }
            if (!(HttpContentType.NONE.getValue().equalsIgnoreCase(contentTypeHeader))) {
                connector.setRequestProperty("Content-Type", contentTypeHeader);
            }

            // When the http.agent property is unset, string concatenation makes the header start
            // with "null".
            final String userAgent = System.getProperties().getProperty("http.agent");
            final String hiveAgent = " HiveSDK_v2";
            connector.setRequestProperty("User-Agent", userAgent + hiveAgent);

        } catch (Exception ex) {
            // This method returns only the connection, so the failure result is copied into the
            // caller's response object. The caller sees a null return and hands that object back.
            HttpClientResponse result = callbackHttpListener(
                    new ResultAPI(-5, ResultAPI.Code.CommonHTTPConnectionOpenException, ex.getMessage()),
                    logId,
                    urlPath,
                    connector,
                    null,
                    listener
            );

            if (httpClientResponse != null) {
                httpClientResponse.resultApi = result.resultApi;
                httpClientResponse.code = result.code;
                httpClientResponse.message = result.message;
                httpClientResponse.headerFields = result.headerFields;
                httpClientResponse.content = result.content;
            }

            if (connector != null) {
                try {
                    connector.disconnect();
                } catch (Exception connectorEx) {
                }
            }

            // A null return tells requestHttpInternal that opening failed.
            connector = null;
        }

        return connector;
    }

    /**
     * Used HTTP request logging
     * @return This value is true if the Recording request information.
	 */
    public Boolean isLogging() {
        return this.isLogging;
    }

    private HttpClientResponse requestHttpInternal(byte[] httpBodyData, HttpRequestListener listener) {
        //---- prepared HTTP configure
        String httpUrl = this.url;
        final HttpMethodType httpMethod = this.httpMethodType;
        int connectTimeout = this.httpConnectTimeout;
        int readTimeout = this.httpReadTimeout;
        Boolean isKeepalive = this.isKeepalive;
        Boolean isFollowRedirect = this.isHttpRedirect;
        Map<String, List<String>> httpHeaders = this.httpHeaders;
        Map<String, String> sBaCookie = this.httpCookies;
        final Map<String, String> sParam = this.httpParams;
        String acceptHeader = this.acceptHeader;
        String contentTypeHeader = this.contentTypeHeader;
        Boolean isLogging = this.isLogging;

        // httpBodySource is filled here only when it is still null. It feeds the request log,
        // while the bytes written to the connection always come from httpBodyData.
        if (this.httpBodySource == null) {
            this.httpBodySource = httpBodyData;
        }

        //---- initiate HTTP process
        final byte[] httpBody = this.httpBodySource;
        // Every request made through the same instance logs under the same id.
        final int logId = this.hashCode();
        if (isLogging) Logger.httpRequestLog(logId, httpMethod.getValue(), url, httpHeaders, httpBody);

        final byte[] buffer = new byte[8096];
        final long startNano = System.nanoTime();
        HttpClientResponse result = null;
        URL url = null;
        HttpURLConnection urlConn = null;
        // Counts followed 301/302 responses. At most three are followed; after the third the loop
        // ends and the body of that last 3xx response is read like any other response.
        int requestCount = 0;
        InputStream is = null;

        String strCooKie = null;
        HttpClientResponse requestResult = null;

        // 응답코드가 301/302일때 최대 3회 redirect 처리 시도.
        while (requestCount < 3)
        {
            try {
                if (httpMethod == HttpMethodType.GET && sParam.size() > 0) {
                    String externalURL = httpUrl + "?" + buildHttpUrlParam(sParam);
                    url = new URL(externalURL);
                }
                else {
                    url = new URL(httpUrl);
                }

                requestResult = new HttpClientResponse();
                urlConn = openURLConnection(logId, httpUrl, url, httpMethod, connectTimeout, readTimeout, isKeepalive, httpHeaders, sBaCookie, acceptHeader, contentTypeHeader, requestResult, listener);
                if (urlConn == null) {
                    // open url connection fail.
                    return requestResult;
                }

                // Set only after a redirect. Because the cookie map was emptied, openURLConnection
                // sent no Cookie header, and this raw Set-Cookie string is used instead.
                if (strCooKie != null) {
                    urlConn.setRequestProperty("Cookie", strCooKie);
                }

                // When true, HttpURLConnection may follow redirects itself, so a 301/302 reaches
                // the check below only when it does not.
                urlConn.setInstanceFollowRedirects(isFollowRedirect);
                Boolean isRedirectResponse = false;

                if (httpMethod == HttpMethodType.GET) {
                    urlConn.setDoInput(true);    // true indicates the server returns a response (read from)
                    urlConn.setDoOutput(false);   // true indicates app sending a request (write to)
                    urlConn.connect();
                } else {
                    // Send the post request
                    urlConn.setDoInput(true);    // true indicates the server returns a response (read from)
                    urlConn.setDoOutput(true);   // true indicates app sending a request (write to)
                    // The bytes sent are httpBodyData, not httpBodySource. Fixed-length streaming
                    // makes Content-Length equal its length, so writing a different number of
                    // bytes fails. A null body on a non-GET method throws here and is reported as
                    // CommonHTTPConnectionException.
                    urlConn.setFixedLengthStreamingMode(httpBodyData.length);
                    urlConn.connect();

                    OutputStream os = urlConn.getOutputStream();
                    os.write(httpBodyData);
                    os.flush();
                    os.close();
                }
                // check FOLLOW REDIRECT.
                final int responseCode = urlConn.getResponseCode();
                // Only 301 and 302 are handled here. The next attempt goes to the Location URL,
                // with the cookie map replaced by an empty one and the raw Set-Cookie value sent
                // as the Cookie header. A missing Location makes new URL(null) throw on the next
                // pass, which is reported as CommonHTTPConnectionException.
                if (isFollowRedirect && (responseCode == 301 || responseCode == 302)) {
                    isRedirectResponse = true;
                    requestCount++;
                    httpUrl = urlConn.getHeaderField("Location");
                    sBaCookie = new HashMap<String,String>();
                    String cookies = urlConn.getHeaderField("Set-Cookie");
                    strCooKie = cookies;
                }

                if (isRedirectResponse) {
                    continue;
                }

                break;
            } catch (Exception ex) {
                result = callbackHttpListener(
                        new ResultAPI(-5, ResultAPI.Code.CommonHTTPConnectionException, ex.getMessage()),
                        logId,
                        this.url,
                        urlConn,
                        null,
                        listener
                );

                if (urlConn != null) {
                    try {
                        urlConn.disconnect();
                    } catch (Exception connEx) {

                    }
                    urlConn = null;
                }

                return result;
            }
        }   // while

        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        if (urlConn != null) {
            try {
                String contentEncoding = urlConn.getContentEncoding();
                // A missing Content-Encoding or "identity" is read raw, "gzip" through
                // GZIPInputStream, and "deflate" through an Inflater with nowrap false, which
                // expects a zlib header. Any other encoding ends the request with -2.
                if (contentEncoding == null || "identity".equalsIgnoreCase(contentEncoding)) {
                    is = urlConn.getInputStream();
                } else if ("gzip".equalsIgnoreCase(contentEncoding)) {
                    is = new GZIPInputStream(urlConn.getInputStream());
                } else if ("deflate".equalsIgnoreCase(contentEncoding)) {
                    is = new InflaterInputStream(urlConn.getInputStream(), new Inflater(false));
                } else {
                    // This early return still passes through the finally below, so the streams are
                    // closed and the connection is disconnected.
                    return callbackHttpListener(
                            new ResultAPI(-2, ResultAPI.Code.CommonHTTPContentEncodingNotSupported, "not supported content-encoding (" + contentEncoding + ")"),
                            logId,
                            this.url,
                            urlConn,
                            null,
                            listener
                    );
                }

                while (true) {
                    // read returns -1 at end of stream, which ends the loop.
                    final int nReadBytes = is.read(buffer);
                    if (nReadBytes <= 0) {
                        break;
                    }
                    os.write(buffer, 0, nReadBytes);
                }

                // The bytes are decoded with the platform default charset.
                String responseData = os.toString();
                String headerTimestamp = urlConn.getHeaderField("REQ-TIMESTAMP");
                String headerAuthKey = urlConn.getHeaderField("REQ-AUTHKEY");
                // The response decryption scheme follows the response headers. REQ-TIMESTAMP
                // selects MD5; otherwise Timestamp selects SHA1, matching the header pairs sent by
                // requestHttp(byte[], hashType, listener). With neither header the body is
                // returned as received.
                if (headerTimestamp != null) {
                    Crypto.CryptoHashType hashAlgorithm = Crypto.CryptoHashType.MD5;
                    responseData = Crypto.decryptAES(hashAlgorithm, headerTimestamp, responseData);

                    if (headerAuthKey != null) {
                        String calcHashData = Crypto.createHash(hashAlgorithm, responseData.getBytes());
                    }
                } else {
                    headerTimestamp = urlConn.getHeaderField("Timestamp");
                    if (headerTimestamp != null) {
                        Crypto.CryptoHashType hashAlgorithm = Crypto.CryptoHashType.SHA1;
                        responseData = Crypto.decryptAES(hashAlgorithm, headerTimestamp, responseData);

                        if (headerAuthKey != null) {
                            String calcHashData = Crypto.createHash(hashAlgorithm, responseData.getBytes());
                        }
                    }
                }

                // Converts nanoseconds to milliseconds. Example: 250,000,000 ns gives 250 ms. The
                // figure covers redirects, connecting and reading the whole body.
                long latency = (System.nanoTime() - startNano) / (1000 * 1000);
                ResultAPI resultApi = new ResultAPI();
                resultApi.latencyMs = latency;
                result = callbackHttpListener(
                        resultApi,
                        logId,
                        this.url,
                        urlConn,
                        responseData,
                        listener
                );
            } catch (Exception ex) {
                result = callbackHttpListener(
                        new ResultAPI(-5, ResultAPI.Code.CommonHTTPResponseException, ex.getMessage()),
                        logId,
                        this.url,
                        urlConn,
                        null,
                        listener
                );
            } finally {
                try {
                    os.close();
                }catch (Exception osEx) { }
                
                // The streams and the connection are released whether the read succeeded or
                // failed.
                if (is != null) {
                    try {
                        is.close();
                    }catch (Exception ex) { }
                }
                
                if (urlConn != null) {
                    try {
                        urlConn.disconnect();
                    }catch (Exception ex) { }
                }
            }
        }

        return result;
    }

	/**
     * Provides Cookie to use for the requests.
     * @param name      Cookie to use for the request field name.
     * @param value     Cookie to use for the request field value.
     */
    public void addCookie(String name, String value) {
        // A later call with the same name replaces the earlier value. A null value is sent as
        // "name=".
        this.httpCookies.put(name, value);
    }

    /**
     * Add a header.
     * @param name      HTTP header field name to add.
     * @param value     HTTP header field value to add.
     */
    public void addHeader(String name, String value) {
		// Headers are multi-valued. Each value becomes a separate header line through
		// addRequestProperty in openURLConnection.
		List<String> values = this.httpHeaders.get(name);
		if (values == null) {
			values = new ArrayList<String>();
		}
		values.add(value);
        this.httpHeaders.put(name, values);
    }
	
	/**
     * Add parameters in the request.
     * @param name      Parameter field name to be added to the request.
     * @param value     Parameter field value to be added to the request.
     */
    public void addParam(String name, String value) {
        // Parameters are used only for GET, and a later call with the same name replaces the
        // earlier value.
        this.httpParams.put(name, value);
    }

    public String getAcceptHeader() {
        return this.acceptHeader;
    }

    public String getContentTypeHeader() {
        return this.contentTypeHeader;
    }

    public int getHttpConnectTimeout() {
        return this.httpConnectTimeout;
    }

    public int getHttpReadTimeout() {
        return this.httpReadTimeout;
    }

    public Boolean getIsHttpRedirect() {
        return this.isHttpRedirect;
    }

    public Boolean getIsKeepalive() {
        return this.isKeepalive;
    }

    /**
     * Remove Cookie to be used in the request.
     * @param name      Cookie to use for the request field name to remove.
     */
    public void removeCookie(String name) {
        this.httpCookies.remove(name);
    }
	
	/**
     * Remove headers.
     * @param name      HTTP header field name to remove.
     */
    public void removeHeader(String name) {
        // Removes every value stored under that name.
        this.httpHeaders.remove(name);
    }
	
	/**
     * Remove parameter in the request.
     * @param name      The parameter field name to remove from the request.
     */
    public void removeParam(String name) {
        this.httpParams.remove(name);
    }
	
    /**
     * Call a server connection request.
     * @param httpBodyString HTTP binary data to send to the request.
     * @param listener The method will be called if the response from the server
     * @return HTTP response from the server.
     */
    public HttpClientResponse requestHttp(String httpBodyString, HttpRequestListener listener) {
        // getBytes uses the platform default charset.
        this.httpBodySource = httpBodyString.getBytes();
        return requestHttp(this.httpBodySource, listener);
    }

    public void setAcceptHeader(String acceptHeader) {
        this.acceptHeader = acceptHeader;
    }

    public void setContentTypeHeader(String contentTypeHeader) {
        this.contentTypeHeader = contentTypeHeader;
    }

    public void setHttpConnectTimeout(int httpConnectTimeout) {
        this.httpConnectTimeout = httpConnectTimeout;
    }

    public void setHttpReadTimeout(int httpReadTimeout) {
        this.httpReadTimeout = httpReadTimeout;
    }

    /**
     * Setting whether 301/302 responses are followed.
     * @param isHttpRedirect     This value is true if the redirect is followed.
     */
    public void setIsHttpRedirect(Boolean isHttpRedirect) {
        this.isHttpRedirect = isHttpRedirect;
    }

    /**
     * Setup the Keep-Alive.
     * @param isKeepalive    This value if enabled, a Keep-Alive.
     */
    public void setIsKeepalive(Boolean isKeepalive) {
        this.isKeepalive = isKeepalive;
    }

    /**
     * Used HTTP Request Logging setting.
     * @param isLogging     This value is true if the request information is logged.
     */
    public void setIsLogging(Boolean isLogging) {
        this.isLogging = isLogging;
    }

    /**
     * Call a server request to access the HTTP.
     * @param httpBodyString HTTP binary data to send to the request.
     * @param hashType       HTTP authentication hash value to use it (MD5 / SHA1).
     * @param listener       Called to indicate the result of the request.
     * @return               HTTP response from the server.
     */
    public HttpClientResponse requestHttp(String httpBodyString, Crypto.CryptoHashType hashType, HttpRequestListener listener) {
        this.httpBodySource = httpBodyString.getBytes();
        return requestHttp(this.httpBodySource, hashType, listener);
    }

    /**
     * Call a server connection request.
     * @param httpBodyData  HTTP binary data to send to the request.
     * @param hashType         The hash value to use for HTTP authentication (MD5 / SHA1).
     * @param listener         Do you want to respond to request status to receive a callback.
     * @return                 HTTP response from the server.
     */
    public HttpClientResponse requestHttp(byte[] httpBodyData, Crypto.CryptoHashType hashType, HttpRequestListener listener) {
        this.httpBodySource = httpBodyData;

        // The timestamp is in whole seconds. Example: 1234567890123 ms gives "1234567890".
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
        // MD5 sends the REQ-AUTHKEY/REQ-TIMESTAMP pair and every other hash type sends
        // Hash/Timestamp. The hash is taken over the plain body before encryption. Because
        // addHeader appends, each call on the same instance adds one more value to each of these
        // headers.
        if (hashType == Crypto.CryptoHashType.MD5) {
            this.addHeader("REQ-AUTHKEY", Crypto.createHash(hashType, httpBodyData));
            this.addHeader("REQ-TIMESTAMP", timestamp);
        } else {
            this.addHeader("Hash", Crypto.createHash(hashType, httpBodyData));
            this.addHeader("Timestamp", timestamp);
        }

        // The encrypted string becomes the body through requestHttp(String, listener), which
        // overwrites httpBodySource with its bytes.
        final String data = Crypto.encryptAES(hashType, timestamp, httpBodyData, 4);

        return this.requestHttp(data, listener);
    }

    /**
     * Call a server connection request.
     * @param jsonData         JSON data to send to the request.
     * @param listener         Do you want to respond to request status to receive a callback.
     * @return                 HTTP response from the server.
     */
    public HttpClientResponse requestHttp(JSONObject jsonData, HttpRequestListener listener) {
        // getBytes uses the platform default charset.
        this.httpBodySource = jsonData.toString().getBytes();
        return requestHttp(this.httpBodySource, listener);
    }

    /**
     * Call a server connection request.
     * @param jsonData         JSON data to send to the request.
     * @param hashType         The hash value to use for HTTP authentication (MD5 / SHA1).
     * @param listener         Do you want to respond to request status to receive a callback.
     * @return                 HTTP response from the server.
     */
    public HttpClientResponse requestHttp(JSONObject jsonData, Crypto.CryptoHashType hashType, HttpRequestListener listener) {
        this.httpBodySource = jsonData.toString().getBytes();
        return requestHttp(this.httpBodySource, hashType, listener);
    }

    /**
     * Call a server connection request.
     * @param httpBodyData Send the request HTTP information
     * @param listener     Do you want to respond to request status to receive a callback.
     * @return HTTP response from the server.
     */
    public HttpClientResponse requestHttp(final byte[] httpBodyData, final HttpRequestListener listener) {
        // With no listener the request runs on the calling thread and the response is returned.
        // With a listener it runs on a new thread, this method returns null at once, and the
        // result reaches the listener on the main looper.
        if (listener == null) {
            return requestHttpInternal(httpBodyData, listener);
        } else {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    requestHttpInternal(httpBodyData, listener);
                }
            });
            thread.start();

            return null;
        }
    }

    /**
     * Called with the result of an HTTP request.
     */
    public interface HttpRequestListener {
        void onHttpRequest (ResultAPI api, HttpClientResponse response);
    }

}
