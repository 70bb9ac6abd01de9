/*
 * Downloads queued images in the background for the shared HiveImageLoader. The loader calls
 * work() on each worker whenever a request is queued. An idle worker marks itself busy and starts
 * one thread that keeps taking requests from the loader's queue until it is empty. Each request is
 * answered from the loader's memory or disk cache when present, otherwise fetched over HTTP and
 * written back to both caches. Results and failures are posted to the request's Handler, which the
 * loader binds to the main looper, so listeners run on the main thread.
 */
package com.daldavel.module.hiveiap.helper;

import android.content.Context;

import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 이미지 요청 큐에서 URL 정보를 가져와서 서버에서 이미지 데이터를 가져와서 핸들러를 호출한다.
 */
public class HiveImageWorker {
    public static final Logger logger = LoggerGroup.createLogger("HiveIAP");

    public Context context;
    /**
     * Identity hash of this worker from Object.hashCode(), kept only to tell workers apart in log
     * lines.
     */
    public int hashCode;
    /**
     * True while no drain thread is running for this worker; work() clears it and the thread sets
     * it back once the queue is empty.
     */
    public boolean isIdle = true;

    public HiveImageWorker(Context context) {
        this.context = context;
        this.hashCode = hashCode();
    }

    /**
     * URL에서 이미지 파일을 다운로드 하여 바이트 배열 데이터로 반환
     *
     * @param strUrl 이미지 주소 경로
     * @return 이미지 형식의 bytes array (ByteArrayOutputStream.toByteArray())
     */
    private byte[] getByteFromUrl(String strUrl) throws Exception {
        URL url;

        try {
            // A malformed address is rethrown as IllegalArgumentException before any connection is
            // opened, so the caller's matching catch records it as the failure reason.
            url = new URL(strUrl);
        } catch (MalformedURLException e) {
            logger.w("[HiveIAPImageWorker](" + hashCode + ") invalid url: " + strUrl);
            throw new IllegalArgumentException("[HiveIAPImageWorker](" + hashCode + ") invalid url: " + strUrl);
        }

        logger.v("[HiveIAPImageLoader] request to " + url);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HttpURLConnection conn = null;
        InputStream in = null;

        try {
            conn = (HttpURLConnection) url.openConnection();
            // For HTTPS the verifier only logs the host and session state, then returns the
            // platform default verifier's answer, so host checking follows the default rules.
            if (conn instanceof HttpsURLConnection) {
                ((HttpsURLConnection) conn).setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        logger.d("[HiveIAPImageWorker](" + hashCode + ") hostname: " + hostname);
                        logger.d("[HiveIAPImageWorker](" + hashCode + ") session: " + session.isValid());
                        // 기본 호스트 이름 검증을 사용한다.
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                });
            }

            // Both timeouts are 15 seconds and must be set before getResponseMessage, which is the
            // call that actually connects and sends the request.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // The getInputStream call after this throws for HTTP error statuses such as 404, which
            // sends control to the catch below.
            String response = conn.getResponseMessage();
            logger.i("[HiveIAPImageWorker](" + hashCode + ") Response Message : " + response);
            in = conn.getInputStream();

            int readlen;
            byte[] buff = new byte[8096];
            // Copies the body in 8096-byte chunks until read returns -1; an empty body gives a
            // zero-length array, which the caller still treats as success and caches.
            while ((readlen = in.read(buff)) > 0) {
                out.write(buff, 0, readlen);
            }

            byte[] bytes = out.toByteArray();
            logger.i("[HiveIAPImageWorker](" + hashCode + ") Response data success");

