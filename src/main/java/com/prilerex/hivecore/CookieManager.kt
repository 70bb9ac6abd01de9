/*
 * Reads, writes and expires cookies in the Android WebView cookie store by domain, and installs a
 * java.net CookieHandler so HTTP client Cookie and Set-Cookie headers use that same store. Readers
 * split the store's "name=value; name=value" string on ";" and then on "=", and URL-decode the
 * parts. Writers URL-encode values and add path=/ and domain attributes. Every write or removal
 * ends with syncCookie so changes are persisted. On pre-Lollipop devices, startSync must run
 * before syncCookie or stopSync, because CookieSyncManager.getInstance fails until createInstance
 * has been called.
 */
package com.prilerex.hivecore

import android.webkit.CookieSyncManager
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.CookieHandler
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Arrays

object CookieManager {
    // Bridges java.net cookie handling to the WebView cookie store
    private val HttpClientCookieHandler: CookieHandler = object : CookieHandler() {
        private val webViewCookieManager: android.webkit.CookieManager = android.webkit.CookieManager.getInstance()

        @Throws(IOException::class)
        override fun get(uri: URI?, requestHeaders: Map<String, List<String>>): Map<String, List<String>> {
            // A URI with no stored cookies gives an empty string, so the returned map always holds
            // exactly one "Cookie" entry, possibly empty.
            val cookies: String? = webViewCookieManager.getCookie(uri?.toString())
            val cookiesString: String = cookies ?: ""
            return mutableMapOf<String, List<String>>().also {
                it["Cookie"] = Arrays.asList(cookiesString)
            }
        }

        @Throws(IOException::class)
        override fun put(uri: URI?, responseHeaders: Map<String, List<String>>?) {
            // Null headers are ignored. Header names match case-insensitively, and each Set-Cookie
            // or Set-Cookie2 value is stored separately under the full request URI string.
            responseHeaders?.let {
                for (key in it.keys) {
                    if (key.equals("Set-Cookie", ignoreCase = true) || key.equals("Set-Cookie2", ignoreCase = true)) {
                        val cookies: List<String> = it[key] ?: continue
                        for (cookie in cookies)
                            webViewCookieManager.setCookie("$uri", cookie)
                    }
                }
            }
        }
    }

