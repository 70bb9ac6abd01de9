/*
 * Holds the app's runtime settings and reconciles three sources of them: values set through the
 * property setters, values read from the hive_config XML resource, and values carried over once
 * from older stored property files. Setters that match a ConfigKeys entry record that key in
 * mapChangedByAPI. parseXmlConfigurationFile only writes keys whose entry is still false, so an
 * API call made before a parse wins over the file. Many properties simply forward to the core and
 * UI configuration objects, while the social login ids, permissions, trackers and game-log size
 * live in private fields here. The parsed XML properties also feed a provider table, built lazily
 * on first lookup, that other code queries by provider name.
 */
package com.galvivo.configuration

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log

import com.adjust.sdk.Adjust
import com.appsflyer.AppsFlyerLib
import com.daldavel.module.activeuser.ActiveUserProperties
import com.daldavel.module.manager.ModuleDataProperties
import com.daldavel.module.push.PropertyUtil
import com.facebook.FacebookSdk
import com.prilerex.hivecore.Configuration.ZoneType
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.PropertyManager
import com.galvivo.Configuration
import com.galvivo.Configuration.GetMetaDataListener
import com.galvivo.Configuration.HIVEPermissionType
import com.galvivo.Configuration.HiveConfigType
import com.galvivo.HiveActivity
import com.galvivo.Permission
import com.galvivo.ResultAPI
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.analytics.logger.RemoteLoggerV2
import com.galvivo.auth.AuthImpl
import com.galvivo.auth.AuthKeys
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.authv4.AuthV4Network
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.permission.PermissionImpl
import com.galvivo.push.PushKeys
import com.galvivo.social.SocialKeys
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.Configuration.HiveOrientation
import com.galvivo.ui.Resource
import com.galvivo.ui.Util
import com.galvivo.userengagement.DeferredDeeplinkActivity

import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * Kotlin object, so every field below is shared across the process and initialized in declaration
 * order before the init block at the bottom runs.
 */
object ConfigurationImpl {
    /**
     * Backing value for exitEventEnabled; false until changed by the setter or by the
     * exitEventEnabled entry of the XML file.
     */
    private var _exitEventEnabled = false
    /**
     * Null means the XML file has no facebookPermissions entry and no setter call was made; an
     * empty list means the entry exists but yielded no values.
     */
    private var _facebookPermissions: List<String>? = null
    // keys whose values were set through the API and must not be overwritten by hive_config.xml
    private val mapChangedByAPI = LinkedHashMap<String, Boolean>()
    /**
     * The properties element of the parsed XML resource as JSON. It is empty until
     * parseXmlConfigurationFile succeeds, and each successful parse replaces it wholesale.
     */
    private var hiveConfigProperties: JSONObject = JSONObject()
    /**
     * Computed once, on first access, from whatever hiveConfigProperties and the provider fields
     * hold at that moment; later setter calls or reparses do not change the table it captured.
     */
    private val hiveConfigProviders: JSONObject by lazy { getProvidersFromHiveConfig() }

    private var _qqAppId = ""
    private var _vkAppId = ""
    private var _wechatAppId = ""
    private var _wechatAppSecret = ""
    private var _wechatPaymentKey = ""
    private var _googleServerClientId = ""
    private var _signInAppleServiceId = ""
    /**
     * Permission switches keyed by type. The XML parse replaces this with a map holding SDWRITE as
     * a Boolean, while setPermissions stores whatever map the caller passes.
     */
    private var _permissions: Map<HIVEPermissionType, Any?> = LinkedHashMap<HIVEPermissionType,Any?>()
    /**
     * Same default of 50 that the XML parse uses when maxGameLogSize is absent.
     */
    private var _maxGameLogSize = 50
    /**
     * Tracker entries taken from the XML trackers element; kept as an array even when the file
     * holds a single tracker object.
     */
    private var trackersJsonArray: JSONArray = JSONArray()
    /**
     * Starts true, matching the XML default; the setter below can force it back to true.
     */
    private var _hivePermissionViewOn = true



    /**
     * Stored in the core configuration; the setter also marks ZONE as set by API so a later XML
     * parse leaves it alone.
     */
    var zone: ZoneType
        set(value) { com.prilerex.hivecore.Configuration.zone = value; mapChangedByAPI[ConfigKeys.ZONE.value] = true }
        get() = com.prilerex.hivecore.Configuration.zone


    /**
     * Forwards to the core configuration. There is no ConfigKeys entry for it, so the XML parse
     * never touches it and nothing is recorded in mapChangedByAPI.
     */
    var hiveTimeZone : JSONObject
        set(value) {com.prilerex.hivecore.Configuration.timezone = value}
        get() {return com.prilerex.hivecore.Configuration.timezone}

    /**
     * Reads only Logger.logEnable, while the setter may also change the core log switch through
     * applyUseLog.
     */
    var useLog : Boolean
        get() = Logger.logEnable
        set(value) {applyUseLog(value); mapChangedByAPI[ConfigKeys.USE_LOG.value] = true}

    var appId : String
        get() = com.prilerex.hivecore.Configuration.appId
        set(value) {com.prilerex.hivecore.Configuration.appId = value; mapChangedByAPI[ConfigKeys.APP_ID.value] = true}

    /**
     * Besides storing and marking the id, the setter sends a server-select funnel log once
     * AuthV4Impl is set up, and a login server select log when the current account already has a
     * vid. The XML parse writes the core value directly, so a server id from the file triggers
     * neither log.
     */
    var serverId : String
        get() = com.prilerex.hivecore.Configuration.serverId
        set(value) {com.prilerex.hivecore.Configuration.serverId = value; mapChangedByAPI[ConfigKeys.SERVER_ID.value] = true
            if (AuthV4Impl.isSetup) {
                AnalyticsImpl.sendUserEntryFunnelsLogs(
                    AnalyticsImpl.FunnelsTrack.SELECT_SERVER
                )
            }
            // A null or empty vid means no account is logged in, so no login server log is sent.
            val vid = HiveLifecycle.account.vid
            if (vid.isNullOrEmpty().not()) {
                AnalyticsImpl.sendLoginServerSelectLog()
            }
        }

    var company: String
        get() = com.prilerex.hivecore.Configuration.company
        set(value) {com.prilerex.hivecore.Configuration.company = value; mapChangedByAPI[ConfigKeys.COMPANY.value] = true}

    var companyIndex: Int
        get() = com.prilerex.hivecore.Configuration.companyIndex
        set(value) {com.prilerex.hivecore.Configuration.companyIndex = value; mapChangedByAPI[ConfigKeys.COMPANY_INDEX.value] = true}

    /**
     * Orientation lives in the UI configuration object; marking HIVE_ORIENTATION keeps the XML
     * value from replacing a choice made through the API.
     */
    var hiveOrientation: HiveOrientation
        get() = com.galvivo.ui.Configuration.hiveOrientation
        set(value) {com.galvivo.ui.Configuration.hiveOrientation = value; mapChangedByAPI[ConfigKeys.HIVE_ORIENTATION.value] = true}

    /**
     * Unlike orientation, theme and country are not marked as API-set and have no XML key, so only
     * setter calls change them.
     */
    var hiveTheme: com.galvivo.ui.Configuration.HiveTheme
        get() = com.galvivo.ui.Configuration.hiveTheme
        set(value) { com.galvivo.ui.Configuration.hiveTheme = value }

    var hiveCountry: String
        get() = com.prilerex.hivecore.Configuration.hiveCountry
        set(value) { com.prilerex.hivecore.Configuration.hiveCountry = value }

    /**
     * Looks up a per-key flag in Android.hwIds and returns its inverse; with no usable key it
     * falls back to the global ageGateU13. Example: key a mapped to true gives false, key a mapped
     * to false gives true, and a blank key or one absent from the map gives ageGateU13.
     */
    fun getAgeGateU13(hwIdsKey: String): Boolean {
        val hwIds = Android.hwIds
        return if (hwIdsKey.isNotBlank() && hwIds.containsKey(hwIdsKey)) {
            // A null entry counts as false, so the result for that key is true.
            !(hwIds[hwIdsKey] ?: false)
        } else {
            ageGateU13
        }
    }

