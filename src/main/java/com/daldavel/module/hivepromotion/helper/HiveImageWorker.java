/*
 * Downloads image bytes for queued requests on background threads. Guarded by isIdle, work starts
 * at most one thread per worker at a time. That thread keeps taking requests from the shared
 * HiveImageLoader queue and answers from the cache when it can. Otherwise it fetches the URL over
 * HTTP or HTTPS, stores the result and reports success or failure through the request's Handler.
 * Once it finds the queue empty, the thread exits and marks the worker idle.
 */
package com.daldavel.module.hivepromotion.helper;

import android.content.Context;

import com.daldavel.module.hivepromotion.base.Logger;
import com.galvivo.v1.Configuration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HiveImageWorker {

    /**
     * work sets this to false before starting its thread, and that thread sets it back to true
     * when the queue is empty; calling work while it is false does nothing.
     */
    public boolean isIdle = true;
    public Context context = null;
    /**
     * Identity hash captured once and used to tag this worker's log lines and error messages.
     */
    public int hashCode = 0;

    public HiveImageWorker(Context context) {
        this.context = context;
        hashCode = this.hashCode();
    }

    /**
     * Returns the full response body, or throws IllegalArgumentException for a malformed URL, or a
     * plain Exception carrying the text of whatever failed while connecting or reading.
     */
    private byte[] getByteFromUrl(String url) throws IOException, IllegalArgumentException, Exception {
        URL _url = null;
        try {
            _url = new URL(url);
        } catch (MalformedURLException ex) {
            Logger.w("[HiveIAPImageWorker]("+hashCode+") invalid url: " + url);
            throw new IllegalArgumentException("[HiveIAPImageWorker]("+hashCode+") invalid url: " + url);
        }

        Logger.v("[HiveIAPImageLoader] request to " + _url);

        byte[] responseData = null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        HttpURLConnection connection = null;
        byte[] buf = new byte[8096];
        InputStream is = null;
        int len = 0;

        try {
            // The cast sits inside the try, so a URL whose scheme does not yield an
            // HttpURLConnection ends in the wrapped Exception.
            connection = (HttpURLConnection) _url.openConnection();

            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        Logger.d("[HiveIAPImageWorker]("+hashCode+") hostname: "+hostname);
                        Logger.d("[HiveIAPImageWorker]("+hashCode+") session: "+session.isValid());
                        // Accepts the host only if the TLS session is still valid and the
                        // platform's default hostname verifier also accepts it.
                        return session.isValid()
                                && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                });
            }

            // The connect timeout from Configuration is multiplied by 1000 and used as
            // milliseconds; the read timeout value is passed on unchanged.
            connection.setConnectTimeout(Configuration.getHttpConnectTimeout() * 1000);
            connection.setReadTimeout((int) Configuration.getHttpReadTimeout());

            // Asking for the response message sends the request and reads the status line.
            String msg = connection.getResponseMessage();

            // getInputStream, called next, throws an IOException for HTTP error statuses such as
            // 404, and the catch turns it into the wrapped Exception.
            Logger.i("[HiveIAPImageWorker]("+hashCode+") Response Message : " + msg);
            is = connection.getInputStream();
            while ((len = is.read(buf)) > 0) {
                baos.write(buf, 0, len);
            }
            responseData = baos.toByteArray();
            Logger.i("[HiveIAPImageWorker]("+hashCode+") Response data success");
        } catch (Exception e) {
            Logger.w("[HiveIAPImageWorker]("+hashCode+") getByteFromUrl failed with exception: " + e.toString());
            throw new Exception("[HiveIAPImageWorker]("+hashCode+") getByteFromUrl failed with exception: " + e.toString());
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException e) {
            }

            try {
                baos.close();
            } catch (IOException e) {
            }

            try {
                if (connection != null) connection.disconnect();
            } catch (Exception e) {
            }
        }

        return responseData;
    }


    /**
     * Synchronized on this worker so two callers cannot both see isIdle as true and start two
     * threads for it.
     */
    public synchronized void work() {
        Logger.v("[HiveIAPImageWorker]("+hashCode+") work!");
        if (isIdle == false) {
            Logger.d("[HiveIAPImageWorker]("+hashCode+") is working");
            return;
        }

        // Fetches the shared loader whose queue and caches the background thread uses.
        final HiveImageLoader loader = HiveImageLoader.getInstance(context);
        isIdle = false;
        Logger.d("[HiveIAPImageWorker]("+hashCode+") worker state: working");

        new Thread(new Runnable() {
            @Override
            public void run() {
                // peek and poll are separate locked calls, so another worker may empty the queue
                // in between; a null poll is skipped and the loop checks again.
                while (loader.peekTaskQueue() != null) {
                    final HiveImageRequestData data = loader.pollTaskQueue();
                    Logger.d("[HiveIAPImageLoader]("+hashCode+") pollTaskQueue");
                    if (data == null)
                        continue;

                    // A cache hit skips the network and is delivered through the request's Handler
                    // in the same way as a download.
                    final byte[] cacheData = loader.readCache(data.getUrl());
                    if (cacheData != null) {
                        Logger.d("[HiveIAPImageWorker]("+hashCode+") cache data exist: " + data.getUrl());
                        data.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                Logger.v("[HiveIAPImageWorker]("+hashCode+") onLoadingComplete: " + data.getUrl());
                                data.getListener().onLoadingComplete(data.getUrl(), cacheData);
                            }
                        });
                    } else {
                        byte[] webData = null;
                        String failReason = null;
                        try {
                            webData = getByteFromUrl(data.getUrl());
                        } catch (IllegalArgumentException e) {
                            // All three branches keep only the exception's toString as the reason,
                            // for example the IllegalArgumentException class name followed by the
                            // invalid-URL message.
                            failReason = e.toString();
                        } catch (IOException e) {
                            failReason = e.toString();
                        } catch (Exception e) {
                            failReason = e.toString();
                        }

                        if (webData != null) {
                            // The bytes are cached before the callback is posted, so a later
                            // request for the same URL is served from the cache even if this
                            // callback has not yet run.
                            loader.writeCache(data.getUrl(), webData);
                            final byte[] sendData = webData;
                            data.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.v("[HiveIAPImageWorker]("+hashCode+") onLoadingComplete: " + data.getUrl());
                                    data.getListener().onLoadingComplete(data.getUrl(), sendData);
                                }
                            });
                        } else {
                            final String sendFailReason = failReason;
                            data.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.w("[HiveIAPImageWorker]("+hashCode+") onLoadingFailed: " + sendFailReason + ", url: " + data.getUrl());
                                    data.getListener().onLoadingFailed(data.getUrl(), sendFailReason);
                                }
                            });
                        }
                    }
                }

                // Reached once peek finds the queue empty.
                isIdle = true;
                Logger.d("[HiveIAPImageWorker]("+hashCode+") worker state: idle");
            }
        }).start();
    }
}
