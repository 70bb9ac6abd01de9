/*
 * WebView that checks every URL it loads or posts against a whitelist, which is a JSON array in
 * Configuration. When a URL fails the check, it turns off JavaScript and removes every interface
 * added through addJavascriptInterface, but the request still goes ahead. GET requests to http(s)
 * URLs get a theme query parameter. POST bodies that parse as a JSON object get the theme key
 * added. The CI variants run the body through putCI and always send a POST when that succeeds.
 */
package com.galvivo.ui

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.webkit.WebView
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.putCI
import org.json.JSONArray
import org.json.JSONObject

open class HiveWebView : WebView {
    // Names of the added JavaScript interfaces, removed again for non-whitelisted domains
    private var jsInterfaceNames = mutableSetOf<String>()

    @SuppressLint("JavascriptInterface", "AddJavascriptInterface")
    override fun addJavascriptInterface(obj: Any, name: String) {
        jsInterfaceNames.add(name)

        super.addJavascriptInterface(obj, name)
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * The names stay in the set, so later calls remove the same interfaces again. This class never
     * turns JavaScript back on.
     */
    open fun blacklistDomain() {
        Logger.w("[HiveWebView - blacklistDomain")
        settings.javaScriptEnabled = false
        jsInterfaceNames.forEach { name ->
            super.removeJavascriptInterface(name)
        }
    }

    companion object {
        /**
         * Returns true for any URL whose scheme is not http or https, including one with no
         * scheme. For http(s), a whitelist entry matches when its protocol is blank, "null" or
         * equal to the scheme ignoring case, and its host is the domain itself or ends in "." plus
         * the domain. With domain "example.com", "a.example.com" matches but "badexample.com" does
         * not. A blank list, a parse failure or no matching entry gives false.
         */
        fun isWhitelistDomain(inputUrl: String): Boolean {
            try {
                val inputUri = Uri.parse(inputUrl)
                Logger.v("[HiveWebView - isWhitelistDomain] input protocol / domain : ${inputUri.scheme} / ${inputUri.host}")
                if (inputUri.scheme.equals("http", true) || inputUri.scheme.equals("https", true)) {
                    val whiteDomainList = com.prilerex.hivecore.Configuration.whiteListDomains

                    if (whiteDomainList.isNullOrBlank()) {
                        Logger.w("[HiveWebView - isWhitelistDomain] whiteList is empty.")
                        return false
                    } else {
                        Logger.w("[HiveWebView - isWhitelistDomain] saved whiteList is not empty.")
                    }

                    val arr = JSONArray(whiteDomainList)
                    if (arr.length() > 0) {
                        for (i in 0 until arr.length()) {
                            // Entries that are not JSON objects are skipped.
                            val whiteDomainJson = arr.optJSONObject(i) ?: continue

                            try {
                                val whiteDomainProtocol = whiteDomainJson.optString("protocol")
                                val whiteDomainName = whiteDomainJson.optString("domain")

                                // optString gives an empty string for a missing key and the text
                                // "null" for JSON null, so both mean "any protocol".
                                val isWhiteProtocolValid =
                                    whiteDomainProtocol.isNullOrBlank() || whiteDomainProtocol == "null" || whiteDomainProtocol.equals(inputUri.scheme, true)
                                val isWhiteDomainValid =
                                    if (!whiteDomainName.isNullOrBlank() && whiteDomainName != "null") {
                                        (inputUri.host == whiteDomainName || inputUri.host?.endsWith(
                                            ".$whiteDomainName",
                                            true
                                        ) == true)
                                    } else {
                                        false
                                    }

                                if (isWhiteProtocolValid && isWhiteDomainValid) {
                                    return true
                                }
                            } catch (e: Exception) {
                                Logger.w("[HiveWebView - isWhitelistDomain] whiteDomainJson Exception: $e")
                            }
                        }
                    }
                } else {
                    return true
                }
            } catch (e: Exception) {
                Logger.w("[HiveWebView - isWhitelistDomain] Exception: $e")
            }

            Logger.w("[HiveWebView - isWhitelistDomain] inputDomain was invalid: $inputUrl")
            return false
        }
    }

    /**
     * A failed whitelist check only strips JavaScript; the URL is still loaded.
     */
    override fun loadUrl(url: String) {
        var updatedUrl = url

        Logger.v("[HiveWebView - GET] $updatedUrl")
        if (!isWhitelistDomain(updatedUrl)) {
            blacklistDomain()
        }

        val parsedUri = Uri.parse(updatedUrl)
        // This scheme check is case-sensitive, unlike the one in isWhitelistDomain. URLs
        // containing the excluded host text are loaded without the theme parameter.
        if (parsedUri.scheme == "http" || parsedUri.scheme == "https") {
            if (!updatedUrl.contains("appleid.apple.com")) {
                val builder = parsedUri.buildUpon().appendQueryParameter(HiveKeys.KEY_hive_theme.value,
                    Configuration.hiveTheme.lowerCaseValue
                )

                updatedUrl = builder
                    .build()
                    .toString()
            }
        }

        super.loadUrl(updatedUrl)
    }

    /**
     * Sends a POST whose body holds only the putCI fields, not a GET.
     */
    open fun loadUrlCI(url: String) {
        postUrlCI(url, null)
    }

    override fun postUrl(
        url: String,
        postData: ByteArray
    ) {
        var updatedPostData: ByteArray = postData
        Logger.v("[HiveWebView - POST] url=$url\ndata=${String(postData, Charsets.UTF_8)}")
        if (!isWhitelistDomain(url)) {
            blacklistDomain()
        }

        try {
            // The theme key is added only when the whole body parses as a JSON object; put
            // overwrites an existing value. Any other body is sent unchanged.
            val resultJson = JSONObject(String(postData, Charsets.UTF_8))
            resultJson.put(HiveKeys.KEY_hive_theme.value, Configuration.hiveTheme.lowerCaseValue)

            val postDataJson = resultJson.toString()
            updatedPostData = postDataJson.toByteArray(Charsets.UTF_8)
        } catch (e: Exception) {
            Logger.v("[HiveWebView - POST] postData is not json-string")
        }

        super.postUrl(url, updatedPostData)
    }

    open fun postUrlCI(url: String, postData: ByteArray?) {
        var postDataCI: ByteArray? = postData
        try {
            // A null body becomes a new JSON object holding only the putCI fields. If parsing
            // fails, the original bytes are kept.
            val data = postData?.toString(charset = Charsets.UTF_8)?.let { jsonData ->
                JSONObject(jsonData).putCI()
            } ?: JSONObject().putCI()

            postDataCI = data.toString().toByteArray(charset = Charsets.UTF_8)
        } catch (e: Exception) {
            Logger.w("$e")
        }

        // Falls back to a GET only when the body is still null, which happens only if a null body
        // could not be built into JSON.
        postDataCI?.let {
            postUrl(url, it)
        } ?: loadUrl(url)
    }
}
