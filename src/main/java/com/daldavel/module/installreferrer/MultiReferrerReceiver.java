/*
 * Receives the install referrer broadcast and hands the same context and intent first to
 * InstallReceiver and then, by reflection, to each class named in trackers.
 */
package com.daldavel.module.installreferrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.daldavel.module.activeuser.downloadcheck.InstallReceiver;

import java.lang.reflect.Method;

public class MultiReferrerReceiver extends BroadcastReceiver {
    private static final String TAG = "MultiReferrerReceiver";
    /**
     * Fully qualified class names, tried in array order; each must have a public no-argument
     * constructor and a public onReceive(Context, Intent) method to be reached.
     */
    public String[] trackers = {"com.adjust.sdk.AdjustReferrerReceiver",
                                 "com.singular.sdk.SingularInstallReceiver",
    };

    private void sendReferrerDataToThirdparty(Context context, Intent intent) {
        for (String tracker : trackers) {
            try {
                Class<?> cls = Class.forName(tracker);
                Object instance = cls.newInstance();
                Method onReceive = cls.getMethod("onReceive", Context.class, Intent.class
                );
                onReceive.invoke(instance, context, intent);
                Log.i(TAG, tracker.toString() + " onReceive");
            } catch (Exception e) {
                Log.w(TAG, tracker.toString() + " exception : " + e.toString());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "MultiReferrerReceiver onReceive");
        // InstallReceiver runs before any name in trackers.
        new InstallReceiver().onReceive(context, intent);
        sendReferrerDataToThirdparty(context, intent);
    }
}
