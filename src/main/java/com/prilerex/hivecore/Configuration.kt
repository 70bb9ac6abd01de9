/*
 * Holds process-wide settings for the library in a singleton, and backs some of them with the
 * property store named by CORE_CONFIG. Persisted properties read their stored value when the
 * object initializes or on first access. Their setters write back through PropertyManager, calling
 * write() after each set or remove. The game language goes through processLanguage, which matches
 * a language code against the device locale's script and country, stores the result and updates
 * HiveContext's locale. The remaining fields are in-memory values set by callers, with Java-style
 * accessor functions alongside.
 */
package com.prilerex.hivecore

import android.os.Build
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

object Configuration {
    /**
     * Starts as REAL, the same value ZoneType.getEnum falls back to for unknown strings.
     */
    var zone = ZoneType.REAL
    private val HIVE_LANGUAGE_DEFAULT = HIVELanguage.LanguageEN

    private const val CORE_CONFIG = "hivecoreconfig.dat"
    private const val HIVE_LANGUAGE = "coreconfig.hive_language"
    private const val HIVE_COUNTRY = "coreconfig.hive_country"
    private const val HIVE_COUNTRY_DEFAULT = "UNKNOWN"

    private const val HIVE_TIMEZONE = "coreconfig.hive_timezone"

    private const val HIVE_ANALYTICS_ID = "coreconfig.hive_analytics_id"
    private const val HIVE_AGE_GATE_U13 = "coreconfig.hive_age_gate_u13"
    private const val MIRROR_URL = "coreconfig.mirror_url"
    private const val WHITELIST_DOMAIN = "coreconfig.whitelist_domain"

    /**
     * The initial value comes from storage; when nothing or only whitespace is stored,
     * processLanguage(null) picks one from the platform language and also stores it. Every
     * assignment is normalized by processLanguage, not stored verbatim, so setting "zh" on a
     * device whose locale has no script and country TW reads back as "zh-hant".
     */
    var gameLanguage: String = PropertyManager.getInstance(CORE_CONFIG).get(HIVE_LANGUAGE)
        .let { if (it.isNullOrBlank()) processLanguage(null) else it }
        set(value) {
            field = processLanguage(value)
        }

    /**
     * The setter is renamed on the JVM so it does not clash with the explicit setHiveCountry
     * function further down.
     */
    @set:JvmName("setHiveCountryProp")
    var hiveCountry: String = HIVE_COUNTRY_DEFAULT

        // 값이 없으면 저장된 국가 정보를 다시 읽는다
        get() {
            // A blank or UNKNOWN value counts as unset, so each read retries the store until a
            // real country has been saved; with nothing stored it stays UNKNOWN.
            if (field.isBlank() || field == HIVE_COUNTRY_DEFAULT) {
                field = PropertyManager.getInstance(CORE_CONFIG).get(HIVE_COUNTRY) ?: HIVE_COUNTRY_DEFAULT
            }
            return field
        }

        set(value) {
            // Blank input is ignored, and the store is written only when the value actually
            // changes.
            if (value.isNotBlank()) {
                if (field != value) {
                    field = value
                    PropertyManager.getInstance(CORE_CONFIG).apply {
                        set(HIVE_COUNTRY, value)
                        write()
                    }
                }
            }
        }

    @set:JvmName("setTimezoneProp")
    var timezone: JSONObject = JSONObject()

        get() {

            // An empty object means not yet loaded. The stored JSON string is parsed, and a
            // missing or unparsable value leaves an empty object, which is retried on the next
            // read.
            if (field.length() <= 0) {
                try {
                    val str: String? = PropertyManager.getInstance(CORE_CONFIG).get(HIVE_TIMEZONE)
                    field = str?.let { JSONObject(it) } ?: JSONObject()
                } catch (e: Exception) {
                    field = JSONObject()
                }
            }

            // Every read passes the cached object through putHiveTimeZone, so callers get that
            // call's result rather than the raw cached object.
            return putHiveTimeZone(field)
        }

        set(timeOffsetType: JSONObject) {

            // The incoming object goes through putHiveTimeZone before the comparison, and only a
            // differing result is cached and persisted as its JSON text.
            val mergedObject = putHiveTimeZone(timeOffsetType)

            if (field != mergedObject) {

                field = mergedObject
                PropertyManager.getInstance(CORE_CONFIG).apply {
                    set(HIVE_TIMEZONE, mergedObject.toString())
                    write()
                }
            }
        }

