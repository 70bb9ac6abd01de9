/*
 * Sends adult-authentication requests to a gateway server and reports the result on the main
 * thread. requestNetworkTask starts a background thread that builds the request body with
 * basePostBody and posts it with post to GATEWAY_TARGET_SERVER. It reads result, result_msg and
 * auth_url from the JSON reply and passes them to the listener through a main-looper Handler.
 * GATEWAY_TARGET_SERVER is shared static state that setStaging switches between gateway addresses.
 * Each request uses whatever value it reads when its thread runs.
 */
package com.daldavel.module.hiveauth.adult;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.daldavel.module.manager.ModuleData;
import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

public class HiveAdultAuthNetwork {
    /**
     * Starts as the constant staging address; setStaging overwrites it.
     */
    public static String GATEWAY_TARGET_SERVER = Constants.Network.Gateway.GATEWAY_TARGET_SERVER;

    private static final Logger logger = LoggerGroup.createLogger(Constants.TAG);

    /**
     * Adds device, app and optional user fields to subData, or to a new object when subData is
     * null, and returns that same object. The caller's JSON is therefore modified, and any of its
     * keys with these names are overwritten.
     */
    private static JSONObject basePostBody(final Context context,
            final Constants.Network.Gateway.REQUEST_NETWORK_API api, final HiveIAPUser user,
            final JSONObject subData) throws JSONException {
        logger.i("[HiveAdultAuth] basePostBody");
        JSONObject postBody = subData;

        if (postBody == null) {
            postBody = new JSONObject();
        }
        postBody.put("api", api.getValue());
        postBody.put("appid", checkNull(ModuleData.getInstance(context).getAppID()));
        postBody.put("appversion", checkNull(ModuleData.getInstance(context).getAppVersion()));
        postBody.put("did", checkNull(ModuleData.getInstance(context).getDID()));
        postBody.put("country", checkNull(ModuleData.getInstance(context).getCountry()));
        postBody.put("language", checkNull(ModuleData.getInstance(context).getLanguage()));
        // The game language comes from a static field of HiveAdultAuthorization rather than from
        // ModuleData.
        postBody.put("game_language", checkNull(HiveAdultAuthorization.gameLanguage));
        postBody.put("mcc", checkNull(ModuleData.getInstance(context).getMobileCountryCode()));
        postBody.put("mnc", checkNull(ModuleData.getInstance(context).getMobileNetworkCode()));

        // Without a user, the vid, uid and session key fields are left out entirely rather than
        // sent as null.
        if (user != null) {
            postBody.put("vid", checkNull(user.getVid()));
            postBody.put("uid", checkNull(user.getUid()));
            postBody.put("vid_sessionkey", checkNull(user.getVidSessionkey()));
            postBody.put("uid_sessionkey", checkNull(user.getUidSessionkey()));
        }
        return postBody;
    }

    /**
     * Null or empty strings become JSONObject.NULL, which serializes as a JSON null instead of an
     * empty string.
     */
    private static Object checkNull(final String value) {
        return TextUtils.isEmpty(value) ? JSONObject.NULL : value;
    }

    /**
     * Posts the JSON text and returns the whole response body. A bad URL or a null body throws
     * IllegalArgumentException before any connection is opened.
     */
    private static String post(final int requestCode, final String url_string, final JSONObject postBody)
        throws IOException, IllegalArgumentException, Exception {
        URL url;

        try {
            url = new URL(url_string);
        } catch (final MalformedURLException e) {
            throw new IllegalArgumentException("[HiveAdultAuth] [" + requestCode + "] invalid url: " + url_string);
        }

        if (postBody == null) {
            throw new IllegalArgumentException("[HiveAdultAuth] [" + requestCode + "] invalid params: " + postBody);
        }

        final String postData = postBody.toString();
        // the body carries session keys, so only the target is logged
        logger.v("[HiveAdultAuth] [" + requestCode + "] Posting to " + url);
        // Encoded with the platform default charset; its length becomes the fixed length of the
        // request body.
        final byte[] bytes = postData.getBytes();

        HttpURLConnection conn = null;
        final ByteArrayOutputStream contentStream = new ByteArrayOutputStream();
        InputStream responseStream = null;
        int responseCode;
        String responseData = null;

        try {
            conn = (HttpURLConnection)url.openConnection();

            // Over HTTPS, the host is accepted only if the TLS session is still valid and the
            // default verifier also accepts the hostname.
            if (conn instanceof HttpsURLConnection) {
                ((HttpsURLConnection)conn).setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(final String hostname, final SSLSession session) {
                        logger.d("[HiveAdultAuth] [" + requestCode + "] hostname: " + hostname);
                        logger.d("[HiveAdultAuth] [" + requestCode + "] session: " + session.isValid());
                        return session.isValid() && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }

                });
            }

            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Fixed-length streaming needs exactly this many bytes written below, so the body must
            // not change after this point.
            conn.setFixedLengthStreamingMode(bytes.length);

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/html");
            conn.setRequestProperty("Accept", "text/html");
            // Connecting and reading the response share the same timeout.
            conn.setConnectTimeout(Constants.Network.TIMEOUT);
            conn.setReadTimeout(Constants.Network.TIMEOUT);