    /**
     * The explicit setAgeGateU13 function below would clash on the JVM with the property's
     * generated setter, so the property setter is renamed.
     */
    @set:JvmName("setAgeGateU13Prop")
    var ageGateU13: Boolean
        get() = com.prilerex.hivecore.Configuration.ageGateU13
        set(value) { com.prilerex.hivecore.Configuration.ageGateU13 = value; mapChangedByAPI[ConfigKeys.AGE_GATE_U13.value] = true }

    /**
     * Java-friendly setter that goes through the property, so the AGE_GATE_U13 flag is still
     * recorded.
     */
    fun setAgeGateU13(value: Boolean) {
        ageGateU13 = value
    }

    /**
     * The three analytics settings forward to AnalyticsImpl and are never recorded in
     * mapChangedByAPI, because no ConfigKeys entry covers them.
     */
    var analyticsSendCycleSeconds: Float
        get() = AnalyticsImpl.analyticsSendCycleSeconds
        set(value) {AnalyticsImpl.analyticsSendCycleSeconds = value}

    var analyticsQueueLimit: Int
        get() = AnalyticsImpl.analyticsQueueLimit
        set(value) {AnalyticsImpl.analyticsQueueLimit = value}

    var analyticsSendLimit: Int
        get() = AnalyticsImpl.analyticsSendLimit
        set(value) {AnalyticsImpl.analyticsSendLimit = value}

    /**
     * Forwarded to the core configuration only; it has no XML key and no change flag.
     */
    var hiveCertificationKey: String
        get() = com.prilerex.hivecore.Configuration.hiveCertificationKey
        set(value) { com.prilerex.hivecore.Configuration.hiveCertificationKey = value }

    /**
     * Read and connect timeouts are in seconds. When not set by API, the XML parse falls back to
     * 15 for read and 10 for connect.
     */
    var httpReadTimeout: Int
        get() = com.prilerex.hivecore.Configuration.readTimeoutSeconds
        set(value) {com.prilerex.hivecore.Configuration.readTimeoutSeconds = value; mapChangedByAPI[ConfigKeys.HTTP_READ_TIMEOUT.value] = true}

    var httpConnectTimeout: Int
        get() = com.prilerex.hivecore.Configuration.connectTimeoutSeconds
        set(value) {com.prilerex.hivecore.Configuration.connectTimeoutSeconds = value; mapChangedByAPI[ConfigKeys.HTTP_CONNECT_TIMEOUT.value] = true}

    /**
     * Reads the stored deferred deeplink entry; any exception from the preference lookup yields an
     * empty string instead of propagating.
     */
    val deferredDeeplinkInfo: String
        get() = try {
            Log.d("dltrace", "getDeferredDeeplinkInfo 001")
            DeferredDeeplinkActivity.getSharedPreferencesData("deferred_deeplink_info")
        } catch (ex: Exception) {
            Log.d("dltrace", "getDeferredDeeplinkInfo 002")
            ""
        }

    /**
     * Deletes the stored deferred deeplink entry. Failures are logged at debug level and otherwise
     * swallowed, so callers cannot tell whether the removal happened.
     */
    fun removeDeferredDeeplinkInfo() {
        try {
            Log.d("dltrace", "removeDeferredDeeplinkInfo 001")
            DeferredDeeplinkActivity.removeSharedPreferencesData("deferred_deeplink_info")
        } catch (ex: Exception) {
            Log.d("dltrace", "removeDeferredDeeplinkInfo 002")
        }
    }

    /**
     * Marking FACEBOOK_PERMISSIONS means a later XML parse keeps this list, including a null set
     * here.
     */
    var facebookPermissions: List<String>?
        get() = _facebookPermissions
        set(value) { _facebookPermissions = value; mapChangedByAPI[ConfigKeys.FACEBOOK_PERMISSIONS.value] = true }

    /**
     * This local value is separate from the core googleServerClientId written by
     * setConfigurations; no code here keeps the two in step.
     */
    var googleServerClientId: String
        get() = _googleServerClientId
        set(value) { _googleServerClientId = value; mapChangedByAPI[ConfigKeys.GOOGLE_SERVER_CLIENT_ID.value] = true }

    var signInAppleServiceId: String
        get() = _signInAppleServiceId
        set(value) { _signInAppleServiceId = value; mapChangedByAPI[ConfigKeys.SIGN_IN_APPLE_SERVICE_ID.value] = true }

    /**
     * Read-only, so qqAppId comes only from the XML file and QQAPP_ID is never marked as API-set
     * in this object.
     */
    val qqAppId: String
        get() = _qqAppId

    var vkAppId: String
        get() = _vkAppId
        set(value) { _vkAppId = value; mapChangedByAPI[ConfigKeys.VKAPP_ID.value] = true }

    var wechatAppId: String
        get() = _wechatAppId
        set(value) { _wechatAppId = value; mapChangedByAPI[ConfigKeys.WECHATAPP_ID.value] = true }

    var wechatAppSecret: String
        get() = _wechatAppSecret
        set(value) { _wechatAppSecret = value; mapChangedByAPI[ConfigKeys.WECHATAPP_SECRET.value] = true }

    var wechatPaymentKey: String
        get() = _wechatPaymentKey
        set(value) { _wechatPaymentKey = value; mapChangedByAPI[ConfigKeys.WECHATPAYMENT_KEY.value] = true }

    var exitEventEnabled: Boolean
        get() = _exitEventEnabled
        set(value) { _exitEventEnabled = value; mapChangedByAPI[ConfigKeys.EXIT_EVENT_ENABLED.value] = true }

    var maxGameLogSize: Int
        get() = _maxGameLogSize
        set(value) { _maxGameLogSize = value; mapChangedByAPI[ConfigKeys.MAX_GAMELOG_SIZE.value] = true }

    /**
     * Negative stored values read as 0. For example, a stored -1 reads back as 0 here, while toMap
     * reports the raw -1.
     */
    var systemUI: Int
        get() = Util.systemUI.takeUnless { it < 0 } ?: 0
        set(value) { Util.systemUI = value; mapChangedByAPI[ConfigKeys.SYSTEM_UI.value] = true }

    /**
     * The renamed getter avoids a JVM signature clash with the explicit getHivePermissionViewOn
     * function below.
     */
    @get:JvmName("hivePermissionViewOnProp")
    var hivePermissionViewOn: Boolean
        get() = _hivePermissionViewOn
        set(value) {
            // The value is stored first and then overridden: once the permission view page has
            // been recorded as shown, any value set here becomes true. Example: setting false
            // after PERMISSION_VIEW_PAGE_SHOWN was saved leaves the field true.
            _hivePermissionViewOn = value;
            if(!TextUtils.isEmpty(Property.INSTANCE.getValue(AuthKeys.PERMISSION_VIEW_PAGE_SHOWN))){_hivePermissionViewOn = true;}
            mapChangedByAPI[ConfigKeys.HIVE_PERMISSSION_VIEW_ON.value] = true
        }

    fun getHivePermissionViewOn() = hivePermissionViewOn

    /**
     * Plain field with no ConfigKeys entry; neither the XML parse nor toMap reads it.
     */
    var peppermintInitAppId: String = ""

    /**
     * Setting this marks TRACKERS, so the XML trackers element is ignored on later parses.
     */
    var trackers: JSONArray
        get() = trackersJsonArray
        set(value) { trackersJsonArray = value; mapChangedByAPI[ConfigKeys.TRACKERS.value] = true}

    /**
     * External callers mark GAME_LANGUAGE as set by API; internal callers pass true to update the
     * language without recording it. A null language is stored as an empty string.
     */
    fun setHiveLanguage(gameLanguage: String?, internalCalled: Boolean) {
        if(internalCalled.not()) {
            mapChangedByAPI[ConfigKeys.GAME_LANGUAGE.value] = true
        }
        com.prilerex.hivecore.Configuration.gameLanguage = gameLanguage ?: ""
    }
    /**
     * The renamed getter avoids a JVM clash with getHiveLanguage, which returns the same core
     * value.
     */
    @get:JvmName("hiveLanguageProp")
    val hiveLanguage: String get() = getHiveLanguage()