    /**
     * Computed once per process. A stored UUID string is reused; a missing or malformed one is
     * replaced by a new random UUID, which is saved so later runs get the same id.
     */
    @get:JvmName("analyticsIdProp")
    val analyticsId: String by lazy {

        var uuid: UUID? = null
        PropertyManager.getInstance(CORE_CONFIG).get(HIVE_ANALYTICS_ID)?.let {
            try {
                uuid = UUID.fromString(it)
            } catch (e: Exception) {
                Logger.coreLog("load AnalyticsId exception : $e", Logger.LogType.Warning)
            }
        }

        if (uuid == null) {
            uuid = UUID.randomUUID().also {
                PropertyManager.getInstance(CORE_CONFIG).apply {
                    set(HIVE_ANALYTICS_ID, it.toString())
                    write()
                }
            }
        }

        // The 16 bytes are the low 64 bits followed by the high 64 bits, each in little-endian
        // order. Base64 with NO_WRAP turns them into a 24-character string ending in "==".
        val bb = ByteBuffer.wrap(ByteArray(16))
        bb.order(ByteOrder.LITTLE_ENDIAN)
        bb.putLong(uuid!!.leastSignificantBits)
        bb.putLong(uuid!!.mostSignificantBits)

        android.util.Base64.encodeToString(bb.array(), android.util.Base64.NO_WRAP)
    }

    /**
     * Stored as text. Only a stored value equal to "true", ignoring case, reads as true, and a
     * missing key defaults to false. The setter persists changes only.
     */
    @get:JvmName("ageGateU13Prop")
    var ageGateU13 = PropertyManager.getInstance(CORE_CONFIG)
        .get(HIVE_AGE_GATE_U13, "false")
        .toBoolean()

        set(value) {
            if (field != value) {
                field = value

                PropertyManager.getInstance(CORE_CONFIG).apply {
                    set(HIVE_AGE_GATE_U13, value.toString())
                    write()
                }
            }
        }

    var isMirrorUrlDirect = false
    var isUrlEncode = "Y"

    /**
     * Unlike country and age gate, each assignment rewrites the store even when the value is
     * unchanged. Assigning null removes the key instead of storing an empty value.
     */
    var mirrorUrl: String? = PropertyManager.getInstance(CORE_CONFIG).get(MIRROR_URL)
        set(value) {
            field = value

            PropertyManager.getInstance(CORE_CONFIG).apply {
                value?.let {
                    set(MIRROR_URL, value)
                } ?: remove(MIRROR_URL)

                write()
            }
        }

    /**
     * Same store-or-remove behavior as mirrorUrl, under its own key.
     */
    var whiteListDomains: String? = PropertyManager.getInstance(CORE_CONFIG).get(WHITELIST_DOMAIN)
        set(value) {
            field = value

            PropertyManager.getInstance(CORE_CONFIG).apply {
                value?.let {
                    set(WHITELIST_DOMAIN, value)
                } ?: remove(WHITELIST_DOMAIN)

                write()
            }
        }

    var readTimeoutSeconds = 30
    var connectTimeoutSeconds = 30
    var retryNetwork = true

    var metaData: JSONObject? = null

    /**
     * These accessor renames keep the generated JVM getters and setters from clashing with the
     * explicit get/set functions declared below.
     */
    @set:JvmName("setCompanyProp")
    var company = ""
    @set:JvmName("setCompanyIndexProp")
    var companyIndex = -1
    @set:JvmName("setAppindexProp")
    var appindex = -1
    @get:JvmName("appIdProp")
    var appId = Product.appIdentifier ?: ""
    @get:JvmName("hiveCertificationKeyProp")
    var hiveCertificationKey = ""

    @get:JvmName("serverIdProp")
    var serverId = ""

    // The same members in the call form of the provision replies and of the library's callers.
    fun setHiveCountry(value: String) { hiveCountry = value }
    fun setTimezone(value: JSONObject) { timezone = value }
    fun setCompany(value: String) { company = value }
    fun setCompanyIndex(value: Int) { companyIndex = value }
    fun setAppindex(value: Int) { appindex = value }
    fun getAnalyticsId() = analyticsId
    fun getAgeGateU13() = ageGateU13
    fun getAppId() = appId
    fun getHiveCertificationKey() = hiveCertificationKey
    fun getServerId() = serverId
    var sdkVersion = ""  // SDK 버전

    // Google 서버 클라이언트 ID
    var googleServerClientId = ""

    // Facebook
    var facebookPermissionList: List<String>? = null

    // WeChat
    var wechatSecret = ""
    var wechatPaymentKey = ""

    var adjustKey = ""
    var adjustSecretId = ""
    var adjustInfo1 = ""
    var adjustInfo2 = ""
    var adjustInfo3 = ""
    var adjustInfo4 = ""

    var singularKey = ""

    var appsflyerKey = ""

    var chinaMarketVivoOpenId = ""
    var chinaMarketVivoAppId = ""

