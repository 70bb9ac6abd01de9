/*
 * Static helpers for the module, grouped into four kinds: reflection-based conversion between an
 * object's public fields and JSON or maps, recursive conversion between org.json values and Java
 * collections, hex-encoded Java serialization, and device, locale, network, display and
 * advertising-ID queries. Every method is static, and most catch their own exceptions and fall
 * back to null, an empty string, false, -1 or a zero Point instead of throwing. The advertising ID
 * is the one piece of shared state: updateAdvertisingId starts a background lookup whose callback
 * stores the result in _advertising_id, and getAdvertisingId only reads that field, so it returns
 * null until the lookup has finished. The display and status-bar helpers take their activity or
 * context from Configuration, not from a passed-in context, so Configuration must hold one before
 * they are called.
 */
package com.daldavel.module.hivepromotion.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import androidx.core.content.PermissionChecker;

import com.galvivo.v1.Configuration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Android {
    /**
     * Callback for getAsyncAdvertisingID; it runs on the lookup's worker thread, or on the
     * caller's thread if that thread could not be started, and receives null when the ID could not
     * be read.
     */
    public interface OnGetAsyncAdvertisingIDListener {
        public void onGetAsyncAdvertisingIDListener(String adId);
    }
    /**
     * Cached advertising ID, written only by the callback in updateAdvertisingId and read by
     * getAdvertisingId; it stays null until that lookup completes and is set back to null if a
     * later lookup fails.
     */
    private static String _advertising_id = null;

    /**
     * Callback for getAsyncIsLimitAdTracking; like the ID callback it runs on the worker thread,
     * and a failed lookup is reported as false, which looks the same as a real false.
     */
    public interface OnGetAsyncIsLimitAdTrackingListener {
        public void onGetAsyncIsLimitAdTrackingListener(boolean ad);
    }

    /**
     * NewApi is suppressed because the API 11 clipboard classes are referenced in a branch that
     * only runs after the SDK check below.
     */
    @SuppressLint("NewApi")
    public static void copyToClipboard(Context context, String label, String text) {
        int sdk = Build.VERSION.SDK_INT;
        // Before HONEYCOMB only the text-only android.text.ClipboardManager exists, so the label
        // is dropped on that path.
        if (sdk < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = ClipData.newPlainText(label, text);
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Reverses serialize: the hex string is parsed as a signed base-16 integer and its
     * two's-complement bytes are fed to ObjectInputStream. Any failure, such as a null or non-hex
     * string, a malformed stream or an unknown class, returns null, so a failure cannot be told
     * apart from a serialized null.
     */
    public static Object deserialize(String object) {
        try {
            byte[] data = new BigInteger(object, 16).toByteArray();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            ObjectInputStream in = new ObjectInputStream(bais);
            Object obj = in.readObject();
            return obj;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Copies every public field of model, inherited and static ones included, into a JSONObject
     * keyed by field name. Null fields are left out, arrays and lists become JSONArrays, enums
     * become their name() and anything else is put as is; a field that cannot be read, or whose
     * value JSONObject rejects, is skipped and the rest are still copied. Example: public int[] a
     * = {1, 2} and public String s = null give {"a":[1,2]}.
     */
    public static JSONObject fieldToJSON(Object model) {
        Field[] fields = model.getClass().getFields();
        JSONObject result = new JSONObject();

        for (int i = 0, length = fields.length; i < length; i++) {
            try {
                Field field = fields[i];
                Class<?> clazz = field.getType();
                String key = field.getName();

                Object value = field.get(model);
                if (value != null) {
                    if (clazz.isArray()) {
                        JSONArray array = new JSONArray();
                        // Read through reflection, so primitive arrays such as int[] work too.
                        // Null elements are skipped, so the JSON array can be shorter than the
                        // field array.
                        for (int k = 0, objLength = Array.getLength(value); k < objLength; k++) {
                            Object o = Array.get(value, k);
                            if (o != null)
                                array.put(o);
                        }
                        try {
                            result.put(key, array);
                        } catch (JSONException e) {
                        }
                    } else if (value instanceof List || value instanceof ArrayList) {
                        JSONArray array = new JSONArray();
                        List obj = (List) field.get(model);

                        // List elements that are DataModel are converted through their own
                        // toJSON(); other non-null elements are added unchanged, and null elements
                        // are dropped.
                        for (Object o : obj) {
                            if (o != null) {
                                if (o instanceof DataModel) {
                                    DataModel d = (DataModel) o;
                                    array.put(d.toJSON());
                                } else {
                                    array.put(o);
                                }

                            }
                        }

                        try {
                            result.put(key, array);
                        } catch (JSONException e) {
                        }
                    } else if (clazz.isEnum()) {
                        // Enums are stored by name(), the form that fromJSON and fromMap turn back
                        // into constants with Enum.valueOf.
                        Enum en = (Enum) field.get(model);

                        if (en != null) {
                            try {
                                result.put(key, en.name());
                            } catch (JSONException e) {
                            }
                        }
                    } else {
                        Object obj = field.get(model);
                        try {
                            result.put(key, obj);
                        } catch (JSONException e) {
                        }
                    }
                }
            } catch (IllegalAccessException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Like fieldToJSON but builds a HashMap: null fields are omitted, arrays and lists are stored
     * as the same objects the fields hold rather than as copies, and enums become their name().
     * The HashMap does not keep field order.
     */
    public static Map<String, Object> fieldToMap(Object model) {
        Field[] fields = model.getClass().getFields();
        Map<String, Object> result = new HashMap<String, Object>();

        for (int i = 0, length = fields.length; i < length; i++) {
            try {
                Field field = fields[i];
                String key = field.getName();
                Class<?> clazz = field.getType();
                Object value = field.get(model);

                if (clazz.isArray()) {
                    if (value != null) {
                        result.put(key, value);
                    }
                } else if (value instanceof List) {
                    List l = (List) field.get(model);
                    if (l != null) {
                        result.put(key, l);
                    }
                } else if (clazz.isEnum()) {
                    Enum en = (Enum) field.get(model);
                    if (en != null) {
                        result.put(key, en.name());
                    }
                } else {
                    Object obj = field.get(model);
                    if (obj != null) {
                        result.put(key, obj);
                    }
                }
            } catch (IllegalAccessException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Builds a new T with its public no-argument constructor and fills each public field whose
     * name is a key in json; fields without a key keep their initial values. If construction fails
     * the error is printed and null is returned. A value that cannot be assigned makes Field.set
     * throw; that is caught per field, so only that field keeps its initial value.
     */
    public static <T> T fromJSON(JSONObject json, Class<T> clazz) {
        Field[] fields = clazz.getFields();
        T model = null;

        try {
            model = clazz.newInstance();

            for (int i = 0, length = fields.length; i < length; i++) {
                try {
                    Field field = fields[i];
                    String key = field.getName();

                    // opt returns JSONObject.NULL for a JSON null parsed from text, not Java null,
                    // so such a key still reaches the branches below.
                    Object value = json.opt(key);
                    Class<?> clazz2 = field.getType();

                    if (json.has(key)) {
                        // Arrays are built with the field's component type. Elements that do not
                        // fit are skipped by the inner catch and keep the array's default, so
                        // [1,"x",3] read into an int[] gives {1,0,3}. An empty or non-array value
                        // leaves the field untouched.
                        if (clazz2.isArray()) {
                            JSONArray o = json.optJSONArray(key);
                            if (o != null && o.length() > 0) {
                                Object array = Array.newInstance(field.getType().getComponentType(), o.length());
                                for (int j = 0, oLength = o.length(); j < oLength; j++) {
                                    try {
                                        Array.set(array, j, o.get(j));
                                    } catch (Exception e) {
                                    }
                                }

                                field.set(model, array);
                            }
                        } else if (clazz2.isAssignableFrom(List.class) || clazz2.isAssignableFrom(ArrayList.class)) {
                            JSONArray o = json.optJSONArray(key);
                            if (o != null && o.length() > 0) {
                                List<Object> array = new ArrayList<Object>();
                                for (int j = 0; j < o.length(); j++) {
                                    try {
                                        Object obj = o.get(j);
                                        if (obj != null) {
                                            array.add(obj);
                                        }
                                    } catch (JSONException ex) {
                                    }
                                }

                                field.set(model, array);
                            }
                        } else if (clazz2.isEnum()) {
                            // An enum field accepts an already-typed constant or its exact name;
                            // an unknown name makes valueOf throw IllegalArgumentException, which
                            // is caught and leaves the field unset. Other value types, such as
                            // numbers, are ignored.
                            if (clazz2.isInstance(value)) {
                                field.set(model, value);
                            } else if (value instanceof String) {
                                field.set(model, Enum.valueOf((Class<Enum>) clazz2, (String) value));
                            }
                        } else if (boolean.class.equals(clazz2)) {
                            field.set(model, json.optBoolean(key));
                        } else {
                            // Everything else is assigned directly through Field.set's unboxing
                            // and widening: a JSON 5 (an Integer) fits a long field as 5L, but 5.5
                            // into an int field or JSONObject.NULL into a String field throws
                            // IllegalArgumentException, which is caught so the field keeps its
                            // initial value.
                            field.set(model, value);
                        }
                    }
                } catch (IllegalAccessException | IllegalArgumentException | ClassCastException e) {
                    e.printStackTrace();
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        return model;
    }

    /**
     * Map counterpart of fromJSON, with the same construction rule and the same null result when
     * construction fails, but field errors are swallowed without printing. Only String[] gets
     * array handling: a String value is split on commas, so "a,b" gives {"a","b"} and an empty
     * string gives an empty array. Other array types and primitive boolean fields take the direct
     * assignment in the last branch.
     */
    public static <T> T fromMap(Map<String, Object> map, Class<T> clazz) {
        Field[] fields = clazz.getFields();
        T model = null;

        try {
            model = clazz.newInstance();

            for (Field field : fields) {
                String key = field.getName();

                try {
                    if (map.containsKey(key)) {
                        Object value = map.get(key);
                        Class<?> clazz2 = field.getType();

                        if (clazz2.isArray() && String[].class.equals(clazz2)) {
                            if (value instanceof String[]) {
                                field.set(model, value);
                            } else if (value instanceof String) {
                                field.set(model, TextUtils.split((String) value, ","));
                            }
                        } else if (clazz2.isEnum()) {
                            if (clazz2.isInstance(value)) {
                                field.set(model, value);
                            } else if (value instanceof String) {
                                field.set(model, Enum.valueOf((Class<Enum>) clazz2, (String) value));
                            }
                        } else if (Boolean.class.equals(clazz2)) {
                            if (value instanceof Boolean) {
                                field.set(model, value);
                            } else if (value instanceof String) {
                                field.set(model, Boolean.parseBoolean((String) value));
                            }
                        } else {
                            field.set(model, value);
                        }
                    }
                } catch (IllegalAccessException | IllegalArgumentException | ClassCastException ex) {
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        return model;
    }

    /**
     * Returns the value cached by updateAdvertisingId without blocking; null before that lookup
     * finishes or after it failed.
     */
    public static String getAdvertisingId() {
        return _advertising_id;
    }

    /**
     * Reads Settings.Secure on each call; nothing is cached.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns this app's manifest versionName, or null if the package lookup fails.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * -1 marks a failed lookup; otherwise the value is the versionCode from the app's own package
     * info.
     */
    public static int getAppVersionCode(Context context){
        try{
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * A label given as a resource is resolved in the current locale, a plain-text label is used as
     * is, and an app with neither, or a null context, gives an empty string.
     */
    public static String getApplicationName(Context context) {
        if (context != null) {
            ApplicationInfo appInfo = context.getApplicationInfo();
            if (appInfo.labelRes == 0) {
                return appInfo.nonLocalizedLabel != null ? appInfo.nonLocalizedLabel.toString() : "";
            }
            return context.getString(appInfo.labelRes);
        } else {
            return "";
        }
    }

    /**
     * Runs the reflective lookup on a new thread on each call, so the Play services class is only
     * needed at run time; when it is absent the ClassNotFoundException leads to a null callback.
     * The listener is called from that worker thread, and if the listener itself throws inside the
     * try, the catch calls it a second time with null.
     */
    public static void getAsyncAdvertisingID(final Context context, final OnGetAsyncAdvertisingIDListener listener) {
        try {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        Class<?> AdvertisingIdClient = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                        Method getAdvertisingIdInfo = AdvertisingIdClient.getMethod("getAdvertisingIdInfo", Context.class);
                        Class<?> AdvertisingIdClientInfo = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
                        Object adInfo = getAdvertisingIdInfo.invoke(null, context);
                        Method getId = AdvertisingIdClientInfo.getMethod("getId");
                        String deviceID = (String) getId.invoke(adInfo);

                        listener.onGetAsyncAdvertisingIDListener(deviceID);
                    } catch (Exception e) {
                        listener.onGetAsyncAdvertisingIDListener(null);
                    }
                }
            });

            thread.start();
        } catch (Exception e) {
            // Thread creation or start failed, so the listener is called with null on the caller's
            // thread instead.
            e.printStackTrace();
            listener.onGetAsyncAdvertisingIDListener(null);
        }
    }

    /**
     * Same pattern as getAsyncAdvertisingID but reads isLimitAdTrackingEnabled; a null Boolean
     * from that call fails on unboxing and, like any other error, reports false. A listener that
     * throws inside the try is likewise called again with false.
     */
    public static void getAsyncIsLimitAdTracking(final Context context, final OnGetAsyncIsLimitAdTrackingListener listener) {
        try {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        Class<?> AdvertisingIdClient = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                        Method getAdvertisingIdInfo = AdvertisingIdClient.getMethod("getAdvertisingIdInfo", Context.class);
                        Class<?> AdvertisingIdClientInfo = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
                        Object adInfo = getAdvertisingIdInfo.invoke(null, context);
                        Method getId = AdvertisingIdClientInfo.getMethod("isLimitAdTrackingEnabled");
                        boolean is_limit_tracking = (Boolean) getId.invoke(adInfo);

                        listener.onGetAsyncIsLimitAdTrackingListener(is_limit_tracking);
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onGetAsyncIsLimitAdTrackingListener(false);
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
            listener.onGetAsyncIsLimitAdTrackingListener(false);
        }
    }

    /**
     * Maps Build.CPU_ABI to a coarse name. The v7 test comes before the plain armeabi test because
     * "armeabi-v7a" also contains "armeabi"; "86" matches both x86 and x86_64, and an ABI that
     * matches none of the tests, such as arm64-v8a, stays "unknown".
     */
    public static String getCPUType() {
        String type = "unknown";
        String abi = Build.CPU_ABI;

        // If the ABI value is missing, abi is null and this throws NullPointerException.
        if (abi.contains("armeabi-v7"))
            type = "armeabi-v7a";
        else if (abi.contains("armeabi"))
            type = "armeabi";
        else if (abi.contains("86"))
            type = "x86";
        else if (abi.contains("mips"))
            type = "mips";

        return type;
    }

    public static String getCountry() {
        String country = null;

        try {
            // Locale.US keeps the upper-casing independent of the device locale; an empty country,
            // as in a language-only locale, becomes null.
            country = Locale.getDefault().getCountry().toUpperCase(Locale.US);

            if (TextUtils.isEmpty(country)) {
                country = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return country;
    }

    /**
     * Returns null on every call and does not read the context.
     */
    public static String getDeviceID(Context context) {
        return null;
    }

    public static String getDeviceModel() {
        String model = null;

        try {
            model = Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return model;
    }

    /**
     * Uses Build.SERIAL from GINGERBREAD on; older releases go through the hidden
     * SystemProperties.get by reflection, where the class passed as receiver is ignored because
     * get is static, and any failure leaves null.
     */
    public static String getDeviceSerialNumber() {
        String serialnumber = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            serialnumber = Build.SERIAL;
        } else {
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                serialnumber = (String) get.invoke(c, "ro.serialno");
            } catch (Exception e) {
            }
        }
        return serialnumber;
    }

    /**
     * Size of the default display as reported to apps, taken from the Configuration activity; the
     * context argument is not read. Without an activity it logs and returns (0, 0). API 13 and up
     * use Display.getSize, older versions DisplayMetrics.
     */
    @SuppressLint("NewApi")
    public static Point getDisplaySize(Context context) {
        Activity activity = Configuration.getActivity();

        if (activity == null) {
            Log.e("HIVE", "Android.java getDisplaySize activity is null.");
            Point realSize = new Point(0, 0);

            return realSize;
        }

        Point size = new Point();
        Display display = activity.getWindowManager().getDefaultDisplay();

        int width = 0;
        int height = 0;

        if (Build.VERSION.SDK_INT >= 13) {
            display.getSize(size);

            width = size.x;
            height = size.y;
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }

        Point realSize = new Point(width, height);

        return realSize;
    }

    public static String getLanguage() {
        String language = null;

        try {
            // Lower-cased with Locale.US so the result does not depend on the device locale; an
            // empty language becomes null.
            language = Locale.getDefault().getLanguage().toLowerCase(Locale.US);

            if (TextUtils.isEmpty(language)) {
                language = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return language;
    }

    /**
     * Returns null on every call and does not read the context.
     */
    public static String getMacAddress(Context context) {
        return null;
    }

    /**
     * Reads a meta-data string from this app's manifest. With no meta-data at all, ai.metaData is
     * null and the NullPointerException is caught, giving null; a missing key or a value stored as
     * a non-string type also comes back as null.
     */
    public static String getMetaString(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;

            return bundle.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The operator string is the MCC followed by the MNC, so its first three characters are the
     * MCC: "45005" gives "450". The network operator is preferred, and the SIM operator is used
     * only when that is empty and the SIM is ready. A string shorter than three characters throws
     * inside substring and yields null.
     */
    public static String getMobileCountryCode(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = manager.getNetworkOperator();

            if (TextUtils.isEmpty(networkOperator)) {
                if (manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                    networkOperator = manager.getSimOperator();
                }
            }

            if (!TextUtils.isEmpty(networkOperator)) {
                return networkOperator.substring(0, 3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reading the number needs READ_PHONE_STATE on API 23 to 25 and READ_PHONE_NUMBERS on 26 and
     * later, so null is returned early when the matching permission is missing; below 23 no
     * runtime check is made.
     */
    public static String getMobileDeviceNumber(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && !isGrantedPermission(context, Manifest.permission.READ_PHONE_STATE))) {
                return null;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isGrantedPermission(context, Manifest.permission.READ_PHONE_NUMBERS)) {
                return null;
            }

            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return manager.getLine1Number();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same source and fallback as getMobileCountryCode but returns everything after the first
     * three characters, so "45005" gives "05" and a three-character string gives an empty string.
     */
    public static String getMobileNetworkCode(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = manager.getNetworkOperator();

            if (TextUtils.isEmpty(networkOperator)) {
                if (manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                    networkOperator = manager.getSimOperator();
                }
            }

            if (!TextUtils.isEmpty(networkOperator)) {
                return networkOperator.substring(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getNetworkCountryIso(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return manager.getNetworkCountryIso();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Mobile is checked first, so a device with both mobile and Wi-Fi connected reports "MOBILE";
     * CONNECTING counts as connected. Any other state, a null context or a missing
     * ConnectivityManager gives an empty string.
     */
    public static String getNetworkInfo(Context context) {
        if (context == null) {
            return "";
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return "";
        }

        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (mobile != null) {
            NetworkInfo.State mobileState = mobile.getState();

            if (mobileState != null) {
                if (mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING) {
                    return "MOBILE";
                }
            }
        }

        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (wifi != null) {
            NetworkInfo.State wifiState = wifi.getState();

            if (wifiState != null) {
                if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING) {
                    return "WIFI";
                }
            }
        }
        return "";
    }

    /**
     * A null context gives an empty string; otherwise the name comes straight from
     * TelephonyManager.
     */
    public static String getNetworkOperatorName(Context context) {
        if (context == null) {
            return "";
        }

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperatorName();
    }

    /**
     * Buckets TelephonyManager's network type into 2G, 3G or 4G. Any type not listed, newer ones
     * included, keeps the initial "unknown", so the explicit UNKNOWN case only restates that
     * default.
     */
    public static String getNetworkType(Context context) {
        if (context == null) {
            return "";
        }

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int type = manager.getNetworkType();
        String networkType = "unknown";

        switch (type) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GPRS:
                networkType = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                networkType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkType = "4G";
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                networkType = "unknown";
                break;
        }

        return networkType;
    }

    public static String getOSVersion() {
        String version = null;

        try {
            version = Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    public static int getOSVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Goes through getApplicationInfo, so a failed lookup gives null instead of the context's
     * package name.
     */
    public static String getPackageName(Context context) {
        try {
            String packageName = context.getPackageName();
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return ai.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * From API 17 on, returns the display's full size via getRealSize, which does not subtract
     * system decorations; older versions fall back to getDisplaySize. The context is only passed
     * along, and a missing Configuration activity gives (0, 0).
     */
    @SuppressLint("NewApi")
    public static Point getRealDisplaySize(Context context) {
        Activity activity = Configuration.getActivity();

        if (activity == null) {
            Log.e("HIVE", "Android.java getRealDisplaySize activity is null.");
            Point realSize = new Point(0, 0);

            return realSize;
        }

        Point size = new Point();
        Display display = activity.getWindowManager().getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealSize(size);

            int width = size.x;
            int height = size.y;

            Point realSize = new Point(width, height);

            return realSize;
        } else {
            return getDisplaySize(context);
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name through the Configuration
     * context and returns 0 when that resource is not found. android.content.res.Configuration is
     * written in full because the imported Configuration class already takes that short name.
     */
    public static int getStatusBarHeight() {
        // Extra-large screens report no status bar height
        if ((Configuration.getContext().getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) == android.content.res.Configuration.SCREENLAYOUT_SIZE_XLARGE)
            return 0;

        int heightPixel = 0;
        Resources resources = Configuration.getContext().getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            heightPixel = resources.getDimensionPixelSize(resourceId);
        }
        return heightPixel;
    }

    /**
     * Blocking form of getAsyncAdvertisingID that runs on the calling thread. Being static
     * synchronized, it shares the Android class lock with getSyncIsLimitAdTracking, so concurrent
     * calls to either one wait for each other. Returns null on any failure, including a missing
     * Play services class.
     */
    public static synchronized String getSyncAdvertisingID(Context context) {
        try {
            Class<?> AdvertisingIdClient = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method getAdvertisingIdInfo = AdvertisingIdClient.getMethod("getAdvertisingIdInfo", Context.class);
            Class<?> AdvertisingIdClientInfo = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
            Object adInfo = getAdvertisingIdInfo.invoke(null, context);
            Method getId = AdvertisingIdClientInfo.getMethod("getId");
            String deviceID = (String) getId.invoke(adInfo);
            return deviceID;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Blocking form of getAsyncIsLimitAdTracking; any failure, including a null result from
     * isLimitAdTrackingEnabled, returns false.
     */
    public static synchronized boolean getSyncIsLimitAdTracking(Context context) {
        try {
            Class<?> AdvertisingIdClient = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method getAdvertisingIdInfo = AdvertisingIdClient.getMethod("getAdvertisingIdInfo", Context.class);
            Class<?> AdvertisingIdClientInfo = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
            Object adInfo = getAdvertisingIdInfo.invoke(null, context);
            Method getId = AdvertisingIdClientInfo.getMethod("isLimitAdTrackingEnabled");
            boolean is_limit_tracking = (Boolean) getId.invoke(adInfo);

            return is_limit_tracking;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the current time as yyyy-MM-dd HH:mm:ss in GMT, not a zone name. setCalendar makes
     * the formatter use the GMT calendar; without it the text would follow the device's default
     * time zone.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getTimeZone() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar c = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
        sdf.setCalendar(c);
        return sdf.format(c.getTime());
    }

    /**
     * Calls the first public method of className, inherited ones included, whose name matches,
     * with a null receiver; parameter types are not compared, so among overloads the choice
     * depends on getMethods order. Returns null after a void method, the method's result
     * otherwise, and "" when the class or method is missing or the call throws, as an instance
     * method does, so a method that itself returns "" looks like a failure.
     */
    public static Object invokeStaticMethod(String className, final String methodName, final Object[] args) {
        try {
            Class<?> c = Class.forName(className);
            Method[] methods = c.getMethods();
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals(methodName)) {
                    if (methods[i].getReturnType().getName().equals("void")) {
                        methods[i].invoke(null, args);
                        return null;
                    } else {
                        return methods[i].invoke(null, args);
                    }
                }
            }
        } catch (Exception e) {
        }

        return "";
    }

    // Detects the BlueStacks emulator by its installed packages
    public static boolean isBluestack(Context context) {
        boolean isBlueStack = false;

        try {
            StringBuffer _buff = new StringBuffer();
            List<PackageInfo> list = context.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
            for (int i = 0, size = list.size(); i < size; i++) {
                PackageInfo _info = list.get(i);
                // Package names starting with com.bluestacks.appsyncer are written as an empty
                // line, so that package alone does not count as a match.
                _buff.append(_info.applicationInfo.packageName.startsWith("com.bluestacks.appsyncer") ? "" : _info.applicationInfo.packageName);
                _buff.append("\n");
            }

            // Each name ends with a newline, so any remaining "com.bluestacks" splits the text
            // into at least two parts: "a\ncom.bluestacks.home\n" gives ["a\n", ".home\n"], hence
            // true.
            if (_buff.toString().split("com.bluestacks").length >= 2) {
                isBlueStack = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isBlueStack;
    }

    /**
     * Returns a boxed Boolean that is FALSE both when the permission is denied and when the check
     * throws, never null. PermissionChecker also checks app-op state, so a granted permission
     * whose app op is denied counts as not granted.
     */
    public static Boolean isGrantedPermission(Context context, String permission) {
        Boolean result = Boolean.FALSE;

        try {
            if (PermissionChecker.checkCallingOrSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED) {
                result = Boolean.TRUE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reports true when any listed su or Superuser path exists; |= keeps checking every path
     * rather than stopping at the first hit. Only if none exists does it try to start "su": a
     * successful launch counts as rooted, while the exception from a missing binary leaves false.
     */
    public static boolean isRooting() {
        boolean isRooted = false;

        String[] files = {"/system/bin/su", "/system/xbin/su", "/system/app/Superuser.apk", "/data/data/com.noshufou.android.su", "/sbin/su", "/system/bin/failsafe/su", "/system/sd/xbin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"};
        int count = files.length;
        for (int i = 0; i < count; i++) {
            isRooted |= new File(files[i]).exists();
        }

        if (!isRooted) {
            try {
                Runtime.getRuntime().exec("su");
                isRooted = true;
            } catch (Exception e) {
            }
        }

        return isRooted;
    }

    /**
     * Recursively turns a JSONArray into a List, converting nested arrays with this method and
     * objects with jsonToMap. A null from opt is skipped, so later items move up one index; JSON
     * nulls parsed from text arrive as JSONObject.NULL and are kept.
     */
    public static List<Object> jsonToList(JSONArray json) {
        List<Object> retArray = new ArrayList<Object>();
        for (int i = 0, length = json.length(); i < length; i++) {
            Object obj = json.opt(i);
            if (obj != null) {
                if (obj instanceof JSONArray) {
                    obj = jsonToList((JSONArray) obj);
                } else if (obj instanceof JSONObject) {
                    obj = jsonToMap((JSONObject) obj);
                }

                retArray.add(obj);
            }
        }

        return retArray;
    }

    /**
     * Object counterpart of jsonToList; the LinkedHashMap keeps the order that json.keys()
     * returns, and null values stay in the map as entries.
     */
    public static Map<String, Object> jsonToMap(JSONObject json) {
        Map<String, Object> retMap = new LinkedHashMap<String, Object>();
        Iterator<String> keysItr = json.keys();

        while (keysItr.hasNext()) {
            String key = keysItr.next();

            Object value = json.opt(key);
            if (value != null && value instanceof JSONArray) {
                value = jsonToList((JSONArray) value);
            } else if (value != null && value instanceof JSONObject) {
                value = jsonToMap((JSONObject) value);
            }

            retMap.put(key, value);
        }

        return retMap;
    }

    /**
     * Inverse of jsonToMap and jsonToList: maps become JSONObjects with key.toString() keys, any
     * Iterable becomes a JSONArray and other values are returned unchanged, so the result type
     * depends on the input. An exception at one level, such as a null key or a value JSONObject
     * rejects, turns that level into an empty JSONObject while the levels above carry on, so a
     * failing nested map ends up as {}.
     */
    public static Object mapToJSON(Object object) {
        try {
            if (object instanceof Map) {
                JSONObject json = new JSONObject();
                Map<?, ?> map = (Map<?, ?>) object;
                for (Object key : map.keySet()) {
                    json.put(key.toString(), mapToJSON(map.get(key)));
                }

                return json;
            } else if (object instanceof Iterable) {
                JSONArray json = new JSONArray();
                for (Object value : ((Iterable<?>) object)) {
                    json.put(mapToJSON(value));
                }

                return json;
            } else {
                return object;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new JSONObject();
    }

    /**
     * Runs the task immediately when already on the main thread; otherwise it posts the task to
     * the main looper and returns before the task has run, so callers cannot rely on its effects
     * right after the call.
     */
    public static void runOnMainThread(Runnable run) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            run.run();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(run);
        }
    }

    /**
     * Java-serializes object and writes the bytes as a signed base-16 integer, so the text can
     * start with a minus sign; deserialize reverses this. An object that is not Serializable, or
     * holds a non-serializable field, makes writeObject throw and gives null.
     */
    public static String serialize(Object object) {
        String result = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);

            out.writeObject(object);
            byte[] data = bos.toByteArray();
            result = new BigInteger(data).toString(16);
        } catch (Exception ex) {
            ex.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Starts the background advertising-ID lookup, and in its callback on the worker thread stores
     * the result for getAdvertisingId and logs it to Logcat and Logger.log. A failed lookup stores
     * null, replacing any earlier value.
     */
    public static void updateAdvertisingId(Context context) {
        Android.getAsyncAdvertisingID(context, new OnGetAsyncAdvertisingIDListener() {
            @Override
            public void onGetAsyncAdvertisingIDListener(String adId) {
                Android._advertising_id = adId;

                StringBuffer _buff = new StringBuffer();
                _buff.append("\n=== Advertising ID in updateAdvertisingId ===\n");

                if (Android._advertising_id != null) {
                    _buff.append(Android._advertising_id);
                } else {
                    _buff.append("It could not obtained Advertising Id in onGetAsyncAdvertisingIDListener()");
                }

                _buff.append("\n=== Advertising ID ===\n\n");

                Log.i("HIVE", _buff.toString());
                Logger.log(_buff.toString());
            }
        });
    }
}
