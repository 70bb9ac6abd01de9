package com.daldavel.module.hiveiap.helper;

import android.os.Handler;

/**
 * 이미지 요청 큐에 들어가는 한개의 정보가 들어있는 객체.
 */
public class HiveImageRequestData {
    /**
     * Handler that receives the completion or failure callback; loadImage always sets one bound to
     * the main looper.
     */
    public Handler handler;
    public String url;
    public HiveImageLoadingListener listener;

    /**
     * 이미지 요청 큐의 한개의 정보가 들어있는 객체
     *
     * @param handler  핸들러
     * @param url      요청 이미지의 경로 URL
     * @param listener 이미지를 다 가져왔을 때 발생되는 이벤트 핸들러
     */
    public HiveImageRequestData(Handler handler, String url, HiveImageLoadingListener listener) {
        this.handler = handler;
        this.url = url;
        this.listener = listener;
    }

    public Handler getHandler() {
        return handler;
    }

    public HiveImageLoadingListener getListener() {
        return listener;
    }

    public String getUrl() {
        return url;
    }
}