    // 스크립트, 국가, 언어 순으로 매핑을 찾고 없으면 기본 언어를 사용한다
    private fun processLanguage(inputLanguage: String?): String {

        // Blank or null input falls back to the platform language, then to English.
        val language = if (inputLanguage.isNullOrBlank()) {
            Platform.language ?: HIVE_LANGUAGE_DEFAULT.value
        } else {
            inputLanguage
        }

        val languageDictionary = try {
            // Keys are lowercase language codes, language-script pairs such as "zh-hant", and
            // language_COUNTRY pairs. "zh" maps to the marker "exception" so that a bare zh is
            // resolved through specialCases.
            JSONObject("{\"ko\":\"ko\",\"en\":\"en\",\"ja\":\"ja\",\"zh-hans\":\"zh-hans\",\"zh-hant\":\"zh-hant\",\"ru\":\"ru\",\"de\":\"de\",\"fr\":\"fr\",\"es\":\"es\",\"id\":\"id\",\"th\":\"th\",\"tr\":\"tr\",\"vi\":\"vi\",\"it\":\"it\",\"pt\":\"pt\",\"ar\":\"ar\",\"zh\":\"exception\",\"zh_HK\":\"zh-hant\",\"zh_TW\":\"zh-hant\",\"zh_MO\":\"zh-hant\",\"zh_CN\":\"zh-hans\",\"zh_SG\":\"zh-hans\"}")
        } catch (exception: JSONException) {
            exception.printStackTrace()
            JSONObject()
        }

        val specialCases = try {
            JSONObject("{\"zh\":\"zh-hant\"}")
        } catch (exception: JSONException) {
            exception.printStackTrace()
            JSONObject()
        }

        // Locale.getScript exists from API 21, so it is called by reflection only there; any
        // failure means no script.
        val languageScript = if (Build.VERSION.SDK_INT >= 21) {
            try {
                val getScriptMethod =
                    Locale.getDefault().javaClass.getMethod("getScript")
                val script = getScriptMethod.invoke(Locale.getDefault()) as String
                script.lowercase(Locale.US)
            } catch (e: Exception) {
                e.stackTrace
                null
            }
        } else {
            null
        }

        val mappedLanguage = language.lowercase(Locale.US)

        // The script lookup runs first: language zh with script Hant gives key "zh-hant", which is
        // found directly. A locale without a script yields a key like "zh-", which misses, and the
        // null result drops into the country path.
        val resolvedLanguage = languageScript?.let {

            val processedScript = it
            val detailedLanguageWithScript: String = String.format(
                "%s-%s",
                mappedLanguage,
                processedScript
            )
            val scriptKey = detailedLanguageWithScript.lowercase(Locale.US)

            try {
                languageDictionary.opt(scriptKey) as? String
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } ?: run {

            // The country lookup uses the lowercased language and the uppercased country: zh with
            // country TW gives key "zh_TW", which maps to zh-hant, while zh with country US
            // misses.
            val countryCode = Locale.getDefault().country
            val countryCodeUpper: String = countryCode.uppercase(Locale.US)
            var languageWithCountry: String? = null

            val languageLower: String = mappedLanguage
            val countryKey = String.format("%s_%s", languageLower, countryCodeUpper)
            try {
                languageWithCountry = languageDictionary.opt(countryKey) as? String
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Plain language lookup: zh maps to "exception", which specialCases turns into
            // zh-hant. A code absent from the table, such as "pt-br", stays null here.
            if (languageWithCountry == null) {
                val languageKey = mappedLanguage.lowercase(Locale.US)
                try {
                    var languageCode = languageDictionary.opt(languageKey) as? String
                    if (languageCode == "exception") {
                        languageCode = specialCases.opt(languageKey) as? String
                    }
                    languageWithCountry = languageCode
                } catch (e: Exception) {
                    e.stackTrace
                }
            }

            languageWithCountry
        }

        // Anything still unresolved becomes English.
        val finalLanguage = resolvedLanguage ?: HIVE_LANGUAGE_DEFAULT.value

        // The resolved value is persisted and pushed to HiveContext on every call, including the
        // call made by the gameLanguage initializer.
        PropertyManager.getInstance(CORE_CONFIG).apply {
            set(HIVE_LANGUAGE, finalLanguage)
            write()
        }

        HiveContext.updateLocale(finalLanguage)

        return finalLanguage
    }

    enum class ZoneType(val value: String) {
        REAL("real"), SANDBOX("sandbox"), TEST("test"), DEV("dev");

        companion object {
            /**
             * Exact, case-sensitive match on value; unknown strings give REAL instead of an error.
             */
            fun getEnum(value: String): ZoneType {

                for (type in entries) {
                    if (value == type.value) {
                        return type
                    }
                }
                return REAL
            }
        }
    }

    enum class HIVELanguage(val value: String) {
        LanguageAR("ar"),
        LanguageDE("de"),
        LanguageEN("en"),
        LanguageES("es"),
        LanguageFR("fr"),
        LanguageIN("in"),
        LanguageIT("it"),
        LanguageJA("ja"),
        LanguageKO("ko"),
        LanguagePT("pt"),
        LanguageRU("ru"),
        LanguageTH("th"),
        LanguageTR("tr"),
        LanguageVI("vi"),
        LanguageZHS("zh-hans"),
        LanguageZHT("zh-hant");

        companion object {
            /**
             * Case-sensitive match on value; unmatched strings give LanguageEN.
             */
            fun getEnum(value: String): HIVELanguage {

                for (type in entries) {
                    if (type.value == value) {
                        return type
                    }
                }
                return LanguageEN
            }
        }
    }
}