    fun getHiveLanguage(): String {
        return com.prilerex.hivecore.Configuration.gameLanguage
    }

    /**
     * Writes the chosen key straight into the core configuration without touching the local fields
     * or mapChangedByAPI. Types not listed fall into the empty else branch and are ignored.
     */
    fun setConfigurations(configType: Configuration.HiveConfigType, value: String) {
        when (configType) {
            HiveConfigType.googleServerClientId -> com.prilerex.hivecore.Configuration.googleServerClientId = value
            HiveConfigType.wechatSecret -> com.prilerex.hivecore.Configuration.wechatSecret = value
            HiveConfigType.wechatPaymentKey -> com.prilerex.hivecore.Configuration.wechatPaymentKey = value
            HiveConfigType.adjustKey -> com.prilerex.hivecore.Configuration.adjustKey = value
            HiveConfigType.adjustSecretId -> com.prilerex.hivecore.Configuration.adjustSecretId = value
            HiveConfigType.adjustInfo1 -> com.prilerex.hivecore.Configuration.adjustInfo1 = value
            HiveConfigType.adjustInfo2 -> com.prilerex.hivecore.Configuration.adjustInfo2 = value
            HiveConfigType.adjustInfo3 -> com.prilerex.hivecore.Configuration.adjustInfo3 = value
            HiveConfigType.adjustInfo4 -> com.prilerex.hivecore.Configuration.adjustInfo4 = value
            HiveConfigType.singularKey -> com.prilerex.hivecore.Configuration.singularKey = value
            HiveConfigType.appsflyerKey -> com.prilerex.hivecore.Configuration.appsflyerKey = value
            else -> {}
        }
    }

    /**
     * Returns the providers element of the parsed XML if it exists. Otherwise it builds an
     * equivalent object from the local login-id fields and the XML tracker list. Each provider
     * block sits in its own try, so a failure in one leaves the others in place.
     */
    fun getProvidersFromHiveConfig() : JSONObject {
        val c2sRoot = hiveConfigProperties
        var providers = c2sRoot.optJSONObject("providers")
        // Only this branch builds a new object. When the file already has providers, that object
        // is returned as is and the fields below are not consulted.
        if (providers == null) {
            providers = JSONObject()
            //facebook
            try {
                val hiveFacebookPermissions = JSONObject()
                // Without Facebook permissions, the facebook entry is still added, as an empty
                // object. Example: permissions [email] become
                // {"permissions":{"permission":[{"@name":"email"}]}}.
                this.facebookPermissions?.let { facebookPermissions ->
                    val requestPermissions = JSONArray()
                    for (permission in facebookPermissions) {
                        requestPermissions.put (
                            JSONObject().apply {
                                put("@name", permission)
                            }
                        )
                    }
                    hiveFacebookPermissions.put("permissions", JSONObject().put("permission", requestPermissions))
                }
                providers.put("facebook", hiveFacebookPermissions)
            } catch (ignore :Exception) {}

            //google
            try {
                val hiveGoogle = JSONObject()
                // Keys carry an @ prefix, the same form that the tracker entries read below use
                // for their @name attribute.
                hiveGoogle.put("@serverClientId", this.googleServerClientId)
                providers.put("google", hiveGoogle)
            } catch (ignore :Exception) {}

            //wechat
            try {
                val hiveWeChat = JSONObject()
                hiveWeChat.put("@id", this.wechatAppId)
                hiveWeChat.put("@secret", this.wechatAppSecret)
                hiveWeChat.put("@paymentKey", this.wechatPaymentKey)
                providers.put("wechat", hiveWeChat)
            } catch (ignore :Exception) {}

            // qq
            try {
                val hiveQQ = JSONObject()
                hiveQQ.put("@id", this.qqAppId)
                providers.put("qq", hiveQQ)
            } catch (ignore :Exception) {}

            // vk
            try {
                val hiveVk = JSONObject()
                hiveVk.put("@id", this.vkAppId)
                providers.put("vk", hiveVk)
            } catch (ignore :Exception) {}

            // signinapple
            try {
                val hiveSignInApple = JSONObject()
                hiveSignInApple.put("@serviceid", this.signInAppleServiceId)
                providers.put("signinwithapple", hiveSignInApple)
            } catch (ignore :Exception) {}

            // Trackers are read from the XML trackers/tracker array and stored under each entry's
            // @name. Only an array is handled here, so a single tracker object that is not wrapped
            // in an array adds nothing.
            val trackerSection = c2sRoot.optJSONObject("trackers")
            if (trackerSection != null) {
                val array = trackerSection.optJSONArray("tracker")
                if (array != null) {
                    val len = array.length()
                    if (len > 0) {
                        // Walks indices 0 to len-1: for len 3 it visits 0, 1 and 2 and stops after
                        // incrementing to 3. An entry that is not an object, or that lacks @name,
                        // is skipped without a log.
                        var i = 0
                        while (true) {
                            try {
                                val tracker = array.optJSONObject(i)
                                if (tracker != null) {
                                    try {
                                        providers.put(tracker.getString("@name"), tracker)
                                    } catch (e3: java.lang.Exception) {
                                    }
                                }
                            } catch (e2: java.lang.Exception) {
                            }
                            i++
                            if (i >= len) {
                                break
                            }
                        }
                    }
                }
            }
            // Logged only when the object was synthesized, the case this log message calls a
            // migration.
            LoggerImpl.iL("getProvidersFromHiveConfig migration : \n" + providers.toString(4))
        }
        return providers
    }
    /**
     * Looks up a provider by name in the lazily built table, ignoring case; the first matching key
     * in iteration order wins. Example: asking for adjust finds a key stored as Adjust.
     */
    fun getProviderFromHiveConfig(providerName : String) : JSONObject {
        val keys = hiveConfigProviders.keys()
        try {
            while (keys.hasNext()) {
                var key = keys.next()
                if (key.equals(providerName, ignoreCase = true)) {
                    // If the matching entry is not a JSON object, getJSONObject throws, the catch
                    // swallows it, and the method reports the provider as missing.
                    val trackerSetting = hiveConfigProviders.getJSONObject(key)
                    LoggerImpl.iL("[getProviderFromHiveConfig] - " + key + " : \n" + trackerSetting.toString(4))
                    return trackerSetting
                }
            }
        } catch (e: java.lang.Exception) {}
        // Callers always get a non-null object; an empty one means not found.
        LoggerImpl.e("[getProviderFromHiveConfig] - not exist \'$providerName\'")
        return JSONObject()
    }

    /**
     * Builds a newline-terminated list of "Name SDK = version" lines for the Facebook, Google Play
     * services, Singular, Adjust and AppsFlyer libraries. Each lookup after the Facebook one sits
     * in its own try, so a failure drops only that line.
     */
    fun getReferenceSDKVersion(): String {
        var sdkVersions = ""
        val fbSdkVersion = FacebookSdk.getSdkVersion()
        sdkVersions += if (fbSdkVersion == null) {
            ""
        } else {
            String.format("Facebook SDK = %s\n", fbSdkVersion)
        }
        try {
            // Play services reports its version through the app's manifest meta-data. A null
            // context, a null meta-data bundle or a missing package all throw and are swallowed,
            // and an absent key reads as 0 and adds no line.
            val context = Configuration.context!!
            val ai = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            val bundle = ai.metaData
            val playServiceVer = bundle.getInt("com.google.android.gms.version")
            if (playServiceVer > 0) {
                sdkVersions += "Google Play Service SDK = $playServiceVer\n"
            }
        } catch (e: Exception) {
        }
        try {
            // The Singular version is a fixed literal rather than a query to that library.
            sdkVersions += String.format("Singular SDK = %s\n", "9.6.0")
        } catch (e: Throwable) {
        }
        try {
            // Throwable rather than Exception is caught, so an Adjust or AppsFlyer library that is
            // absent at runtime, which surfaces as a linkage error, drops only its own line.
            sdkVersions += String.format("Adjust SDK = %s\n", Adjust.getSdkVersion())
        } catch (e: Throwable) {
        }
        try {
            sdkVersions += String.format("Appsflyer SDK = %s\n", AppsFlyerLib.getInstance().sdkVersion)
        } catch (e: Throwable) {
        }
        return sdkVersions
    }

