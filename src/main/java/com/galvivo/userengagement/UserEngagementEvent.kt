/*
 * Parses a deep-link style URI string into scheme, host, path and query parts, checks them and
 * builds JSON forms of the result. The init block runs the scheme, host and path checks in that
 * order, then stores the output of toJsonWithQueryData in ueJsonData, which toEventsString later
 * wraps. A companion object holds one process-wide map of pending query parameters. Callers set
 * that map, and it is copied and cleared on first use, so each stored set is handed out once.
 */
package com.galvivo.userengagement

import android.net.Uri
import com.galvivo.base.Android
import com.galvivo.promotion.PromotionImpl
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class UserEngagementEvent @Throws(Exception::class) constructor(arg: String) {

    private lateinit var uri: Uri
    var scheme: String? = null
        private set
    var host: String? = null
        private set
    var path: String? = null
        private set
    var query: String? = null
        private set
    private lateinit var queryParameterNames: Set<String>
    private var queryData: String? = null

    /**
     * Starts at OK and is never reset to OK. Each failing step overwrites it, so the last failure
     * decides the value; a bad scheme followed by a bad host leaves INVALIDHOST.
     */
    var validationResult = ValidationResult.OK
        private set
    var ueJsonData: JSONObject? = JSONObject()

    private fun toJsonQuery(): JSONObject? {
        val json = JSONObject()
        try {
            for (key in queryParameterNames) {
                json.put(key, uri.getQueryParameter(key))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            validationResult = ValidationResult.INVALIDJSONFORMAT
            return null
        }
        return json
    }

    private fun validateHost(): Boolean {
        return if ("hive" != host && "game" != host) {
            validationResult = ValidationResult.INVALIDHOST
            false
        } else {
            true
        }
    }

    private fun validatePath(): Boolean {
        val result = if ("hive" == host) {
            path?.let { PromotionImpl.InterworkApi.getInterworkApi(it) } != null
        } else {
            true
        }
        if (!result) validationResult = ValidationResult.INVALIDPATH
        return result
    }

    private fun validateScheme(): Boolean {
        val result = when (scheme) {
            "interwork", "intent", "push", Android.packageName -> true
            else -> false
        }
        if (!result) validationResult = ValidationResult.INVALIDSCHEME
        return result
    }

    /**
     * Each call builds a new map from the parsed URI, and any null parameter value is stored as an
     * empty string.
     */
    val hashMapQuery: HashMap<String, String>
        get() {
            val query = HashMap<String, String>()
            for (key in queryParameterNames) {
                query[key] = uri!!.getQueryParameter(key) ?: ""
            }
            return query
        }

    /**
     * Wraps ueJsonData as a single-entry list, {"events":[{"index":0,"event":...}]}, and returns
     * null if building the JSON throws.
     */
    fun toEventsString(): String? {
        val s: String?
        val events = JSONArray()
        try {
            val event = JSONObject()
            event.put("index", 0)
            event.put("event", ueJsonData)
            events.put(0, event)
            val output = JSONObject()
            output.put("events", events)
            s = output.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        return s
    }

    fun toJson(): JSONObject? {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("scheme", scheme)
            jsonObject.put("host", host)
            jsonObject.put("path", path)
            val queryInputObj = toJsonQuery()
            // If toJsonQuery failed, it returned null, and putting null removes the key, so the
            // result then has no "query" entry.
            jsonObject.put("query", queryInputObj)
        } catch (e: JSONException) {
            e.printStackTrace()
            validationResult = ValidationResult.INVALIDJSONFORMAT
            return null
        }
        return jsonObject
    }

    /**
     * Adds the raw value of the query parameter named "?" to toJson's output. A null from toJson,
     * or any exception, records INVALIDJSONFORMAT and returns null.
     */
    fun toJsonWithQueryData(): JSONObject? {
        val uacookieJson = JSONObject()
        try {
            val jsonObject = toJson()
            if (null != jsonObject) {
                jsonObject.put("queryData", queryData)
                return jsonObject
            } else {
                validationResult = ValidationResult.INVALIDJSONFORMAT
                return null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        validationResult = ValidationResult.INVALIDJSONFORMAT
        return null
    }

    enum class ValidationResult(val value: Int) {
        OK(0),
        FAIL(-1000),
        INVALIDURI(-1001),
        INVALIDSCHEME(-1002),
        INVALIDHOST(-1003),
        INVALIDJSONFORMAT(-1004),
        INVALIDPATH(-1005),
        UNKNOWNERROR(-2000);
    }

    companion object {
        /**
         * Shared by all instances. setQueryParameters stores the caller's map itself rather than a
         * copy, so clearQueryParameters also empties that caller's map.
         */
        private var queryParameters = HashMap<String, String>()

        fun setQueryParameters(parameters: HashMap<String, String>) {
            queryParameters = parameters
        }

        fun clearQueryParameters() {
            queryParameters.clear()
        }

        /**
         * Copies before clearing so the returned map survives the clear; a second call right
         * afterwards returns an empty map.
         */
        fun getQueryParametersThenClear(): HashMap<String, String> {
            val params = HashMap(queryParameters)
            clearQueryParameters()
            return params
        }

        fun appendQueryParameters(jsonObject: JSONObject?): JSONObject? {
            jsonObject?.also {
                val queryParameters = getQueryParametersThenClear()
                for (key in queryParameters.keys) {
                    // Keys already in the JSON keep their values, and the pending parameters are
                    // consumed only when jsonObject is non-null.
                    if (!it.has(key)) {
                        try {
                            it.put(key, queryParameters.get(key))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
                return it
            } ?: run {
                return null
            }
        }
    }

    // Validation failures only record a ValidationResult; parsing continues
    init {
        // Any exception while parsing or building the JSON sets INVALIDURI and is rethrown, so
        // construction fails instead of producing a half-filled object.
        try {
            uri = Uri.parse(arg)
            scheme = uri!!.scheme
            validateScheme()
            host = uri!!.host
            validateHost()
            path = uri!!.path
            validatePath()
            query = uri!!.query
            queryParameterNames = uri!!.queryParameterNames
            queryData = uri!!.getQueryParameter("?")
            val json = toJsonWithQueryData()
            ueJsonData = json
        } catch (e: Exception) {
            e.printStackTrace()
            validationResult = ValidationResult.INVALIDURI
            throw e
        }
    }
}
