/*
 * Screen and network helpers for the module. ViewAppearance reads colour settings from a JSON
 * object and keeps built-in defaults for any key that is absent. The static methods measure an
 * Activity's display and status bar, and read an HTTP read timeout from NetworkTimeoutProperties.
 * getRealDisplaySize defers to getDisplaySize on older API levels.
 */
package com.daldavel.module.mercury;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import com.daldavel.module.manager.NetworkTimeChecker;
import com.daldavel.module.manager.NetworkTimeoutProperties;

import org.json.JSONException;
import org.json.JSONObject;

public class MercuryConfiguration {

    public static class ViewAppearance {

        /**
         * Keeps the whole JSON text, even when parsing of the fields below fails.
         */
        public String rawdata = null;
        public String type;

        public String frame_color = "#ff9030";
        public String navbar_color = "#ba9d81";
        public String navbar_button_inactive_color = "#f9f9f9";

        public ViewAppearance(JSONObject jo) {
            rawdata = jo.toString();
            // type is read first and is required: if it is missing, getString throws, the stack
            // trace is printed, the later colour reads are skipped, and all three colours keep
            // their defaults.
            try {
                type = jo.getString("type");
                if (jo.has("frame_color")) {
                    frame_color = jo.getString("frame_color");
                }
                if (jo.has("navbar_color")) {
                    navbar_color = jo.getString("navbar_color");
                }
                if (jo.has("navbar_button_inactive_color")) {
                    navbar_button_inactive_color = jo.getString("navbar_button_inactive_color");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public String toString() {
            return "type=" + type
                + ", frame_color=" + frame_color
                + ", navbar_color=" + navbar_color
                + ", navbar_button_inactive_color=" + navbar_button_inactive_color;
        }
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public static Point getDisplaySize(Activity activity) {
        // A null activity gives a (0, 0) size instead of throwing.
        if(activity == null)
            return new Point(0, 0);

        int width = 0;
        int height = 0;

        Point point = new Point();
        Display display = null;
        
        display = activity.getWindowManager().getDefaultDisplay();

        // Display.getSize exists only from API 13, so older devices read the width and height from
        // DisplayMetrics instead.
        if (Build.VERSION.SDK_INT >= 13) {
            display.getSize(point);
            width = point.x;
            height = point.y;
        }
        else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            width = displayMetrics.widthPixels;
            height = displayMetrics.heightPixels;
        }
        return new Point(width, height);
    }

    public static long getHttpReadTimeout() {
        // The properties are reloaded on every call before the lookup.
        NetworkTimeoutProperties.loadProperties();
        // An absent mercury_wb value gives NetworkTimeChecker.MIN_TIME_TO_WAIT; otherwise the text
        // is parsed as an int, so non-numeric text throws NumberFormatException. The int is then
        // widened to long.
        return NetworkTimeoutProperties.getProperty("mercury_wb")==null?NetworkTimeChecker.MIN_TIME_TO_WAIT:Integer.parseInt(NetworkTimeoutProperties.getProperty("mercury_wb"));
    }

    @SuppressLint("NewApi")
    public static Point getRealDisplaySize(Activity activity) {
        if(activity == null)
            return new Point(0, 0);

        int width = 0;
        int height = 0;

        Point point = new Point();
        Display display = null;
        
        display = activity.getWindowManager().getDefaultDisplay();
        // getRealSize, available from API 17, includes system decorations such as the navigation
        // bar, unlike getSize; on lower levels the result comes from getDisplaySize.
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealSize(point);
            width = point.x;
            height = point.y;
            return new Point(width, height);
        }

        return getDisplaySize(activity);        
    }

    /**
     * The activity is dereferenced without a null check, so callers must pass a non-null Activity.
     */
    public static int getStatusBarHeight(Activity activity) {

        int result = 0;
        // Extra-large screens skip the lookup and return 0.
        if ((activity.getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            int resourceId = activity.getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
            // getIdentifier returns 0 when the dimension is not found, and the result then stays
            // 0.
            if (resourceId > 0) {
                result = activity.getApplicationContext().getResources().getDimensionPixelSize(resourceId);
            }            
        }

        return result;
    }
}
