/*
 * Holds one queued image request: the URL, the listener to notify and the Handler whose thread
 * runs that listener's callbacks.
 */
package com.daldavel.module.hivepromotion.helper;

import android.os.Handler;

public class HiveImageRequestData {

    private Handler handler;
    private String url;
    private HiveImageLoadingListener listener;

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
