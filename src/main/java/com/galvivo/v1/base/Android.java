/*
 * Static helpers for an Android app that cover device, locale, network and package facts, plus the
 * clipboard, main-thread and background execution, and hex-encoded Java serialization. A
 * reflection group converts between objects and JSON or maps using only public fields: fieldToJSON
 * and fieldToMap read them, and fromJSON and fromMap write them into a fresh instance built by a
 * no-argument constructor. JSON trees are turned into Java collections by the mutually recursive
 * jsonToList and jsonToMap, and mapToJSON goes the other way. The class shares process-wide static
 * state: a main-looper Handler and a lazily built thread pool used by executeAsync, and cached
 * language and country strings that getLanguageCode feeds through getLanguageAddScriptCode.
 */
package com.galvivo.v1.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.PermissionChecker;
import androidx.core.graphics.drawable.DrawableCompat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and every field is process-wide, so a value cached here is seen by all
 * callers in the process.
 */
public class Android
{

    /**
     * 클립보드로 복사합니다.
     *
     * @param context
     * @param label
     * @param clipboardString
     */
    @SuppressLint("NewApi")
    public static void copyToClipboard(Context context, String label, String clipboardString)
    {
        // Below API 11 only the text-based clipboard manager exists, so the label is dropped on
        // that path; from API 11 it becomes the ClipData description.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) { //FROYO 8~10
            android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setText(clipboardString);
        } else {
            android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setPrimaryClip(ClipData.newPlainText(label, clipboardString));
        }
    }


    /**
     * Bound to the main looper, so the timeout checks that executeAsync posts run on the UI thread
     * whichever thread called it.
     */
    private static final Handler mUiThreadHandler= new Handler(Looper.getMainLooper());
    /**
     * Read only when the pool is first built, so changing it later does not resize an existing
     * pool.
     */
    public static int NUMBER_OF_CORES=Runtime.getRuntime().availableProcessors();
    /**
     * Built on first use by getExecutorService and not shut down anywhere in this class.
     */
    private static ExecutorService mExecutorService=null;

    public static ExecutorService getExecutorService()
    {
        // The first call creates the pool; later calls return that same instance.
        if(mExecutorService==null)
        {
            mExecutorService= Executors.newFixedThreadPool(NUMBER_OF_CORES);
        }
        return mExecutorService;
    }

    @Nullable
    public static <T> Future<T> executeAsync(@NonNull final Callable<T> callable, long timeout, @Nullable final Runnable onTimeout) {
        // The delay is cut to 95% of the timeout and the cast truncates: a timeout of 2000 gives
        // 1900 and a timeout of 10 gives 9.
        final long safeTimeout = (long)(timeout * 0.95d);
        final Future<T> future;
        try {
            future=getExecutorService().submit(callable);
        } catch (Exception e) {
            return null;
        }

        // The post is not withdrawn when the task ends early; it fires anyway and does nothing
        // because the future is already done.
        mUiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!future.isDone() && !future.isCancelled()) {
                    // cancel(true) interrupts the worker thread, so the callable stops only if it
                    // reacts to interruption. onTimeout then runs on the main thread.
                    future.cancel(true);
                    if(onTimeout != null) {
                        onTimeout.run();
                    }
                }
            }
        }, safeTimeout);
        // A caller that calls get() on a future cancelled by the timeout gets a
        // CancellationException.
        return future;
    }


    /**
     * json형식으로 변환
     *
     * @param o
     * @return
     */
    public static JSONObject fieldToJSON(Object o)
    {
        // getFields returns only public fields, inherited ones included; private and protected
        // fields never appear in the result.
        Field[] f = o.getClass().getFields();
        JSONObject dic = new JSONObject();
        for (int i = 0; i < f.length; i++) {
            try {
                Class<?> possible = f[i].getType();
                String name = f[i].getName();

                // A field whose value is null is skipped, so its key is absent instead of holding
                // JSON null.
                if (f[i].get(o) != null) {
                    // The check is on the declared type, and Array.get boxes elements, so
                    // primitive arrays such as int[] work too. Null elements are dropped, so [a,
                    // null, b] gives a two-entry JSONArray.
                    if (possible.isArray()) {
                        JSONArray toDic = new JSONArray();
                        Object array = f[i].get(o);
                        for (int j = 0; j < Array.getLength(array); j++) {
                            Object object = Array.get(array, j);
                            if (object != null) {
                                // Only DataModel elements are converted, through their own toJSON;
                                // the numeric branch and the last branch both store the element
                                // unchanged.
                                if (object instanceof DataModel) {
                                    toDic.put(((DataModel) object).toJSON());
                                } else if (object instanceof Integer || object instanceof Long || object instanceof Byte) {
                                    toDic.put(object);
                                } else {
                                    toDic.put(object);
                                }
                            }
                        }
                        try {
                            dic.put(name, toDic);
                        } catch (org.json.JSONException e) {
                        }
                    }
                    else if (f[i].get(o) instanceof Iterable) {
                        JSONArray toDic = new JSONArray();
                        for (Object object : (Iterable<Object>) f[i].get(o)) {
                            if (object != null) {
                                if (object instanceof DataModel) {
                                    toDic.put(((DataModel) object).toJSON());
                                } else if (object instanceof Boolean || object instanceof Integer || object instanceof Long || object instanceof Byte) {
                                    toDic.put(object);
                                } else {
                                    toDic.put(object);
                                }
                            }
                        }
                        try {
                            dic.put(name, toDic);
                        } catch (org.json.JSONException e) {
                        }


                    }
                    else if (f[i].get(o) instanceof Object[]) {
                        JSONArray toDic = new JSONArray();
                        for (Object object : (Object[]) f[i].get(o)) {
                            if (object != null) {
                                if (object instanceof DataModel) {
                                    toDic.put(((DataModel) object).toJSON());
                                } else if (object instanceof Boolean || object instanceof Integer || object instanceof Long || object instanceof Byte) {
                                    toDic.put(object);
                                } else {
                                    toDic.put(object);
                                }
                            }
                        }
                        try {
                            dic.put(name, toDic);
                        } catch (org.json.JSONException e) {
                        }
                    }
                    else if (possible.isEnum()) {
                        Enum val = (Enum) f[i].get(o);
                        if (val != null) {
                            try {
                                dic.put(name, val.name());
                            } catch (org.json.JSONException e) {
                            }
                        }
                    } else if(possible.isPrimitive()) {
                        // Field.get hands back primitives boxed, for example an int field as an
                        // Integer.
                        Object v = f[i].get(o);

                        try {
                            dic.put(name, v);
                        } catch (org.json.JSONException e) {
                        }
                    }
                    else {
                        // Other objects are stored as they are, without converting them to nested
                        // JSON. A put that throws JSONException, such as one given a NaN double,
                        // silently leaves the key out.
                        Object v = f[i].get(o);
                        try {
                            dic.put(name, v);
                        } catch (org.json.JSONException e) {
                        }
                    }
                }
            } catch (IllegalAccessException | IllegalArgumentException e) {
                // An access failure is logged and affects only that field; the loop goes on with
                // the rest.
                e.printStackTrace();
            }
        }

        return dic;
    }



    /**
     * Map 형식으로 변환
     *
     * @param o
     * @return
     */
    public static Map<String, Object> fieldToMap(Object o)
    {
        // Reads the same public fields as fieldToJSON, but stores values by reference with no
        // recursion; only enums change form, to their name.
        Field[] f = o.getClass().getFields();
        Map<String, Object> dic = new HashMap<>();
        for (int i = 0; i < f.length; i++) {
            try {
                String name = f[i].getName();
                Class<?> possible = f[i].getType();

                // Arrays, collections, primitives and other objects are all stored unchanged, and
                // null values are skipped. The branches differ only for enums.
                if(possible.isArray()) {
                    Object d = f[i].get(o);
                    if(d!=null)
                        dic.put(name, d);
                }
                else if(f[i].get(o) instanceof Iterable) {
                    Iterable<Object> d = (Iterable<Object>)f[i].get(o);
                    if(d!=null)
                        dic.put(name, d);
                }
                else if (f[i].get(o) instanceof Object[]) {
                    Object[] d = (Object[])f[i].get(o);
                    if(d!=null)
                        dic.put(name, d);
                }
                else if (possible.isEnum()) {
                    Enum d = (Enum)f[i].get(o);
                    if(d!=null)
                        dic.put(name, d.name());
                }
                else if(possible.isPrimitive()) {
                    Object d = f[i].get(o);
                    if(d!=null)
                        dic.put(name, d);
                }
                else {
                    Object d = f[i].get(o);
                    if(d!=null)
                        dic.put(name, d);
                }
            } catch (IllegalAccessException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return dic;
    }


    /**
     * json->클래스 형식으로 변환
     * @param object
     * @param ResultType
     * @param <T>
     * @return
     */
    public static <T> T fromJSON(JSONObject object, Class<T> ResultType) {
        // newInstance needs an accessible no-argument constructor; if it fails, data stays null
        // and null is returned.
        Field[] f = ResultType.getFields();
        T data = null;
        try {
            data = ResultType.newInstance();
            for (int i = 0, max = f.length; i < max; i++) {
                try {
                    String name = f[i].getName();
                    // opt returns null for a missing key. A key that holds JSON null gives the
                    // JSONObject.NULL sentinel, which a String or numeric field rejects with an
                    // exception caught below.
                    Object jsonvalue = object.opt(name);
                    Class<?> type = f[i].getType();

                    // Only keys present in the JSON are written, so every other field keeps the
                    // value the constructor gave it.
                    if (object.has(name)) {
                        if (type.isArray()) {
                            JSONArray ar = object.optJSONArray(name);
                            // A missing, non-array or empty value leaves the array field unchanged
                            // rather than setting an empty array.
                            if (ar == null || ar.length() <= 0) {
                                continue;
                            }
                            // Array.set unboxes into primitive component types. An element that
                            // does not fit is skipped and keeps the default, so [1,"x",3] read
                            // into an int[] gives {1,0,3}.
                            Object value = Array.newInstance(f[i].getType().getComponentType(), ar.length());

                            for (int j = 0, maxj = ar.length(); j < maxj; j++) {
                                try {
                                    Array.set(value, j, ar.get(j));
                                } catch (Exception e) {
                                }
                            }

                            f[i].set(data, value);
                        }
                        else if (type.isAssignableFrom(List.class) || type.isAssignableFrom(ArrayList.class)) {
                            JSONArray ar = object.optJSONArray(name);
                            if (ar != null && ar.length() > 0) {
                                // Elements keep their org.json form, so a nested object stays a
                                // JSONObject and is not converted.
                                List<Object> value = new ArrayList<>();
                                for (int j = 0, maxj = ar.length(); j < maxj; j++) {
                                    try {
                                        Object v = ar.get(j);
                                        if (v != null) {
                                            value.add(v);
                                        }
                                    } catch (JSONException e) {
                                    }
                                }
                                f[i].set(data, value);
                            }
                        }
                        else if (type.isEnum()) {
                            // Accepts either an enum instance or its name. An unknown name makes
                            // valueOf throw IllegalArgumentException, which is caught, and the
                            // field is left unchanged.
                            if (type.isInstance(jsonvalue)) {
                                f[i].set(data, jsonvalue);
                            } else if ((jsonvalue instanceof String)) {
                                f[i].set(data, Enum.valueOf((Class<Enum>) type, (String) jsonvalue));
                            }
                        }
                        else if (boolean.class.equals(type)) {
                            // Applies only to primitive boolean; optBoolean accepts a Boolean or
                            // the strings "true" or "false" in any case, and gives false for
                            // anything else.
                            f[i].set(data, object.optBoolean(name));
                        }
                        else {
                            // Field.set allows widening after unboxing, so JSON 5 fits a long or
                            // double field, but 5.5 put into an int field throws and is caught. A
                            // boxed Boolean field also comes here and needs an actual Boolean.
                            f[i].set(data, jsonvalue);
                        }
                    }
                } catch (IllegalAccessException | IllegalArgumentException | ClassCastException e) {
                    e.printStackTrace();
                }
            }
        } catch (IllegalAccessException e) {
            // Instantiation failures are logged and the method returns null.
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * map->클래스 형식으로 변환
     *
     * @param map
     * @param ResultType
     * @param <T>
     * @return
     */

    public static <T> T fromMap(Map<String, Object> map, Class<T> ResultType) {
        // Follows the same contract as fromJSON, but per-field failures are swallowed without
        // logging.
        Field[] f = ResultType.getFields();
        T data = null;
        try {
            data = ResultType.newInstance();
            for (int i = 0, max = f.length; i < max; i++) {
                String name;
                try {
                    name = f[i].getName();
                    if (map.containsKey(name)) {
                        Object jsonvalue = map.get(name);
                        Class<?> type = f[i].getType();

                        // String[] fields accept either an array or a comma-separated string;
                        // TextUtils.split("a,b", ",") gives {"a","b"}. Other array types go to the
                        // last branch.
                        if (type.isArray() && String[].class.equals(type)) {
                            if ((jsonvalue instanceof String[])) {
                                f[i].set(data, jsonvalue);
                            } else if ((jsonvalue instanceof String)) {
                                f[i].set(data, TextUtils.split((String) jsonvalue, ","));
                            }
                        } else if (type.isEnum()) {
                            if (type.isInstance(jsonvalue)) {
                                f[i].set(data, jsonvalue);
                            } else if ((jsonvalue instanceof String)) {
                                f[i].set(data, Enum.valueOf((Class<Enum>) type, (String) jsonvalue));
                            }
                        } else if (Boolean.class.equals(type)) {
                            if ((jsonvalue instanceof Boolean)) {
                                f[i].set(data, jsonvalue);
                            } else if ((jsonvalue instanceof String)) {
                                f[i].set(data, Boolean.parseBoolean((String) jsonvalue));
                            }
                        } else {
                            // A null value put into a primitive field throws
                            // IllegalArgumentException, which is swallowed, so the default stays.
                            f[i].set(data, jsonvalue);
                        }
                    }
                } catch (IllegalAccessException | IllegalArgumentException | ClassCastException e) {
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return data;
    }


    public interface OnGetAsyncAdvertisingIDListener {
        void onGetAsyncAdvertisingIDListener(@Nullable String advertisingId);
    }
    private static String _advertising_id;
    public static String getAdvertisingId()
    {
        return _advertising_id;
    }


    /**
     * Draws the drawable at its intrinsic size into an ARGB_8888 bitmap. A drawable with no
     * intrinsic size reports -1, which makes createBitmap throw.
     */
    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = AppCompatResources.getDrawable(context, drawableId);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Before Lollipop, wrapping and then mutating gives this drawable its own state
            // instead of sharing it with other users of the same resource.
            drawable = DrawableCompat.wrap(drawable).mutate();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must be set before draw; otherwise the drawable draws into an empty
        // rectangle.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }


    /**
     * CPU 아키텍처 조회
     *
     * @return
     */
    public static String getCPUType() {
        // A null os.arch would throw NullPointerException at the first contains call.
        String arch = System.getProperty("os.arch");
        String cpuType = "armv7";
        // "armeabi-v7" must be checked before "armeabi" because the second is a substring of the
        // first.
        if (arch.contains("armeabi-v7")) {
            cpuType = "armeabi-v7a";
        } else if (arch.contains("armeabi")) {
            cpuType = "armeabi";
        } else if (arch.contains("86")) {
            cpuType = "x86";
        } else if (arch.contains("mips")) {
            cpuType = "mips";
        } else if (arch.contains("aarch64") || arch.contains("arm64-v8a")) {
            cpuType = "aarch64";
        } else if (!arch.contains("armv7")) {
            cpuType = "unknown";
        }
        return cpuType;
    }


    public interface OnGetAsyncIsLimitAdTrackingListener {
        void onGetAsyncIsLimitAdTrackingListener(boolean isLimitAdTracking);
    }
    private static boolean _is_limit_ad_tracking;
    public static boolean getIsLimitAdTracking()
    {
        return _is_limit_ad_tracking;
    }

    public static String getAndroidId(Context context) {
        return Android.internalGetAndroidId(context);
    }

    public static String getDeviceID(Context context) {
        return null;
    }

    public static String getDeviceSerialNumber() {
        return null;
    }
    /**
     * 디바이스 고유번호 가져온다.
     * Settings.Secure.ANDROID_ID
     * @param context
     * @return
     */
    public static String internalGetAndroidId(Context context) {
        // Reads Settings.Secure.ANDROID_ID; from API 26 the platform scopes this value to the
        // app's signing key and the user.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }





    /**
     * Holds the first non-empty result for the life of the process, so a later locale change is
     * not seen. A null cache is computed again on the next call.
     */
    private static String device_language;

    public static String getLanguage() {
        if (TextUtils.isEmpty(device_language)) {
            try {
                // Lower-casing with Locale.US keeps the result independent of the current locale's
                // case rules, such as Turkish dotted and dotless i.
                String language = Locale.getDefault().getLanguage().toLowerCase(Locale.US);
                if(TextUtils.isEmpty(language))
                    device_language = null;
                else
                    device_language = language;
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        return device_language;
    }



    private static String device_country;

    public static String getCountry() {
        if (TextUtils.isEmpty(device_country)) {
            try {
                // Upper-cased with Locale.US for the same reason, to match ISO region codes.
                String country = Locale.getDefault().getCountry().toUpperCase(Locale.US);
                if(TextUtils.isEmpty(country))
                    device_country = null;
                else
                    device_country = country;
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        return device_country;
    }

    /**
     * Maps a language to a script-qualified code by trying three keys in order, "lang-script",
     * "lang_REGION" and bare "lang". Script and region come from the default Locale, not from the
     * argument. A table value of "exception" means "keep looking". Traces: zh with script Hans
     * gives "zh-hans"; zh, no script, region TW gives "zh-hant"; zh with region US falls back to
     * bare "zh", which is "exception", then langFixEx gives "zh-hant"; en gives "en"; an unlisted
     * language comes back unchanged, in its original case.
     */
    public static String getLanguageAddScriptCode(@NonNull String language) {
        JSONObject langFixJson;
        try {
            String temp = "{\"ko\":\"ko\",\"en\":\"en\",\"ja\":\"ja\",\"zh-hans\":\"zh-hans\",\"zh-hant\":\"zh-hant\",\"ru\":\"ru\",\"de\":\"de\",\"fr\":\"fr\",\"es\":\"es\",\"id\":\"id\",\"th\":\"th\",\"tr\":\"tr\",\"vi\":\"vi\",\"it\":\"it\",\"pt\":\"pt\",\"zh\":\"exception\",\"zh_HK\":\"zh-hant\",\"zh_TW\":\"zh-hant\",\"zh_MO\":\"zh-hant\",\"zh_CN\":\"zh-hans\",\"zh_SG\":\"zh-hans\"}";
            langFixJson = new JSONObject(temp);
        } catch (JSONException e) {
            e.printStackTrace();
            return language;
        }

        JSONObject langFixEx;
        try {
            String temp2 = "{\"zh\":\"zh-hant\"}";
            langFixEx = new JSONObject(temp2);
        } catch (JSONException e) {
            e.printStackTrace();
            langFixEx = null;
        }

        String langCode = null;
        String langCodeEx = null;


        String fixLang = language.toLowerCase(Locale.US);
        String scriptCode = null;
        // getScript exists from API 21, so earlier versions keep scriptCode null. On 21 and later,
        // a locale without a script gives "" rather than null.
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                scriptCode = Locale.getDefault().getScript();
            } catch (Exception e) {
                e.getStackTrace(); //support API 21+
            }
        }
        String regionCode = Locale.getDefault().getCountry().toUpperCase(Locale.US);
        // A region missing from the ISO country list, such as "" or "419", is treated as invalid.
        boolean isValidCode = Arrays.asList(Locale.getISOCountries()).contains(regionCode);
        // On API 21 and later scriptCode is never null, so an invalid region is simply dropped.
        // Before 21, the lower-cased region takes the script's place.
        if (!isValidCode) {
            if (scriptCode != null) {
                regionCode = null; //outRegion is exception
            } else {
                scriptCode = regionCode.toLowerCase(Locale.US);
                regionCode = null;
            }
        }
        if (scriptCode != null) {
            // The whole key is lower-cased so that "Hans" matches "zh-hans". An empty script gives
            // a key such as "en-", which matches nothing.
            String scriptLang = String.format("%s-%s", fixLang, scriptCode).toLowerCase(Locale.US);
            try {
                langCode = langFixJson.optString(scriptLang, null);
                if (langCode != null) {
                    if (!langCode.equals("exception")) {
                        return langCode;
                    }
                    langCode = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (regionCode != null) {
            // The region part keeps its upper case to match keys like "zh_TW".
            String regionLang = String.format("%s_%s", fixLang, regionCode);
            try {
                langCode = langFixJson.optString(regionLang, null);
                if (langCode != null) {
                    if (!langCode.equals("exception")) {
                        return langCode;
                    }
                    langCode = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached with langCode null whenever neither the script lookup nor the region lookup
        // returned.
        if (langCode == null) {
            fixLang = language.toLowerCase(Locale.US);
            try {
                langCode = langFixJson.optString(fixLang, null);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        if (langCode == null) {
            return language;
        }
        // In the table only bare "zh" maps to "exception"; langFixEx then resolves it by the
        // lower-cased language.
        if (langCode.equals("exception")) { //exception lang code
            if (langFixEx != null) {
                try {
                    langCodeEx = langFixEx.optString(fixLang, null);
                } catch (Exception e) {
                }
            }
        } else {
            langCodeEx = langCode;
        }

        if (langCodeEx == null) {
            return language;
        }
        return langCodeEx;
    }
    public static String getLanguageCode() {
        // Feeds the cached device language through the script and region mapping.
        return Android.getLanguageAddScriptCode(Android.getLanguage());
    }


    /**
     * 이동 국가 번호(Mobile Country Code) 조회
     * @param context
     * @return
     */
    public static String getMobileCountryCode(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = manager.getNetworkOperator();

            if (TextUtils.isEmpty(networkOperator)) {
                if (manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                    networkOperator = manager.getSimOperator();
                }
            }
            if (!TextUtils.isEmpty(networkOperator)) {
                // A non-empty string shorter than three characters throws inside substring, which
                // is caught, and the method returns null.
                return networkOperator.substring(0, 3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 이동 통신망 번호(Mobile Network Code) 조회
     * @param context
     * @return
     */
    public static String getMobileNetworkCode(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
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

    public static String getNetworkCountryIso(Context context)
    {
        try {
            // Returns the ISO country of the registered network, lower-case per the platform; it
            // can be empty when the device is not registered.
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 디바이스 모델 조회
     *
     * @return
     */
    public static String getDeviceModel() {
        try {
            return Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 디바이스 os 버전
     *
     * @return
     */
    public static String getOSVersion() {
        try {
            return Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 디바이스 os 버전 코드
     *
     * @return
     */
    public static int getOSVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    public static String getPackageName(Context context) {
        try {
            String packageName = context.getPackageName();
            // Looks the name up again through ApplicationInfo, so a lookup failure shows up as
            // null.
            return context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 앱 버전
     *
     * @param c
     * @return
     */
    public static String getAppVersion(Context c) {
        try {
            PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 앱 버전 코드
     *
     * @param c
     * @return
     */
    public static int getAppVersionCode(Context c) {
        try {
            PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            // Returns -1 when the lookup throws, which callers can use to spot a failure.
            return info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * 어플리케이션 이름을 조회한다.
     *
     * @param context
     * @return
     */
    public static String getApplicationName(Context context) {
        // A null context gives an empty string instead of throwing.
        return (context != null ? context.getApplicationInfo().loadLabel(context.getPackageManager()).toString() : "");
    }


    /**
     * 상태바 높이를 조회한다
     *
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        // Extra-large (tablet) layouts always get 0. Other layouts read the system dimen
        // "status_bar_height" by name, and also get 0 if it is not found.
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) { //태블릿이 아니면

            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return 0;
    }

    /**
     * 권한이 있는지 여부
     *
     * @param context
     * @param permName
     * @return
     */
    public static Boolean isGrantedPermission(Context context, String permName)
    {
        try
        {
            // PermissionChecker also checks app-ops, so a granted permission whose app op is
            // denied reports false. The boxed result is never null.
            if (PermissionChecker.checkCallingOrSelfPermission(context, permName) == PackageManager.PERMISSION_GRANTED)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 디바이스 핸드폰번호 조회
     * READ_PHONE_STATE 권한이 필요하다.
     *
     * @return
     */
    public static String getMobileDeviceNumber(Context context) {
        return Android.internalGetMobileDeviceNumber(context);
    }

    /**
     * 디바이스 핸드폰번호 조회
     * READ_PHONE_STATE 권한이 필요하다.
     *
     * @return
     */
    public static String internalGetMobileDeviceNumber(Context context) {
        try {
            // API 23 to 25 need READ_PHONE_STATE and API 26 and up need READ_PHONE_NUMBERS. Below
            // 23 no runtime check is done because permissions are granted at install. A
            // SecurityException is caught and the method returns null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if(context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)!=PackageManager.PERMISSION_GRANTED) {
                    return null;
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if(context.checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS)!=PackageManager.PERMISSION_GRANTED) {
                    return null;
                }
            }
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telManager.getLine1Number(); //010-xxxx-xxxx
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    //Map->json
    public static Object mapToJSON(Object data)
    {
        try
        {
            if (data instanceof Map)
            {
                JSONObject obj = new JSONObject();
                Map map = (Map) data;
                Iterator iter = map.keySet().iterator();
                while (iter.hasNext())
                {
                    Object key = iter.next();
                    obj.put(key.toString(), mapToJSON(map.get(key)));
                }
                return obj;
            }
            else if (data instanceof Iterable)
            {
                JSONArray array = new JSONArray();

                for (Object d : (Iterable) data)
                {
                    array.put(mapToJSON(d));
                }
                return array;
            }
            else
            {
                return data;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    public static void runOnMainThread(Runnable runnable)
    {
        Handler handler = new Handler(Looper.getMainLooper());
        // On the main thread the runnable finishes before this returns; from any other thread it
        // is only queued and the call returns at once.
        if (Looper.getMainLooper().getThread() == Thread.currentThread())
        {
            runnable.run();
        }

        else
        {
            handler.post(runnable);
        }
    }

    /**
     * 객체를 string으로 변환한다.
     *
     * @param obj
     * @return
     */
    public static String serialize(Object obj)
    {
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutput out = new ObjectOutputStream(bos);
            out.writeObject(obj);
            return new BigInteger(bos.toByteArray()).toString(16);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 문자열을 객체로 변환한다.
     *
     * @param hexString
     * @return
     */
    public static Object deserialize(String hexString)
    {
        try
        {
            // Any parse, stream or class-loading failure ends in null with nothing logged; callers
            // cast the result themselves.
            BigInteger bigint = new BigInteger(hexString, 16);
            byte[] bytes = bigint.toByteArray();
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            ObjectInput in = new ObjectInputStream(bis);
            return in.readObject();
        }
        catch (Exception e)
        {
        }
        return null;
    }


    /**
     * A null array gives an empty list. Nested arrays and objects are converted recursively, and
     * JSONObject.NULL entries are kept as that sentinel.
     */
    public static List<Object> jsonToList(JSONArray value) {
        List<Object> dic = new ArrayList<>();
        if (value != null) {
            for (int i = 0; i < value.length(); i++) {
                Object item = value.opt(i);
                if (item != null) {
                    if (item instanceof JSONArray) {
                        item = jsonToList((JSONArray) item);
                    } else if (item instanceof JSONObject) {
                        item = jsonToMap((JSONObject) item);
                    }
                    dic.add(item);
                }
            }
        }
        return dic;
    }

    public static Map<String, Object> jsonToMap(JSONObject value) {
        // LinkedHashMap keeps the JSON key iteration order. Nested values are converted through
        // jsonToList and jsonToMap.
        Map<String, Object> dic = new LinkedHashMap<>();
        Iterator<String> keys = value.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object item = value.opt(key);
            if (item != null && item instanceof JSONArray) {
                item = jsonToList((JSONArray) item);
            } else if (item != null && item instanceof JSONObject) {
                item = jsonToMap((JSONObject) item);
            }
            dic.put(key, item);
        }
        return dic;
    }

    public static String jsonOptString(JSONObject object, String key, String defStr)
    {
        if(object == null) {
            return defStr;
        }
        // optString gives non-string values in string form, so {"k":5} returns "5" and a nested
        // empty object, {"k":{}}, gives "{}", which is treated as missing and returns defStr.
        String str = object.optString(key, defStr);
        if("{}".equals(str)) {
            return defStr;
        }
        return str;
    }

    public static Object invokeStaticMethod(String className, String methodName, Object[] args)
    {
        try
        {
            Class mClass = Class.forName(className);
            // getMethods lists public methods, inherited ones included, and the match is on name
            // only. With overloads, the first one in this unordered list is called whatever the
            // argument types.
            Method[] methods = (Method[]) mClass.getMethods();

            for (int i = 0; i < methods.length; i++)
            {
                if (methods[i].getName().equals(methodName))
                {
                    if (methods[i].getReturnType().getName().equals("void"))
                    {
                        // The null receiver requires a static method. A void method returns null
                        // on success, and any failure or an unknown name ends in "", so callers
                        // must tell "" apart from a genuine string result.
                        methods[i].invoke(null, args);
                        return null;
                    }
                    else
                    {
                        return methods[i].invoke(null, args);
                    }
                }
            }
        }
        catch (Exception e)
        {
        }

        return "";
    }

    public static boolean hasDangerousPermissions(Context context) {
        boolean result = false;
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            String packageName = context.getPackageName();

            // requestedPermissions lists what the manifest asks for, not what has been granted. A
            // manifest with none makes the loop throw, which is caught, so the result is false.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;

            for (String permission : permissions) {
                try {
                    PermissionInfo permissionInfo = context.getPackageManager().getPermissionInfo(permission, 0);
                    PermissionGroupInfo groupInfo = context.getPackageManager().getPermissionGroupInfo(permissionInfo.group, 0);
                    // The permission is counted only if its group is one of the nine named groups;
                    // a lookup that throws for one permission is logged and the loop moves on.
                    if (groupInfo != null && (
                            Manifest.permission_group.PHONE.equals(groupInfo.name) ||
                            Manifest.permission_group.STORAGE.equals(groupInfo.name) ||
                                    Manifest.permission_group.CONTACTS.equals(groupInfo.name) ||
                                    Manifest.permission_group.MICROPHONE.equals(groupInfo.name) ||
                                    Manifest.permission_group.LOCATION.equals(groupInfo.name) ||
                                    Manifest.permission_group.CAMERA.equals(groupInfo.name) ||
                                    Manifest.permission_group.CALENDAR.equals(groupInfo.name) ||
                                    Manifest.permission_group.SMS.equals(groupInfo.name) ||
                                    Manifest.permission_group.SENSORS.equals(groupInfo.name) )) {
                        // There is no break: the remaining permissions are still checked, but the
                        // result stays true.
                        result = true;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
