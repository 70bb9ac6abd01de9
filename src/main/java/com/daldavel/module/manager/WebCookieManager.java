/*
 * Wraps the WebView CookieManager so the app can read, write and delete cookies by URL, and shares
 * that store with java.net HTTP code. startSync installs HttpClientCookieHandler as the default
 * CookieHandler. After that, requests take their Cookie header from the WebView store, and
 * Set-Cookie response headers are written back into it. Writes and removals end with syncCookie,
 * which uses CookieSyncManager below API 21 and flush from 21 up. Readers split the stored string,
 * shaped like "a=1; b=2", on ";" and then on "=".
 */
package com.daldavel.module.manager;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WebCookieManager {
    public static void startSync(Context context) {
        if (Build.VERSION.SDK_INT < 21)
            CookieSyncManager.createInstance(context).startSync();

        // Sets the handler unless it is already the default, so calling startSync again changes
        // nothing.
        if (CookieHandler.getDefault() == null
                || CookieHandler.getDefault() != HttpClientCookieHandler)
            CookieHandler.setDefault(HttpClientCookieHandler);
    }

    public static void stopSync(Context context) {
        if (Build.VERSION.SDK_INT < 21)
            CookieSyncManager.getInstance().stopSync();
    }

    public static void syncCookie() {
        // Older platforms drop expired cookies and ask the sync manager to write; from API 21,
        // flush persists the store directly.
        if (Build.VERSION.SDK_INT < 21) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeExpiredCookie();
            CookieSyncManager.getInstance().sync();
        } else
            CookieManager.getInstance().flush();
    }

    public static void removeCookie(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String cookiesString = cookieManager.getCookie(url);
        // if have no cookie
        if (cookiesString == null) {
            return;
        }
        String[] cookies = cookiesString.split(";");
        // For "sid=abc; lang=en" this expires "sid" and "lang". A bare "=" segment splits to an
        // empty array, which the length check skips.
        for (String idx : cookies) {
            String[] details = idx.split("=");
            if (details.length > 0) {
                // Each name is overwritten twice with an empty, already expired value. The first
                // write uses the default path and domain, the second uses path=/ and the url's
                // host, so a cookie set either way is replaced.
                cookieManager.setCookie(url, details[0].trim()
                        +"=;expires=Sat, 1 Jan 2000 00:00:01 UTC;");
                cookieManager.setCookie(url, details[0].trim()
                        +"=;expires=Sat, 1 Jan 2000 00:00:01 UTC; path=/; domain=" + domainOf(url) + ";");
            }
        }
        WebCookieManager.syncCookie();
    }

    public static void removeCookie(String url, String cookieName) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String cookiesString = cookieManager.getCookie(url);
        // if have no cookie
        if (cookiesString == null) {
            return;
        }
        String[] cookies = cookiesString.split(";");
        for (String idx : cookies) {
            String[] details = idx.split("=");
            // Names are trimmed and compared ignoring case. Every matching entry is expired in the
            // same two forms as in removeCookie(url).
            if (details.length > 0 && cookieName.equalsIgnoreCase(details[0].trim())) {
                cookieManager.setCookie(url, details[0].trim()
                        +"=;expires=Sat, 1 Jan 2000 00:00:01 UTC;");
                cookieManager.setCookie(url, details[0].trim()
                        +"=;expires=Sat, 1 Jan 2000 00:00:01 UTC; path=/; domain=" + domainOf(url) + ";");
            }
        }
        WebCookieManager.syncCookie();
    }

    public static Map<String, String> getCookie(String url) {
        // LinkedHashMap keeps header order; a repeated name keeps its first position but takes the
        // last value.
        Map<String, String> cookieMap = new LinkedHashMap<String, String>();
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(url);
        if(cookies == null)
            return cookieMap;

        String[] cookiesArr = cookies.split(";");
        for (int i = 0; i < cookiesArr.length; i++) {
            // The value is all the text after the first "=", so it may hold "=" itself.
            String[] splitStr = cookiesArr[i].split("=", 2);
            // Entries with no "=" or an empty value are skipped, so "x=" adds nothing.
            if(splitStr.length > 1 && splitStr[1].length() > 0) {
                try {
                    // Both parts are URL-decoded to match the setCookie overloads, so "a%3Db"
                    // becomes "a=b". A malformed escape throws and drops only that entry.
                    String key = URLDecoder.decode(splitStr[0], "UTF-8");
                    String value = URLDecoder.decode(splitStr[1], "UTF-8");
                    // Entries after the first carry the space that follows ";", and only that one
                    // leading space is removed.
                    if(key.startsWith(" ")){
                        key = key.substring(1);
                    }
                    cookieMap.put(key, value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return cookieMap;
    }

    /**
     * Returns every value stored under the name, since the string may hold a name more than once.
     * The name is trimmed and compared ignoring case but not decoded, and the list is empty when
     * nothing matches.
     */
    public static List<String> getCookie(String url, String cookieName) {
        List<String> cookieList = new ArrayList<String>();

        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(url);
        if(cookies == null)
            return cookieList;

        String[] cookiesArr = cookies.split(";");
        for (int i = 0; i < cookiesArr.length; i++) {
            String[] splitStr = cookiesArr[i].split("=", 2);
            if(splitStr.length > 1 && splitStr[1].length() > 0) {
                if(cookieName.equalsIgnoreCase(splitStr[0].trim())) {
                    try {
                        String value = URLDecoder.decode(splitStr[1], "UTF-8");
                        cookieList.add(value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return cookieList;
    }

    public static void setCookie(String url, String cookie) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        try {
            // The string is passed on unchanged, so the caller supplies any path, domain or expiry
            // attributes.
            cookieManager.setCookie(url, cookie);
        } catch (Exception e) {
            e.printStackTrace();
        }
        WebCookieManager.syncCookie();
    }

    public static void setCookie(String url, String cookieName, String cookieValue) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        try {
            // The value is URL-encoded and getCookie decodes it. The url's host is used as the
            // domain attribute.
            cookieManager.setCookie(url, String.format("%s=%s; path=/; domain=%s", cookieName, URLEncoder.encode(cookieValue, "UTF-8"), domainOf(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        WebCookieManager.syncCookie();
    }

    public static void setCookie(String url, Map<String, String> cookie) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        for(Map.Entry<String, String> entry : cookie.entrySet()){
            String name = entry.getKey();
            String value = entry.getValue();

            // A null value is written as an empty one rather than skipped.
            if(value == null) {
                value = new String();
            }

            try {
                // URLEncoder writes a space as "+", and the URLDecoder in getCookie turns it back
                // into a space.
                cookieManager.setCookie(url, String.format("%s=%s; path=/; domain=%s;", name, URLEncoder.encode(value, "UTF-8"), domainOf(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        WebCookieManager.syncCookie();
    }

    private static String domainOf(String url) {
        try {
            String host = new URI(url).getHost();
            return host != null ? host : url;
        } catch (URISyntaxException e) {
            return url;
        }
    }

    public static String getCookieString(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        return cookieManager.getCookie(url);
    }

    /**
     * Bridges java.net cookie handling to the WebView store; it acts only once startSync has made
     * it the default.
     */
    public static CookieHandler HttpClientCookieHandler = new CookieHandler() {

        private CookieManager webviewCookieManager = CookieManager.getInstance();

        @Override
        public Map<String, List<String>> get(URI uri,
                Map<String, List<String>> requestHeaders) throws IOException {
            String url = uri.toString();
            // The whole WebView cookie string goes out as one Cookie header value, empty when the
            // store has none for this url.
            String cookie = webviewCookieManager.getCookie(url);
            if(cookie == null)
                cookie = "";
            Map<String, List<String>> returnedMap = new HashMap<String, List<String>>();
            returnedMap.put("Cookie", Arrays.asList(cookie));
            return returnedMap;
        }

        @Override
        public void put(URI uri, Map<String, List<String>> responseHeaders)
                throws IOException {
            String url = uri.toString();
            for (String headerKey : responseHeaders.keySet()) {

                // HttpURLConnection header maps use a null key for the status line, so that entry
                // is skipped.
                if (headerKey == null)
                    continue;

                // Each Set-Cookie or Set-Cookie2 value, with the header name matched ignoring
                // case, is stored as received against the request url.
                if (headerKey.equalsIgnoreCase("Set-Cookie")
                        || headerKey.equalsIgnoreCase("Set-Cookie2")) {
                    for (String headerValue : responseHeaders.get(headerKey))
                        webviewCookieManager.setCookie(url, headerValue);
                }
            }

        }

    };
}