            final OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            responseCode = conn.getResponseCode();
            logger.i("[HiveAdultAuth] [" + requestCode + "] Post Response Message : " + conn.getResponseMessage());

            // Only status 200 counts as success; any other status, such as 404, throws.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                responseStream = conn.getInputStream();

                final byte[] buf = new byte[8096];
                int bytesRead;

                // Reads in 8096-byte chunks until read returns -1 at the end of the stream.
                while ((bytesRead = responseStream.read(buf)) > 0) {
                    contentStream.write(buf, 0, bytesRead);
                }

                responseData = contentStream.toString();
                logger.i("[HiveAdultAuth] [" + requestCode + "] Post Response data : " + responseData);
            } else {
                throw new IOException("[HiveAdultAuth] [" + requestCode + "] Post failed with error code " + responseCode);
            }

        } catch (final Exception e) {
            // Every failure inside the try, including the non-200 IOException, reaches the caller
            // as a plain Exception that keeps the original text in its message.
            throw new Exception("[HiveAdultAuth] [" + requestCode + "] Post failed with exception: " + e.toString());

        } finally {
            // Errors during cleanup are ignored, so they cannot replace the result or the
            // exception already thrown.
            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (final IOException e) {
                }
            }

            try {
                contentStream.close();
            } catch (final IOException e) {
            }

            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (final Exception e) {
                }
            }
        }
        return responseData;
    }

    /**
     * Returns at once. The listener runs later on the main thread and receives the request type
     * together with the result, the message and the authorization URL.
     */
    public static void requestNetworkTask(final Context context,
            final Constants.Network.Gateway.REQUEST_NETWORK_API requestCmd, final HiveIAPUser user,
            final JSONObject jsonObj, final OnRequestNetworkTaskListener listener) {
        logger.i("[HiveAdultAuth] requestNetworkTask: " + requestCmd + ", subdata: " + jsonObj);

        final Handler handler = new Handler(Looper.getMainLooper());
        (new Thread(new Runnable() {

            @Override
            public void run() {
                // "F" is reported when any step fails; on success, result comes from the server
                // reply.
                String result = "F";
                String resultMsg = null;
                String authUrl = null;

                // The hash code of this Runnable instance tags every log line and error message of
                // one request.
                final int requestCode = hashCode();
                try {
                    final JSONObject postBody = basePostBody(context, requestCmd, user, jsonObj);
                    final String response = post(requestCode, GATEWAY_TARGET_SERVER, postBody);

                    final JSONObject dataObj = new JSONObject(response);

                    // optString gives an empty string for absent keys, so a reply without "result"
                    // reports "" rather than "F".
                    result = dataObj.optString("result");
                    resultMsg = dataObj.optString("result_msg");
                    authUrl = dataObj.optString("auth_url");
                } catch (final JSONException e) {
                    logger.w("[HiveAdultAuth] [" + requestCode + "] post JSONException: " + e.toString());
                    resultMsg = "[HiveAdultAuth] [" + requestCode + "] post JSONException: " + e.toString();
                } catch (final IllegalArgumentException e) {
                    logger.w("[HiveAdultAuth] [" + requestCode + "] post IllegalArgumentException: " + e.toString());
                    resultMsg = "[HiveAdultAuth] [" + requestCode + "] post IllegalArgumentException: " + e.toString();
                } catch (final IOException e) {
                    logger.w("[HiveAdultAuth] [" + requestCode + "] post IOException: " + e.toString());
                    resultMsg = "[HiveAdultAuth] [" + requestCode + "] post IOException: " + e.toString();
                } catch (final Exception e) {
                    logger.w("[HiveAdultAuth] [" + requestCode + "] post Exception: " + e.toString());
                    resultMsg = "[HiveAdultAuth] [" + requestCode + "] post Exception: " + e.toString();
                }
                // Copies the values into final locals so the inner Runnable can capture them.
                final String finalResult = result;
                final String finalResultMsg = resultMsg;
                final String finalAuthUrl = authUrl;
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        listener.onRequestNetworkTaskListener(requestCmd, finalResult, finalResultMsg, finalAuthUrl);
                    }
                });
            }
        })).start();
    }

    /**
     * STAGING_SERVER and SANDBOX_SERVER select their own addresses, and any other state selects
     * the live address; the dev address is never selected here.
     */
    public static void setStaging(final ModuleManager.SERVER_STATE server_state) {
        switch (server_state) {
            case STAGING_SERVER:
                GATEWAY_TARGET_SERVER = Constants.Network.Gateway.GATEWAY_STAGING_SERVER;
                break;
            case SANDBOX_SERVER:
                GATEWAY_TARGET_SERVER = Constants.Network.Gateway.GATEWAY_SANDBOX_SERVER;
                break;
            default:
                GATEWAY_TARGET_SERVER = Constants.Network.Gateway.GATEWAY_LIVE_SERVER;
                break;
        }
    }


    /**
     * Callback for requestNetworkTask, called once per request on the main thread.
     */
    public interface OnRequestNetworkTaskListener {
        public void onRequestNetworkTaskListener(Constants.Network.Gateway.REQUEST_NETWORK_API api, String result, String resultMsg,
                String authUrl);
    }
}