    /**
     * Older platforms persist through CookieSyncManager after pruning expired cookies, while
     * Lollipop and later write the store to disk with flush.
     */
    private fun syncCookie() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            android.webkit.CookieManager.getInstance().removeExpiredCookie()
            CookieSyncManager.getInstance().sync()
        } else
            android.webkit.CookieManager.getInstance().flush()
    }

    /**
     * Example: a store string "a=1; b=x%3Dy" yields {a=1, b=x=y}. If a name repeats, the later
     * value overwrites the earlier one.
     */
    fun getCookie(domain: String): Map<String, String> {
        val result = mutableMapOf<String, String>()
        val cookieString = android.webkit.CookieManager.getInstance().getCookie(domain) ?: return result
        val arr = cookieString.split(";").dropLastWhile { it.isEmpty() }
        arr.forEach {
            // Splitting on the first "=" keeps the rest of the text, including any further "=", as
            // the value. dropLastWhile strips trailing empty parts, so "a=" gives size 1 and is skipped.
            val arr1 = it.split("=", limit = 2).dropLastWhile { it.isEmpty() }
            if (arr1.size > 1) {
                try {
                    // A decode failure drops only this pair, and the rest of the string is still
                    // parsed.
                    var key = URLDecoder.decode(arr1[0], "UTF-8")
                    val value = URLDecoder.decode(arr1[1], "UTF-8")
                    // Only one leading space is removed, which is the one left after splitting on
                    // ";".
                    if (key.startsWith(" "))
                        key = key.substring(1)
                    result[key] = value
                } catch (e: Exception) {
                    if (Logger.coreLogEnable)
                        e.printStackTrace()
                }
            }
        }
        return result
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun removeCookie(domain: String, key: String) {
        val cookieManager = android.webkit.CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        val cookieString = cookieManager.getCookie(domain) ?: return
        val arr = cookieString.split(";").dropLastWhile { it.isEmpty() }
        arr.forEach {
            // This splits on every "=", but only the name in index 0 is used, so values that
            // contain "=" do not matter.
            val arr1 = it.split("=").dropLastWhile { it.isEmpty() }
            if (arr1.isNotEmpty()) {
                // Names are compared case-insensitively after trimming whitespace and control
                // characters.
                if (key.equals(arr1[0].trim { it <= ' ' }, ignoreCase = true)) {
                    // Two expired writes are made, one without attributes and one with path=/ and
                    // domain, to match either way the cookie may have been stored.
                    cookieManager.setCookie(domain, "${arr1[0].trim { it <= ' ' }}=;expires=Sat, 1 Jan 2000 00:00:01 UTC;")
                    cookieManager.setCookie(domain, "${arr1[0].trim { it <= ' ' }}=;expires=Sat, 1 Jan 2000 00:00:01 UTC; path=/; domain=$domain;")
                }
            }
        }
        syncCookie()
    }


    fun setCookie(domain: String, key: String, value: String) {
        val cookieManager = android.webkit.CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        try {
            val encodeValue: String = URLEncoder.encode(value, "UTF-8")
            // Only the value is URL-encoded, so "a b" is stored as "a+b", while the key is written
            // exactly as given.
            val keyValue = String.format("%s=%s; path=/; domain=%s", key, encodeValue, domain)
            cookieManager.setCookie(domain, keyValue)
        } catch (ex: Exception) {
            if (Logger.coreLogEnable)
                ex.printStackTrace()
        }
        syncCookie()
    }


    fun startSync() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
            CookieSyncManager.createInstance(HiveCoreInitProvider.initContext).startSync()
        // The handler is installed only when it is not already the default, and it replaces any
        // other default handler.
        if (CookieHandler.getDefault() == null || CookieHandler.getDefault() !== HttpClientCookieHandler)
            CookieHandler.setDefault(HttpClientCookieHandler)
    }


    fun stopSync() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
            CookieSyncManager.getInstance().stopSync()
    }

    @Suppress("unused")
    fun setCookie(domain: String, mapCookie: Map<String, String>) {
        val cookieManager = android.webkit.CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        mapCookie.forEach {
            // A null value is written as an empty string. Each entry is encoded and stored
            // separately, and a failure skips only that entry.
            val (key: String, value: String) = it.key to (it.value ?: "")
            try {
                val encodeValue: String = URLEncoder.encode(value, "UTF-8")
                val keyValue = String.format("%s=%s; path=/; domain=%s;", key, encodeValue, domain)
                cookieManager.setCookie(domain, keyValue)
            } catch (ex: Exception) {
                if (Logger.coreLogEnable)
                    ex.printStackTrace()
            }
        }
        syncCookie()
    }


    /**
     * A list is returned because the store can report the same name more than once. Names match
     * case-insensitively, and an empty list means no match or no cookies.
     */
    fun getCookie(domain: String, key: String): MutableList<String> {
        val listValue = mutableListOf<String>()
        val cookieString = android.webkit.CookieManager.getInstance().getCookie(domain) ?: return listValue
        val arr = cookieString.split(";").dropLastWhile { it.isEmpty() }
        arr.forEach {
            val arr1 = it.split("=", limit = 2).dropLastWhile { it.isEmpty() }
            if (arr1.size > 1) {
                if (key.equals(arr1[0].trim { it <= ' ' }, ignoreCase = true)) {
                    try {
                        listValue.add(URLDecoder.decode(arr1[1], "UTF-8"))
                    } catch (e: Exception) {
                        if (Logger.coreLogEnable)
                            e.printStackTrace()
                    }
                }
            }
        }
        return listValue
    }


    /**
     * Every name currently visible for the domain is expired. Cookies the store does not return
     * for this domain are left untouched.
     */
    fun removeCookie(domain: String) {
        val cookieManager = android.webkit.CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        val cookieString = cookieManager.getCookie(domain) ?: return
        val arr = cookieString.split(";").dropLastWhile { it.isEmpty() }
        arr.forEach {
            val arr1 = it.split("=").dropLastWhile { it.isEmpty() }
            if (arr1.isNotEmpty()) {
                // Every cookie name returned for this domain is expired, both without and with the
                // path and domain attributes that setCookie writes.
                cookieManager.setCookie(domain, "${arr1[0].trim { it <= ' ' }}=;expires=Sat, 1 Jan 2000 00:00:01 UTC;")
                cookieManager.setCookie(domain, "${arr1[0].trim { it <= ' ' }}=;expires=Sat, 1 Jan 2000 00:00:01 UTC; path=/; domain=$domain;")

            }
        }
        syncCookie()
    }
}