    /**
     * The default argument lets callers clear permissions with no argument; the call still marks
     * PERMISSIONS so the XML values are not applied afterwards.
     */
    fun setPermissions(value: Map<HIVEPermissionType, Any?> = LinkedHashMap()) {
        _permissions = value
        mapChangedByAPI[ConfigKeys.PERMISSIONS.value] = true
    }
    fun getPermissions(): Map<HIVEPermissionType, Any?> = _permissions

    fun getPermissionViewData(language: com.prilerex.hivecore.Configuration.HIVELanguage): Permission.PermissionViewData {
        return PermissionImpl.getPermissionViewData(language)
    }

    fun getModuleVersion(moduleVersion: ModuleConst.ModuleVersion): String {
        return com.prilerex.hivecore.Configuration.sdkVersion
    }

    /**
     * Replaces the provider entry named serviceName inside the parsed XML providers element with
     * the JSON in trackerData. Empty data returns early. Data that is not valid JSON is stored as
     * an empty object, which still overwrites any entry from the file.
     */
    fun setProvidersWithTracker(serviceName: String, trackerData: String?) {
        if(TextUtils.isEmpty(trackerData)) {
            LoggerImpl.d("setProvidersWithTracker, data is empty")
            return
        }

        val trackerSetting = try {
            JSONObject(trackerData)
        } catch (ex: Exception) {
            LoggerImpl.d("setProvidersWithTracker, json parse exception : $ex")
            JSONObject()
        }

        try {
            // Requires a providers element in the parsed file; without one the !! throws, the
            // catch logs it, and nothing is stored. Lookups see the change only when the lazy
            // provider table holds this same providers object.
            hiveConfigProperties.optJSONObject("providers")!!.put(serviceName, trackerSetting)
            LoggerImpl.d("setProvidersWithTracker, rewrite tracker settings($serviceName) : $trackerSetting")
        } catch (ex: Exception) {
            LoggerImpl.d("setProvidersWithTracker, set rewrite tracker exception : $ex")
        }
    }

    /**
     * Answers from the cached core metaData unless forceReload is set or nothing is cached; in
     * those cases it asks the server first. Either way, the listener gets a result and the value
     * for key as a string.
     */
    fun getMetaData(key: String, forceReload: Boolean, listener: GetMetaDataListener) {
        val metaData = com.prilerex.hivecore.Configuration.metaData
        if (forceReload || metaData == null) {
            LoggerImpl.i("ConfigurationImpl.getMetaData() call server API")

            // The value is read from the core metaData again inside the callback, so it reflects
            // whatever the server call left there, and is an empty string if metaData is still
            // null.
            AuthV4Network.Provision.getMetadataInitInteraction { result ->
                val value = com.prilerex.hivecore.Configuration.metaData?.opt(key)?.toString()?.takeIf { value -> value != "null" } ?: ""
                listener.onGetMetaData(result, value)
            }
        } else {
            LoggerImpl.i("ConfigurationImpl.getMetaData() not call server API")

            // The cached path reports a freshly constructed ResultAPI, with whatever default state
            // that type carries.
            val result = ResultAPI()
            // A missing key gives null, and a JSON null prints as the text null; both become an
            // empty string. Example: for {"a":1}, key a yields 1 and key b yields an empty string.
            val value = metaData.opt(key)?.toString()?.takeIf { value -> value != "null" } ?: ""
            listener.onGetMetaData(result, value);
        }
    }