            return bytes;
        } catch (Exception e) {
            logger.w("[HiveIAPImageWorker](" + hashCode + ") getByteFromUrl failed with exception: " + e.toString());
            // Any other failure is wrapped in a plain Exception carrying the original text, so the
            // caller's failure reason includes both messages.
            throw new Exception("[HiveIAPImageWorker](" + hashCode + ") getByteFromUrl failed with exception: " + e.toString());
        } finally {
            // Cleanup errors are swallowed so they cannot replace the returned bytes or the
            // exception already thrown.
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }

            try {
                out.close();
            } catch (IOException e) {
            }

            if (null != conn) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 작업을 수행하는 함수.
     * 현재 스레드가 이미 작업중이면 수행하지 않음
     */
    synchronized public void work() {
        logger.v("[HiveIAPImageWorker](" + hashCode + ") work!");

        // 작업 중이면 수행하지 않음
        if (!isIdle) {
            logger.d("[HiveIAPImageWorker](" + hashCode + ") is working");
            return;
        }

        final HiveImageLoader loader = HiveImageLoader.getInstance(this.context);

        // Marking busy before the thread starts, while still holding this worker's lock, makes
        // further work() calls from the loader return at once instead of starting a second thread
        // for this worker.
        isIdle = false;
        logger.d("[HiveIAPImageWorker](" + hashCode + ") worker state: working");

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Several workers drain the same queue, so another thread may take the request
                // between peek and poll; poll then returns null and the loop simply checks again.
                while (loader.peekTaskQueue() != null) {
                    final HiveImageRequestData requestData = loader.pollTaskQueue();
                    logger.d("[HiveIAPImageLoader](" + hashCode + ") pollTaskQueue");
                    if (null == requestData) {
                        continue;
                    }

                    byte[] data;

                    // 메모리나 디스크 캐시에서 읽어옴
                    data = loader.readCache(requestData.getUrl());
                    // A cache hit is delivered without any network access; the bytes are copied to
                    // a final local so the posted Runnable can capture them.
                    if (null != data) {
                        logger.d("[HiveIAPImageWorker](" + hashCode + ") cache data exist: " + requestData.getUrl());

                        final byte[] cacheData = data;
                        requestData.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                logger.v("[HiveIAPImageWorker](" + hashCode + ") onLoadingComplete: " + requestData.getUrl());
                                requestData.getListener().onLoadingComplete(requestData.getUrl(), cacheData);
                            }
                        });
                        continue;
                    }

                    // 이미지 데이터 다운로드
                    String failReason = null;
                    try {
                        data = getByteFromUrl(requestData.getUrl());
                    } catch (IllegalArgumentException e) {
                        data = null;
                        failReason = e.toString();
                    } catch (IOException e) {
                        data = null;
                        failReason = e.toString();
                    } catch (Exception e) {
                        data = null;
                        failReason = e.toString();
                    }

                    // 이미지 데이터 다운로드 성공, 메인 핸들러에서 이벤트 발생시키고 메모리, 디스크 캐시에 저장
                    if (null != data) {
                        // Caching happens before the success is posted, so a later request for the
                        // same URL is answered from memory or disk.
                        loader.writeCache(requestData.getUrl(), data);

                        final byte[] finalData = data;
                        requestData.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                logger.v("[HiveIAPImageWorker](" + hashCode + ") onLoadingComplete: " + requestData.getUrl());
                                requestData.getListener().onLoadingComplete(requestData.getUrl(), finalData);
                            }
                        });
                        continue;
                    }

                    // 이미지 데이터 다운로드 실패, 실패에 대한 정보를 메인 핸들러에서 이벤트 발생시킨다.
                    final String sendFailReason = failReason;
                    // The reason is the exception text from the download attempt, for example the
                    // IllegalArgumentException message when the address is not a valid URL.
                    requestData.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            logger.w("[HiveIAPImageWorker](" + hashCode + ") onLoadingFailed: " + sendFailReason + ", url: " + requestData.getUrl());
                            requestData.getListener().onLoadingFailed(requestData.getUrl(), sendFailReason);
                        }
                    });
                }

                // Reached only when peek finds the queue empty; requests queued after this point
                // start a new thread through the next work() call.
                isIdle = true;
                logger.d("[HiveIAPImageWorker](" + hashCode + ") worker state: idle");
            }
        });

        // 스레드 시작
        thread.start();
    }
}