    private fun findClassForName(name: String): Boolean {
        return try {
            Class.forName(name)
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Sets every ConfigKeys value to false, including TRACKER, which no setter marks. A key absent
     * from the map would not compare equal to false and would be skipped by the XML parse, so this
     * must run before parsing.
     */
    private fun resetTableForChangedValueByAPI() {
        mapChangedByAPI.clear()
        ConfigKeys.values().map { key -> mapChangedByAPI[key.value] = false }
    }

    /**
     * The core log switch follows the setting only while remote logging is off; the general log
     * switch always follows it.
     */
    private fun applyUseLog(yes: Boolean) {
        if (RemoteLoggerV2.isEnableRemoteLogging.not()) {
            Logger.coreLogEnable = yes
        }
        Logger.logEnable = yes
    }

    /**
     * Copies values kept by older property stores into the current Property store once, guarded by
     * MIGRATION_COMPLETION. It runs three stages in order: module data, active-user data, then
     * push data. A failure in either of the first two returns false without setting the completion
     * flag, so the next call starts over; a failure in the push stage is swallowed and migration
     * is still marked complete.
     */
    fun migrateSdkv1PropData(): Boolean {
        Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData")

        // Any non-empty completion value, not just true, counts as done.
        if(TextUtils.isEmpty(Property.INSTANCE.getValue(AuthKeys.MIGRATION_COMPLETION)) ) {
            try {
                // The store is loaded before any getProperty call below; the later stages load
                // their own stores the same way.
                ModuleDataProperties.setContext(HiveActivity.recentActivity)
                ModuleDataProperties.loadProperties()

                // Analytic Account Id
                Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, commonAnalyticsId")
                val commonAnalyticsId = ModuleDataProperties.getProperty("common.analytics_id")
                if (!TextUtils.isEmpty(commonAnalyticsId)) {
                    Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, ModuleManager - " + "Analytic Id : " + commonAnalyticsId)
                    // The analytics id goes to a separate core property file rather than to the
                    // main Property store.
                    PropertyManager.getInstance("hivecoreconfig.dat").set("coreconfig.hive_analytics_id", commonAnalyticsId)
                }

                // referrer for Installtracker
                Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, referrerData")
                val referrerData = ModuleDataProperties.getProperty("referrerData")
                if (!TextUtils.isEmpty(referrerData)) {
                    Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, ModuleManager - " + "referrer : " + referrerData)
                    // The active-user referrer, if present, later overwrites this value under the
                    // same key.
                    Property.INSTANCE.setValue("auth.referrer", referrerData)
                }

                // peppermint
                Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, cookieTypePropData")
                // Both cookie sources are tried in order; the second, when it has a peppermint
                // key, overwrites what the first wrote. A malformed JSON value in either is
                // printed and skipped without failing the migration.
                val cookieTypePropData = ModuleDataProperties.getProperty("cookieTypePropData")
                if (!TextUtils.isEmpty(cookieTypePropData)) {
                    try {
                        val cookieTypePropDataJson = JSONObject(cookieTypePropData)
                        if (cookieTypePropDataJson.has("peppermint")) {
                            Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, ModuleManager(cookieTypePropData) - " + "peppermint")
                            Property.INSTANCE.setValue(SocialKeys.PEPPERMINT, cookieTypePropDataJson.optString("peppermint"))
                        }
                        if (cookieTypePropDataJson.has("peppermint_guest")) {
                            Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, ModuleManager(cookieTypePropData) - " + "peppermint_guest")
                            Property.INSTANCE.setValue(SocialKeys.PEPPERMINT_GUEST, cookieTypePropDataJson.optString("peppermint_guest"))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, cookieTypePropDataFromPeppermint")
                val cookieTypePropDataFromPeppermint = ModuleDataProperties.getProperty("cookieTypePropDataForPeppermint")
                if (!TextUtils.isEmpty(cookieTypePropDataFromPeppermint)) {
                    try {
                        val cookieTypePropDataJson = JSONObject(cookieTypePropDataFromPeppermint)
                        if (cookieTypePropDataJson.has("peppermint")) {
                            Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, ModuleManager(cookieTypePropDataForPeppermint) - " + "peppermint")
                            Property.INSTANCE.setValue(SocialKeys.PEPPERMINT, cookieTypePropDataJson.optString("peppermint"))
                        }
                        if (cookieTypePropDataJson.has("peppermint_guest")) {
                            Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, ModuleManager(cookieTypePropDataForPeppermint) - " + "peppermint_guest")
                            Property.INSTANCE.setValue(SocialKeys.PEPPERMINT_GUEST, cookieTypePropDataJson.optString("peppermint_guest"))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                //DID
                Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, didData")
                val didData = ModuleDataProperties.getProperty("did_data")
                if (!TextUtils.isEmpty(didData)) {
                    Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, ModuleManager - " + "DID : " + didData)
                    // The active-user stage may overwrite this DID with its own value.
                    Property.INSTANCE.setValue(AuthKeys.DID, didData)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }

            try {
                // recentActivity must be non-null here; otherwise the !! throws, the catch returns
                // false, and the completion flag stays unset.
                ActiveUserProperties.loadProperties(HiveActivity.recentActivity!!.applicationContext)

                // Authentication
                Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, agreementVersion")
                val agreementVersion = ActiveUserProperties.getProperty("agreement_version")
                if (!TextUtils.isEmpty(agreementVersion)) {
                    Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, ActiveUser - " + "agreementVersion : " + agreementVersion)
                    Property.INSTANCE.setValue(AuthKeys.AGREEMENT_VERSION, agreementVersion)
                }

                Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, agreementVersionData")
                val agreementVersionData = ActiveUserProperties.getProperty("agreement_version_data")
                if (!TextUtils.isEmpty(agreementVersionData)) {
                    Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, ActiveUser - " + "agreementVersionData : " + agreementVersionData)
                    Property.INSTANCE.setValue(AuthKeys.AGREEMENT_SCHEME_DATA, agreementVersionData)
                }
                Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, agreementSmsProperty")
                val agreementSmsProperty = ActiveUserProperties.getProperty("agreement_sms_property")
                if (!TextUtils.isEmpty(agreementSmsProperty)) {
                    Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, ActiveUser - " + "agreementSmsProperty : " + agreementSmsProperty)
                    Property.INSTANCE.setValue(AuthKeys.AGREEMENT_EX_STATE, agreementSmsProperty)
                }
                Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, agreementExSchemeData")
                val agreementExSchemeData = ActiveUserProperties.getProperty("agreement_ex_scheme_data")
                if (!TextUtils.isEmpty(agreementExSchemeData)) {
                    Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, ActiveUser - " + "agreementExSchemeData : " + agreementExSchemeData)
                    Property.INSTANCE.setValue(AuthKeys.AGREEMENT_EX_SCHEME_DATA, agreementExSchemeData)
                }

                // InstallTracker
                Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, sendreferrer")
                val sendreferrer = ActiveUserProperties.getProperty("send_referrer")
                if (!TextUtils.isEmpty(sendreferrer)) {
                    Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, ActiveUser - " + "sendreferrer : " + sendreferrer)
                    // Only Y is translated, to the string true; any other non-empty value is
                    // logged and ignored.
                    if (sendreferrer == "Y") {
                        Property.INSTANCE.setValue("auth.is_sent_referrer", "true")
                    }
                }

                // referrerActiveUser used for Installtracker too
                Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, referrerActiveUser")
                val referrerActiveUser = ActiveUserProperties.getProperty("referrer")
                if (!TextUtils.isEmpty(referrerActiveUser)) {
                    Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, ActiveUser - " + "referrerActiveUser : " + referrerActiveUser)
                    Property.INSTANCE.setValue("auth.referrer", referrerActiveUser)
                }

                Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, userinfoAgreePrivacy")
                val userinfoAgreePrivacy = ActiveUserProperties.getProperty("userinfo_agree_privacy")
                if (!TextUtils.isEmpty(userinfoAgreePrivacy)) {
                    Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, ActiveUser - " + "userinfoAgreePrivacy : " + userinfoAgreePrivacy)
                    // Maps the two known old states to their new constants; other values are
                    // dropped.
                    if (userinfoAgreePrivacy == "AGREE") {
                        Property.INSTANCE.setValue(AuthKeys.AGREEMENT_PRIVACY_STATE, AuthKeys.AGREEMENT_PRIVACY_VALUE_AGREE)
                    } else if (userinfoAgreePrivacy == "COMPLETED") {
                        Property.INSTANCE.setValue(AuthKeys.AGREEMENT_PRIVACY_STATE, AuthKeys.AGREEMENT_PRIVACY_VALUE_COMPLETED)
                    }
                }

                Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, downloadcheckAppVer")
                val downloadcheckAppVer = ActiveUserProperties.getProperty("downloadcheck_app_ver")
                if (!TextUtils.isEmpty(downloadcheckAppVer)) {
                    Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, ActiveUser - " + "downloadcheckAppVer : " + downloadcheckAppVer)
                    Property.INSTANCE.setValue(AuthKeys.DOWNLOAD_CHECK_APP_VERSION, downloadcheckAppVer)
                }

                Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, migrateSdkv1PropData")
                val agreementLogProperty = ActiveUserProperties.getProperty("agreement_log_property")
                if (!TextUtils.isEmpty(agreementLogProperty)) {
                    Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, ActiveUser - " + "agreementLogProperty : " + agreementLogProperty)
                    // Same pattern: only the sending and completed values are carried across.
                    if (agreementLogProperty == "agreement_log_sending") {
                        Property.INSTANCE.setValue(AuthKeys.AGREEMENT_LOG_PROPERTY, AuthKeys.AGREEMENT_LOG_VALUE_SENDING)
                    } else if (agreementLogProperty == "agreement_log_completed") {
                        Property.INSTANCE.setValue(AuthKeys.AGREEMENT_LOG_PROPERTY, AuthKeys.AGREEMENT_LOG_VALUE_COMPLETED)
                    }
                }

                // Permission
                Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, permissionCheck")
                val permissionCheck = ActiveUserProperties.getProperty("permission_check")
                if (!TextUtils.isEmpty(permissionCheck)) {
                    Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, ActiveUser - " + "permissionCheck : " + permissionCheck)
                    // Any non-empty old value marks the permission page as shown, which later pins
                    // hivePermissionViewOn to true in its setter.
                    Property.INSTANCE.setValue(AuthKeys.PERMISSION_VIEW_PAGE_SHOWN, "true")
                }
                Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, checkPermissionData")
                val checkPermissionData = ActiveUserProperties.getProperty("check_permission_data")
                if (!TextUtils.isEmpty(checkPermissionData)) {
                    // Only the exact checked marker sets IS_CHECKED_PERMISSION.
                    if (checkPermissionData == "check_permission_checked") {
                        Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, ActiveUser - " + "checkPermissionData : " + checkPermissionData)
                        Property.INSTANCE.setValue(AuthKeys.IS_CHECKED_PERMISSION, "true")
                    }
                }

                // Authentication
                Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, agreementCountryVersionWithVid")
                val agreementCountryVersionWithVid = ActiveUserProperties.getProperty("agreement_country_version_with_vid")
                if (!TextUtils.isEmpty(agreementCountryVersionWithVid)) {
                    Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, ActiveUser - " + "agreementCountryVersionWithVid : " + agreementCountryVersionWithVid)
                    Property.INSTANCE.setValue(AuthKeys.AGREEMENT_COUNTRY_VERSION_WITH_VID, agreementCountryVersionWithVid)
                }

                // Permission
                Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, permissionViewDataShown")
                val permissionViewDataShown = ActiveUserProperties.getProperty("permission_view_data_shown")
                if (!TextUtils.isEmpty(permissionViewDataShown)) {
                    Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, ActiveUser - " + "permissionViewDataShown : " + permissionViewDataShown)
                    Property.INSTANCE.setValue(AuthKeys.PERMISSION_VIEW_DATA_SHOWN, "true")
                }

                // DID
                Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, auDidData")
                // The active-user DID is read through a dedicated call that needs the application
                // context, and it overwrites the module DID written earlier.
                val auDidData = ActiveUserProperties.getDIDProperty(HiveActivity.recentActivity!!.applicationContext, "did_data")
                if (!TextUtils.isEmpty(auDidData)) {
                    Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, ActiveUser - " + "DID : " + auDidData)
                    Property.INSTANCE.setValue(AuthKeys.DID, auDidData)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }

            try {
                // A null recentActivity throws here, and the catch below swallows it, so the push
                // values are skipped but migration still completes.
                PropertyUtil.getInstance(HiveActivity.recentActivity!!.applicationContext)
                PropertyUtil.loadProperty()

                Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, fcmRegistrationId")
                val fcmRegistrationId = PropertyUtil.getProperty("FCM_REG_ID")
                if (!TextUtils.isEmpty(fcmRegistrationId)) {
                    Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, Push - " + "fcmRegistrationId : " + fcmRegistrationId)
                    Property.INSTANCE.setValue(PushKeys.REGID_FCM, fcmRegistrationId)
                }

                Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, amazonRegistrationId")
                val amazonRegistrationId = PropertyUtil.getProperty("AmazonPushRegId")
                if (!TextUtils.isEmpty(amazonRegistrationId)) {
                    Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, Push - " + "amazonRegistrationId : " + amazonRegistrationId)
                    Property.INSTANCE.setValue(PushKeys.REGID_AMAZON, amazonRegistrationId)
                }
                Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, usePush")
                val usePush = PropertyUtil.getProperty("isPush")
                if (!TextUtils.isEmpty(usePush)) {
                    Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, Push - " + "usePush : " + usePush)
                    Property.INSTANCE.setValue(PushKeys.USE_PUSH, usePush)
                }
                Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, pushNotice")
                val pushNotice = PropertyUtil.getProperty("isAgreeNotice")
                if (!TextUtils.isEmpty(pushNotice)) {
                    Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, Push - " + "pushNotice : " + pushNotice)
                    // A value of 1 becomes true and any other non-empty value becomes false.
                    // Example: 0 stores false, 1 stores true, and an empty value stores nothing.
                    if (pushNotice == "1") Property.INSTANCE.setValue(PushKeys.IS_AGREE_NOTICE, "true") else Property.INSTANCE.setValue(
                        PushKeys.IS_AGREE_NOTICE,
                        "false"
                    )
                }
                Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, pushNight")
                val pushNight = PropertyUtil.getProperty("isAgreeNight")
                if (!TextUtils.isEmpty(pushNight)) {
                    Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, Push - " + "pushNight : " + pushNight)
                    if (pushNight == "1") Property.INSTANCE.setValue(PushKeys.IS_AGREE_NIGHT, "true") else Property.INSTANCE.setValue(
                        PushKeys.IS_AGREE_NIGHT,
                        "false"
                    )
                }
                Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, localOperation")
                val localOperation = PropertyUtil.getProperty("isOperation")
                if (!TextUtils.isEmpty(localOperation)) {
                    Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, Push - " + "localOperation : " + localOperation)
                    // The local and remote running-state switches are copied verbatim, without
                    // translation.
                    Property.INSTANCE.setValue(PushKeys.IS_LOCAL_ENABLED_ON_RUNNING, localOperation)
                }
                Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, remoteOperation")
                val remoteOperation = PropertyUtil.getProperty("isGCMOperation")
                if (!TextUtils.isEmpty(remoteOperation)) {
                    Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, Push - " + "remoteOperation : " + remoteOperation)
                    Property.INSTANCE.setValue(PushKeys.IS_REMOTE_ENABLED_ON_RUNNING, remoteOperation)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Reached even when the push stage failed, so push values are never retried.
            Property.INSTANCE.setValue(AuthKeys.MIGRATION_COMPLETION, "true")
            Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, sdk v1 migration process over")
            return true
        } else {
            // An already completed migration is reported as success, the same as a fresh run.
            Log.e("Hive", "ConfigurationImpl migrateSdkv1PropData, already completed migration")
            return true
        }
    }

    /**
     * Applies settings from a JSON argument object through the public setters, so each applied key
     * is marked as set by API and later XML parses do not override it. Returns false when context
     * is null or a step throws, and true otherwise.
     */
    fun parseArgConfigurationData(context: Context?, argJsonData: JSONObject): Boolean {
        Log.e("Hive", "ConfigurationImpl parseArgConfigurationData")
        // A null context logs how to provide one and returns false.
        val context = context ?: return false.apply {Log.e("Hive", "context is null, Call to com.galvivo.Configuration.setContext() on Activity.onCreate()")}
        try {
            Log.e("Hive", "ConfigurationImpl parseArgConfigurationData, parse data start")
            // run with args data
            if(argJsonData.has("showLog") && argJsonData.optBoolean("showLog")) {
                Log.e("Hive", "ConfigurationImpl parseArgConfigurationData, showLog true")
                // showLog can only turn logging on. It writes Logger.logEnable directly, so useLog
                // is not marked, and a later XML parse applies the file's useLog, defaulting to
                // off.
                Logger.logEnable = true
            }
            // useSandbox true selects SANDBOX and false selects REAL; an absent key leaves the
            // zone unchanged.
            if (argJsonData.has("useSandbox")) {
                if (argJsonData.optBoolean("useSandbox")) {
                    Log.e("Hive", "ConfigurationImpl parseArgConfigurationData, useSandbox")
                    zone = com.prilerex.hivecore.Configuration.ZoneType.SANDBOX
                } else {
                    Log.e("Hive", "ConfigurationImpl parseArgConfigurationData, useLive")
                    zone = com.prilerex.hivecore.Configuration.ZoneType.REAL
                }
            }
            // Empty strings are ignored for appId, serverId and gameLanguage, so this method
            // cannot clear an existing value.
            if (argJsonData.has("appId") && argJsonData.optString("appId").isNotEmpty()) {
                Log.e("Hive", "ConfigurationImpl parseArgConfigurationData, appId")
                appId = argJsonData.optString("appId")
            }
            if (argJsonData.has("permissionWriteExternalStorage")) {
                val permissionMap = HashMap<HIVEPermissionType, Any?>()
                if (argJsonData.optBoolean("permissionWriteExternalStorage")) {
                    Log.e("Hive", "ConfigurationImpl parseArgConfigurationData, permissionWriteExternalStorage true")
                    permissionMap[HIVEPermissionType.SDWRITE] = "true"
                } else {
                    Log.e("Hive", "ConfigurationImpl parseArgConfigurationData, permissionWriteExternalStorage false")
                    permissionMap[HIVEPermissionType.SDWRITE] = "false"
                }
            }
            if (argJsonData.has("serverId") && argJsonData.optString("serverId").isNotEmpty()) {
                Log.e("Hive", "ConfigurationImpl parseArgConfigurationData, serverId : " + argJsonData.optString("serverId"))
                // Going through the serverId setter also sends the server-select logs described at
                // that setter.
                serverId = argJsonData.optString("serverId")
            }
            if (argJsonData.has("gameLanguage") && argJsonData.optString("gameLanguage").isNotEmpty()) {
                Log.e("Hive", "ConfigurationImpl parseArgConfigurationData, gameLanguage : " + argJsonData.optString("gameLanguage"))
                // Passing false marks GAME_LANGUAGE as set by API.
                setHiveLanguage(argJsonData.optString("gameLanguage"), false)
            }
            // This setting goes to AuthImpl rather than being stored in this object.
            if (argJsonData.has("showNotice")) {
                if (argJsonData.optBoolean("showNotice")) {
                    Log.e("Hive", "ConfigurationImpl parseArgConfigurationData, showNotice true")
                    AuthImpl.setShowsNoticePopup(true)
                } else {
                    Log.e("Hive", "ConfigurationImpl parseArgConfigurationData, showNotice false")
                    AuthImpl.setShowsNoticePopup(false)
                }
            }
            // A single timeoutSeconds value sets only the connect timeout; zero or negative values
            // are ignored.
            if (argJsonData.has("timeoutSeconds") && argJsonData.optInt("timeoutSeconds") > 0) {
                Log.e("Hive", "ConfigurationImpl parseArgConfigurationData, timeoutSeconds : " + argJsonData.optInt("timeoutSeconds"))
                httpConnectTimeout = argJsonData.optInt("timeoutSeconds")
            }
            // A false value can still end as true if the permission page was already shown,
            // because of the setter's override.
            if (argJsonData.has("showHivePermissionView")) {
                if (argJsonData.optBoolean("showHivePermissionView")) {
                    Log.e("Hive", "ConfigurationImpl parseArgConfigurationData, showHivePermissionView true")
                    hivePermissionViewOn = true
                } else {
                    Log.e("Hive", "ConfigurationImpl parseArgConfigurationData, showHivePermissionView false")
                    hivePermissionViewOn = false
                }
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Snapshot of the current settings keyed by ConfigKeys values. Most values are strings, but
     * companyIndex stays an Int, hivePermissionViewOn a Boolean, facebook permissions a list or
     * null, permissions a map, trackers a JSONArray and orientation its enum, so consumers must
     * handle mixed types.
     */
    fun toMap(): Map<String, Any?> {
        val map = LinkedHashMap<String, Any?>()
        map[ConfigKeys.AGE_GATE_U13.value] = ageGateU13.toString()
        map[ConfigKeys.APP_ID.value] = appId
        map[ConfigKeys.COMPANY.value] = company
        map[ConfigKeys.COMPANY_INDEX.value] = companyIndex
        map[ConfigKeys.EXIT_EVENT_ENABLED.value] = _exitEventEnabled.toString()
        map[ConfigKeys.FACEBOOK_PERMISSIONS.value] = _facebookPermissions
        map[ConfigKeys.GAME_LANGUAGE.value] = getHiveLanguage()
        map[ConfigKeys.GOOGLE_SERVER_CLIENT_ID.value] = _googleServerClientId
        map[ConfigKeys.HIVE_ORIENTATION.value] = hiveOrientation
        map[ConfigKeys.HIVE_PERMISSSION_VIEW_ON.value] = _hivePermissionViewOn
        map[ConfigKeys.HTTP_CONNECT_TIMEOUT.value] = httpConnectTimeout.toString()
        map[ConfigKeys.HTTP_READ_TIMEOUT.value] = httpReadTimeout.toString()
        map[ConfigKeys.MAX_GAMELOG_SIZE.value] = _maxGameLogSize.toString()
        map[ConfigKeys.PERMISSIONS.value] = getPermissions()
        map[ConfigKeys.QQAPP_ID.value] = _qqAppId
        map[ConfigKeys.SERVER_ID.value] = serverId
        // Uses the raw stored value, so a negative systemUI appears here as is, unlike the
        // systemUI getter, which clamps it to 0.
        map[ConfigKeys.SYSTEM_UI.value] = Util.systemUI.toString()
        map[ConfigKeys.TRACKERS.value] = trackersJsonArray
        map[ConfigKeys.USE_LOG.value] = useLog.toString()
        map[ConfigKeys.VKAPP_ID.value] = _vkAppId
        map[ConfigKeys.WECHATAPP_ID.value] = _wechatAppId
        map[ConfigKeys.WECHATAPP_SECRET.value] = _wechatAppSecret
        map[ConfigKeys.WECHATPAYMENT_KEY.value] = _wechatPaymentKey
        // Zone is reported by enum name, such as REAL or SANDBOX.
        map[ConfigKeys.ZONE.value] = zone.name
        map[ConfigKeys.SIGN_IN_APPLE_SERVICE_ID.value] = _signInAppleServiceId
        return map
    }

    /**
     * Public entry that parses the hive_config raw resource using the shared context. The init
     * block calls it once, and callers may call it again after providing a context.
     */
    fun parseXmlConfigurationFile(): Boolean {
        return parseXmlConfigurationFile(Configuration.context, "hive_config")
    }
    /**
     * Loads the raw XML resource as JSON, stores its properties element, then copies each known
     * key into this object or the core and UI configurations unless that key was set through the
     * API. Returns false when the context, resource or XML is unusable, or when any step throws.
     */
    private fun parseXmlConfigurationFile(context: Context?, fileName: String): Boolean {

        val context = context ?: return false.apply {Log.e("Hive", "context is null, Call to com.galvivo.Configuration.setContext() on Activity.onCreate()")}
        val configXmlFile = Resource.openRawResource(context, fileName) ?: return false.apply {Log.e("Hive", fileName + " file not found!")}

        val configXmlFileJsonData = Resource.readXmlToJSON(configXmlFile) ?: return false.apply {Log.e("Hive","hive_config.xml file is invalid format!")}
        try {
            // parse xml data
            val properties: JSONObject = configXmlFileJsonData.getJSONObject("properties")

            // A file without a properties root makes getJSONObject throw, which ends the parse
            // with false and leaves the previous hiveConfigProperties in place.
            LoggerImpl.iL("Hive", "[hiveConfigProperties] : \n" + properties.toString(4))
            // Stored before the Singular and Adjust overlays that follow, which write tracker
            // settings saved in Property into this object's providers element; each is skipped
            // when nothing was saved.
            hiveConfigProperties = properties

            //setData for tracker
            setProvidersWithTracker("Singular", Property.INSTANCE.getValue("trackerSDKV1Singular"))
            setProvidersWithTracker("Adjust", Property.INSTANCE.getValue("trackerSDKV1Adjust"))

            // Each block below runs only when its flag is exactly false, meaning no setter has run
            // since the reset in init. Values are written to their stores directly, so no flag is
            // set and a later reparse applies the file again. A missing appId keeps the current
            // value.
            if (mapChangedByAPI[ConfigKeys.APP_ID.value] == false) {
                com.prilerex.hivecore.Configuration.appId = properties.optString(ConfigKeys.APP_ID.value, appId)
            }

            if (mapChangedByAPI[ConfigKeys.ZONE.value] == false) {
                // The text is uppercased before valueOf, so sandbox and SANDBOX both select
                // SANDBOX. An unknown name throws, which aborts the rest of the parse and returns
                // false, leaving every later key unapplied.
                val type = properties.optString(ConfigKeys.ZONE.value, ZoneType.REAL.value)
                com.prilerex.hivecore.Configuration.zone = ZoneType.valueOf(type.uppercase(Locale.US))
            }

            if (mapChangedByAPI[ConfigKeys.USE_LOG.value] == false) {
                // A missing useLog turns logging off, since the default here is false.
                applyUseLog(properties.optBoolean(ConfigKeys.USE_LOG.value, false))
            }

            if (mapChangedByAPI[ConfigKeys.AGE_GATE_U13.value] == false) {
                com.prilerex.hivecore.Configuration.ageGateU13 = properties.optBoolean(ConfigKeys.AGE_GATE_U13.value, com.prilerex.hivecore.Configuration.ageGateU13)
            }

            if (mapChangedByAPI[ConfigKeys.SERVER_ID.value] == false) {
                // A missing server id clears it to an empty string.
                com.prilerex.hivecore.Configuration.serverId = properties.optString(ConfigKeys.SERVER_ID.value, "")
            }

            if (mapChangedByAPI[ConfigKeys.PERMISSIONS.value] == false) {
                // A fresh map replaces any previous permissions. SDWRITE starts false and becomes
                // true only when the file's permissions element holds exactly the string true:
                // true gives true, while TRUE or yes gives false.
                val permissionMap = HashMap<HIVEPermissionType, Any?>()
                _permissions = permissionMap

                permissionMap[HIVEPermissionType.SDWRITE] = false
                val permissions = properties.optJSONObject(ConfigKeys.PERMISSIONS.value)
                if (permissions != null) {
                    permissionMap[HIVEPermissionType.SDWRITE] = "true" == permissions.optString(HIVEPermissionType.SDWRITE.value, "false")
                }
            }

            if (mapChangedByAPI[ConfigKeys.COMPANY.value] == false) {
                // Fallbacks when the keys are absent: a fixed company string and companyIndex 1.
                com.prilerex.hivecore.Configuration.company = properties.optString(ConfigKeys.COMPANY.value, "C2S")
            }

            if (mapChangedByAPI[ConfigKeys.COMPANY_INDEX.value] == false) {
                com.prilerex.hivecore.Configuration.companyIndex = properties.optInt(ConfigKeys.COMPANY_INDEX.value, 1)
            }

            if (mapChangedByAPI[ConfigKeys.HIVE_ORIENTATION.value] == false) {
                // An absent orientation passes an empty string to HiveOrientation.getEnum, whose
                // result then decides the value.
                com.galvivo.ui.Configuration.hiveOrientation = HiveOrientation.getEnum(properties.optString(ConfigKeys.HIVE_ORIENTATION.value))
            }

            if (mapChangedByAPI[ConfigKeys.HTTP_CONNECT_TIMEOUT.value] == false) {
                com.prilerex.hivecore.Configuration.connectTimeoutSeconds = properties.optInt(ConfigKeys.HTTP_CONNECT_TIMEOUT.value, 10)
            }

            if (mapChangedByAPI[ConfigKeys.HTTP_READ_TIMEOUT.value] == false) {
                com.prilerex.hivecore.Configuration.readTimeoutSeconds = properties.optInt(ConfigKeys.HTTP_READ_TIMEOUT.value, 15)
            }

            if (mapChangedByAPI[ConfigKeys.MAX_GAMELOG_SIZE.value] == false) {
                // The game log size defaults to 50, the same as the field's initial value.
                _maxGameLogSize = properties.optInt(ConfigKeys.MAX_GAMELOG_SIZE.value, 50)
            }

            if (mapChangedByAPI[ConfigKeys.EXIT_EVENT_ENABLED.value] == false) {
                _exitEventEnabled = properties.optBoolean(ConfigKeys.EXIT_EVENT_ENABLED.value, false)
            }

            if (mapChangedByAPI[ConfigKeys.FACEBOOK_PERMISSIONS.value] == false) {
                // There are three outcomes. No facebookPermissions key gives null; a key whose
                // value is an object with a value array or a single value gives those strings; a
                // key whose value is not an object gives an empty list. Example: {"value":"email"}
                // gives [email], and {"value":["email","public_profile"]} gives both.
                val facebookPermission = properties.optJSONObject(ConfigKeys.FACEBOOK_PERMISSIONS.value)
                if (properties.has(ConfigKeys.FACEBOOK_PERMISSIONS.value).not()) {
                    _facebookPermissions = null
                } else {
                    val permissions = ArrayList<String>()
                    if (facebookPermission != null) {
                        // A lone value is not a JSON array, so it is wrapped in a one-element
                        // array; an object without a value key yields an empty array.
                        val array = facebookPermission.optJSONArray("value") ?: JSONArray().also { if (facebookPermission.has("value")) it.put(facebookPermission.optString("value")) }
                        array.let { nonNullArray ->
                            val len = nonNullArray.length()
                            if (len > 0) {
                                var i = 0
                                while (true) {
                                    // Index loop over 0 to len-1; nextIndex stops it after the
                                    // last element.
                                    val nextIndex: Int = i + 1
                                    permissions.add(nonNullArray.optString(i))
                                    if (nextIndex >= len) {
                                        break
                                    }
                                    i = nextIndex
                                }
                            }
                        }
                    }
                    _facebookPermissions = permissions
                }
            }

            if (mapChangedByAPI[ConfigKeys.TRACKERS.value] == false) {
                // A tracker array is stored as is, and a single tracker object is wrapped into a
                // one-element array. A trackers element without tracker keeps the previous array.
                val trackers = properties.optJSONObject(ConfigKeys.TRACKERS.value)
                if (trackers != null) {
                    var array = trackers.optJSONArray(ConfigKeys.TRACKER.value)
                    if (array != null) {
                        trackersJsonArray = array
                    } else if (trackers.has(ConfigKeys.TRACKER.value)) {
                        val json = trackers.optJSONObject(ConfigKeys.TRACKER.value)
                        array = JSONArray()
                        array.put(json)
                        trackersJsonArray = array
                    }
                }
            }

            if (mapChangedByAPI[ConfigKeys.QQAPP_ID.value] == false) {
                // The social and Google ids use Android.jsonOptString with the current value as
                // fallback, so a missing key keeps what is already stored.
                _qqAppId = Android.jsonOptString(properties, ConfigKeys.QQAPP_ID.value, qqAppId)
            }

            if (mapChangedByAPI[ConfigKeys.VKAPP_ID.value] == false) {
                _vkAppId = Android.jsonOptString(properties, ConfigKeys.VKAPP_ID.value, vkAppId)
            }

            if (mapChangedByAPI[ConfigKeys.WECHATAPP_ID.value] == false) {
                _wechatAppId = Android.jsonOptString(properties, ConfigKeys.WECHATAPP_ID.value, wechatAppId)
            }

            if (mapChangedByAPI[ConfigKeys.WECHATAPP_SECRET.value] == false) {
                _wechatAppSecret = Android.jsonOptString(properties, ConfigKeys.WECHATAPP_SECRET.value, wechatAppSecret)
            }

            if (mapChangedByAPI[ConfigKeys.WECHATPAYMENT_KEY.value] == false) {
                _wechatPaymentKey = Android.jsonOptString(properties, ConfigKeys.WECHATPAYMENT_KEY.value, wechatPaymentKey)
            }

            if (mapChangedByAPI[ConfigKeys.GOOGLE_SERVER_CLIENT_ID.value] == false) {
                _googleServerClientId = Android.jsonOptString(properties, ConfigKeys.GOOGLE_SERVER_CLIENT_ID.value, googleServerClientId)
            }

            if (mapChangedByAPI[ConfigKeys.SIGN_IN_APPLE_SERVICE_ID.value] == false) {
                _signInAppleServiceId = Android.jsonOptString(properties, ConfigKeys.SIGN_IN_APPLE_SERVICE_ID.value, signInAppleServiceId)
            }

            if (mapChangedByAPI[ConfigKeys.SYSTEM_UI.value] == false) {
                // systemUI defaults to 0 when absent.
                Util.systemUI = properties.optInt(ConfigKeys.SYSTEM_UI.value, 0)
            }

            if (mapChangedByAPI[ConfigKeys.HIVE_PERMISSSION_VIEW_ON.value] == false) {
                // Written to the backing field, so the setter's rule that a shown permission page
                // forces true does not apply here.
                _hivePermissionViewOn = properties.optBoolean(ConfigKeys.HIVE_PERMISSSION_VIEW_ON.value, true)
            }
            return true
        } catch (e: Exception) {
            // Any exception is printed and the method falls through to return false; keys applied
            // before the failure stay applied.
            e.printStackTrace()
        }

        return false
    }

    /**
     * Each value is both the XML property name read by the parser and the key used in
     * mapChangedByAPI and toMap. TRACKER names the element nested inside trackers rather than a
     * setting of its own.
     */
    enum class ConfigKeys (val value: String) {
        AGE_GATE_U13("ageGateU13"),
        APP_ID("appId"),
        COMPANY("company"),
        COMPANY_INDEX("companyIndex"),
        EXIT_EVENT_ENABLED("exitEventEnabled"),
        FACEBOOK_PERMISSIONS("facebookPermissions"),
        GAME_LANGUAGE("gameLanguage"),
        GOOGLE_SERVER_CLIENT_ID("googleServerClientId"),
        HIVE_ORIENTATION("hiveOrientation"),
        HIVE_PERMISSSION_VIEW_ON("hivePermissionViewOn"),
        HTTP_CONNECT_TIMEOUT("httpConnectTimeout"),
        HTTP_READ_TIMEOUT("httpReadTimeout"),
        MAX_GAMELOG_SIZE("maxGameLogSize"),
        PERMISSIONS("permissions"),
        QQAPP_ID("qqAppId"),
        /**
         * The server id is read from the file, and reported by toMap, under _serverId.
         */
        SERVER_ID("_serverId"),
        SYSTEM_UI("systemUI"),
        TRACKER("tracker"),
        TRACKERS("trackers"),
        USE_LOG("useLog"),
        VKAPP_ID("vkAppId"),
        WECHATAPP_ID("wechatAppId"),
        WECHATAPP_SECRET("wechatAppSecret"),
        WECHATPAYMENT_KEY("wechatPaymentKey"),
        ZONE("zone"),
        SIGN_IN_APPLE_SERVICE_ID("signInAppleServiceId"),
    }

    //Peppermint Sdk version
    fun getPeppermintNativeVersion() : String {
        // Fixed literal; nothing in this object computes or updates it.
        return "Hub v.2.9.12"
    }

    /**
     * Runs once, on first access to the object, after all fields above hold their initial values.
     * The reset must come before the parse so that every flag reads false. If the shared context
     * is still null at that moment, the parse logs and returns false, and file values are applied
     * only by a later explicit call.
     */
    init {
        resetTableForChangedValueByAPI()
        parseXmlConfigurationFile()
    }
}
