/*
 * Builds the request objects for two server groups: active-user calls and login-center calls. Each
 * builder creates a Protocol around a fresh response object and reads the stored device id and
 * identity values from Property.INSTANCE. It reads app and device facts from Android,
 * Configuration and ConfigurationImpl, and writes them as named parameters. Setup errors are
 * caught and logged or printed, so the caller still gets a Protocol holding whatever parameters
 * were set before the failure. Every builder but getWhiteListDomainByActiveUser returns the unsent
 * Protocol for the caller to issue. The login-center builders that carry a session pick account
 * values first and fall back to guest values.
 */
package com.galvivo.auth

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Platform
import com.prilerex.hivecore.StringUtil
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.Protocol
import com.prilerex.hiveprotocol.activeuser.Agreement
import com.prilerex.hiveprotocol.activeuser.Download
import com.prilerex.hiveprotocol.activeuser.GetAgreement
import com.prilerex.hiveprotocol.activeuser.GetNotice
import com.prilerex.hiveprotocol.activeuser.GetWhiteListDomainByActiveUser
import com.prilerex.hiveprotocol.activeuser.SessionLog
import com.prilerex.hiveprotocol.activeuser.UpdateDid
import com.prilerex.hiveprotocol.logincenter.GetUid
import com.prilerex.hiveprotocol.logincenter.GetVid
import com.prilerex.hiveprotocol.logincenter.GuestLogin
import com.prilerex.hiveprotocol.logincenter.Login
import com.prilerex.hiveprotocol.logincenter.Logout
import com.prilerex.hiveprotocol.logincenter.PreLogin
import com.prilerex.hiveprotocol.logincenter.Update
import com.galvivo.Auth
import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.analytics.AnalyticsReferrerSender
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.social.SocialKeys
import com.galvivo.userengagement.appendQueryParameters
import java.util.ArrayList
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject

object AuthNetwork {

    /**
     * Builders in this group all set KEY_api to an operation name, which the LoginCenter builders
     * never do.
     */
    object ActiveUser {

        /**
         * Omits did, the agreement scheme data, the extra scheme data and the vid when they are
         * null or blank, rather than sending empty strings. The base keys are always sent.
         */
        fun agreement(): Protocol<Agreement> {
            val p = Protocol { Agreement() }
            // These stored values are read before the try, so the catch below covers only the
            // setParam calls.
            val did: String? = Property.INSTANCE.getValue(AuthKeys.DID)
            val agreementScheme: String? = Property.INSTANCE.getValue(AuthKeys.AGREEMENT_SCHEME_DATA)
            val agreementExScheme: String? = Property.INSTANCE.getValue(AuthKeys.AGREEMENT_EX_SCHEME_DATA)
            try{
                p.setParam(HiveKeys.KEY_api, "agreement")
                p.setParam(HiveKeys.KEY_appid, Configuration.appId)
                p.setParam(HiveKeys.KEY_appversion, Android.appVersion)
                p.setParam(HiveKeys.KEY_platform, Platform.platform)
                if(!did.isNullOrBlank())
                    p.setParam(HiveKeys.KEY_did, did)
                p.setParam(HiveKeys.KEY_country, Android.country)
                if (!agreementScheme.isNullOrBlank())
                    p.setParam(HiveKeys.KEY_agreement, agreementScheme)
                if (!agreementExScheme.isNullOrBlank())
                    p.setParam(HiveKeys.KEY_agreement_ex, agreementExScheme)
                // The vid comes from AuthImpl's logged-in state, not from Property, and is sent
                // only when that value is non-blank.
                val vid = AuthImpl.getLoginedVid()
                if (!vid.isNullOrBlank()) {
                    p.setParam(HiveKeys.KEY_vid, AuthImpl.getLoginedVid())
                }

            }
            catch (e: Exception){
                    LoggerImpl.w(Auth.TAG, "[AuthNetwork] agreement Exception: $e")
            }
            return p
        }

        /**
         * Sends the fullest device profile of any builder here: identifiers, OS and model,
         * country, root and emulator flags, referrer, advertising values and zone.
         */
        fun download(): Protocol<Download> {
            var p = Protocol<Download> { Download() }
            val did: String? = Property.INSTANCE.getValue(AuthKeys.DID)
            // The referrer is whatever AnalyticsReferrerSender holds at call time and is passed
            // through even when null.
            val referrer: String? = AnalyticsReferrerSender.referrer

            // Holds two version entries, under KEY_hivev4 and "core". If building it throws, the
            // error is printed and the object is still sent below, possibly with fewer entries.
            val versions = JSONObject()
            try {
                versions.put(HiveKeys.KEY_hivev4, "4.15.6KS")
                versions.put("core", "1.0.0")
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                p.setParam(HiveKeys.KEY_api, "download")
                p.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                p.setParam(HiveKeys.KEY_appversion, Android.appVersion)
                p.setParam(HiveKeys.KEY_platform, Platform.platform)
                // Unlike agreement and getAgreement, did is set here even when null or blank.
                p.setParam(HiveKeys.KEY_did, did)
                p.setParam(HiveKeys.KEY_mdn, Android.mobileDeviceNumber)
                p.setParam(HiveKeys.KEY_osversion, Android.osVersion)
                p.setParam(HiveKeys.KEY_device, Android.deviceModel)
                p.setParam(HiveKeys.KEY_country, Android.country)
                // The rooting flag is sent as the string "1" or "0", while the emulator flag on
                // the next line is passed in its own type.
                p.setParam(HiveKeys.KEY_hacking, if (Android.isRooting) "1" else "0")
                p.setParam(HiveKeys.KEY_emulator, Android.isEmulator)
                p.setParam(HiveKeys.KEY_referrer, referrer)
                p.setParam(HiveKeys.KEY_versions, versions)
                p.setParam(HiveKeys.KEY_advertising_id, Android.advertisingId)
                p.setParam(HiveKeys.KEY_is_limit_ad_tracking, Android.isLimitAdTracking)
                // The zone is sent as its name, the same way updateDid sends it.
                p.setParam(HiveKeys.KEY_zone, ConfigurationImpl.zone.name)
            } catch (
                e: Exception
            ) {
                LoggerImpl.w(Auth.TAG, "[AuthNetwork] download Exception: $e")
            }
            return p
        }

        /**
         * Always sends KEY_agreement_version as 0. Sends the stored extra agreement state as
         * KEY_agreement_sms.
         */
        fun getAgreement(): Protocol<GetAgreement> {
            val p = Protocol<GetAgreement> { GetAgreement() }
            val did: String? = Property.INSTANCE.getValue(AuthKeys.DID)
            val exStateData: String? = Property.INSTANCE.getValue(AuthKeys.AGREEMENT_EX_STATE)
            // The stored state string becomes an Int when it parses; otherwise it becomes
            // JSONObject.NULL, so the key is sent with a JSON null instead of being left out. For
            // example, "1" gives 1, while "yes" or no stored value gives null.
            var exState:Any = exStateData?.let { try { it.toInt()} catch (e: Exception){ JSONObject.NULL } } ?: JSONObject.NULL
            try{
                p.setParam(HiveKeys.KEY_api, "get_agreement")
                p.setParam(HiveKeys.KEY_appid, Configuration.appId)
                p.setParam(HiveKeys.KEY_appversion, Android.appVersion)
                p.setParam(HiveKeys.KEY_platform, Platform.platform)
                if(!did.isNullOrBlank())
                    p.setParam(HiveKeys.KEY_did, did)
                p.setParam(HiveKeys.KEY_mdn, Android.mobileDeviceNumber)
                p.setParam(HiveKeys.KEY_country, Android.country)
                p.setParam(HiveKeys.KEY_agreement_version, 0)
                p.setParam(HiveKeys.KEY_agreement_sms, exState)
            }
            catch (e: Exception){
                LoggerImpl.w(Auth.TAG, "[AuthNetwork] getAgreement Exception: $e")
            }

            return p
        }

        fun getNotice(): Protocol<GetNotice> {
            val p = Protocol<GetNotice> { GetNotice() }
            val did: String? = Property.INSTANCE.getValue(AuthKeys.DID)
            // The timestamp below is local wall-clock seconds: UTC milliseconds plus the zone
            // offset for the current instant, including daylight saving. Both values are then
            // divided by 1000 with integer truncation.
            val nowDate: Long = System.currentTimeMillis()
            val zoneMS: Int = TimeZone.getDefault().getOffset(System.currentTimeMillis())
            try{
                p.setParam(HiveKeys.KEY_api, "get_notice")
                p.setParam(HiveKeys.KEY_appid, Configuration.appId)
                p.setParam(HiveKeys.KEY_appversion, Android.appVersion)
                p.setParam(HiveKeys.KEY_platform, Platform.platform)
                if(!did.isNullOrBlank())
                    p.setParam(HiveKeys.KEY_did, did)
                p.setParam(HiveKeys.KEY_mdn, Android.mobileDeviceNumber)
                p.setParam(HiveKeys.KEY_country, Android.country)
                // Worked example: nowDate 1,000,000,000,000 with offset 32,400,000 (UTC+9) gives
                // timestamp 1,000,032,400 and offset 32400. A negative zone lowers the timestamp.
                p.setParam(HiveKeys.KEY_timestamp, ((nowDate + zoneMS) / 1000))
                p.setParam(HiveKeys.KEY_timezone_offset, (zoneMS / 1000))
            }
            catch (e: Exception) {
                LoggerImpl.w(Auth.TAG, "[AuthNetwork] getNotice Exception: $e")
            }

            return p
        }

        /**
         * The only builder here that sends its own request. When the response arrives, the
         * callback receives the response's errno and the response object, and nothing is returned.
         */
        fun getWhiteListDomainByActiveUser(callback: (Int, GetWhiteListDomainByActiveUser) -> Unit) {
            val p = Protocol { GetWhiteListDomainByActiveUser() }
            val nowDate = System.currentTimeMillis()
            val zoneMS = TimeZone.getDefault().getOffset(System.currentTimeMillis())
            // Uses different key names from its siblings (KEY_app_version, KEY_os, KEY_os_version)
            // and a fixed sdk version string. Changing them changes what the server receives.
            val apiLevel = Android.osVersionCode
            try {
                p.setParam(HiveKeys.KEY_api, "get_whitelist_domain")
                p.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                p.setParam(HiveKeys.KEY_app_version, Android.appVersion)
                p.setParam(HiveKeys.KEY_os, Platform.platform)
                p.setParam(HiveKeys.KEY_sdk_version, "4.15.6")
                p.setParam(HiveKeys.KEY_os_version, Android.osVersion)
                // An API level of 0 is sent as JSON null; any other level is sent as an Int.
                p.setParam(HiveKeys.KEY_os_api_level, if (apiLevel == 0) JSONObject.NULL else apiLevel)
                p.setParam(HiveKeys.KEY_timestamp, (nowDate + zoneMS) / 1000)
                p.setParam(HiveKeys.KEY_timezone_offset, zoneMS / 1000)
            } catch (e: Exception) {
                LoggerImpl.w(AuthV4.TAG, "[AuthNetwork] getWhiteListDomainWithActiveUser Exception: $e")
            }
            // The request is issued even after a setup exception, carrying only the parameters set
            // before it.
            p.request { callback(it.response.errno, it) }
        }

        /**
         * Sends the stored session records as one batch, along with appid and did.
         */
        fun sessionLog(): Protocol<SessionLog> {
            val p = Protocol { SessionLog() }
            val did: String? = Property.INSTANCE.getValue(AuthKeys.DID)
            var sessionDatas: JSONArray? = null
            try {
                // The stored session data must be a JSON array string. A malformed value is
                // swallowed, leaving sessionDatas null, so KEY_sessions is omitted instead of
                // failing the whole build.
                sessionDatas = Property.INSTANCE.getValue(AuthKeys.SESSION_DATA)?.let { JSONArray(it) }
            } catch (e: Exception) {
            }
            try {
                p.setParam(HiveKeys.KEY_api,"session_log")
                p.setParam(HiveKeys.KEY_appid, Configuration.appId)
                if(!StringUtil.isEmptyString(did))
                    p.setParam(HiveKeys.KEY_did, did)
                if (sessionDatas != null) p.setParam(HiveKeys.KEY_sessions, sessionDatas)
            }
            catch (e: Exception) {
                LoggerImpl.w(Auth.TAG, "[AuthNetwork] sessionLog Exception: $e")
            }
            return p
        }

        /**
         * Re-registers the device profile under the stored did. did is set even when null, and
         * unlike download this adds the Android id and the OS API level.
         */
        fun updateDid(): Protocol<UpdateDid> {
            val p = Protocol<UpdateDid>{ UpdateDid() }
            val did: String? = Property.INSTANCE.getValue(AuthKeys.DID)

            try{
                p.setParam(HiveKeys.KEY_api, "update_did")
                p.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                p.setParam(HiveKeys.KEY_did, did)
                p.setParam(HiveKeys.KEY_platform, Platform.platform)
                p.setParam(HiveKeys.KEY_mdn, Android.mobileDeviceNumber)
                p.setParam(HiveKeys.KEY_android_id, Android.androidId)
                p.setParam(HiveKeys.KEY_osversion, Android.osVersion)
                p.setParam(HiveKeys.KEY_device, Android.deviceModel)
                p.setParam(HiveKeys.KEY_hacking, if (Android.isRooting) "1" else "0")
                p.setParam(HiveKeys.KEY_emulator, Android.isEmulator)
                p.setParam(HiveKeys.KEY_advertising_id, Android.advertisingId)
                p.setParam(HiveKeys.KEY_is_limit_ad_tracking, Android.isLimitAdTracking)
                p.setParam(HiveKeys.KEY_zone, ConfigurationImpl.zone.name)
                p.setParam(HiveKeys.KEY_country, Android.country)
                // The API level goes out as a string here, whereas getWhiteListDomainByActiveUser
                // sends it as an Int or null.
                p.setParam(HiveKeys.KEY_os_api_level, Android.osVersionCode.toString())
                p.setParam(HiveKeys.KEY_app_version, Android.appVersion)

            }
            catch (e: Exception){
                LoggerImpl.w(Auth.TAG, "[AuthNetwork] updateDid Exception: $e")
            }

            return p
        }
    }

    /**
     * Builders in this group set no KEY_api. getUid, getVid, login and update send KEY_platform as
     * the literal "hub" rather than Platform.platform.
     */
    object LoginCenter {
        /**
         * Asks for uids matching the given vids, identifying the caller with the resolved vid, vid
         * type and session key. All three are sent even when null.
         */
        fun getUid(vidList: ArrayList<String>): Protocol<GetUid> {
            val p = Protocol<GetUid> { GetUid() }
            val did: String? = Property.INSTANCE.getValue(AuthKeys.DID)
            val guestVid: String?
            val vidType: String?
            val sessionKey: String?

            var vid: String? = Property.INSTANCE.getValue(AuthKeys.GUEST_VID)
            var vidType2: String? = Property.INSTANCE.getValue(AuthKeys.GUEST_VID_TYPE)
            var sessionKey2: String? = Property.INSTANCE.getValue(AuthKeys.GUEST_SESSION_KEY)

            // Account-scoped values are read in full, alongside the guest ones above, so the
            // choice below can fall back per field.
            val nullableVid = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID)
            val nullableVidType = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID_TYPE)
            val nullableSessionKey = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_SESSION_KEY)

            // Account values take precedence over guest values
            guestVid = if (!nullableVid.isNullOrBlank()) { nullableVid }
            else if(!vid.isNullOrBlank()) { vid }
            else { null }

            // Each field is chosen on its own, so a request can mix sources. With ACCOUNT_VID "a",
            // a blank ACCOUNT_VID_TYPE and GUEST_VID_TYPE "g", the request sends vid "a" with type
            // "g".
            vidType = if (!nullableVidType.isNullOrBlank()) { nullableVidType }
            else if(!vidType2.isNullOrBlank()) { vidType2 }
            else { null }

            // Same precedence for the session key: a non-blank account key, else a non-blank guest
            // key, else null.
            sessionKey = if (!nullableSessionKey.isNullOrBlank())
            { nullableSessionKey; }
            else if (!sessionKey2.isNullOrBlank())
            { sessionKey2 }
            else { null; }

            try {
                p.setParam(HiveKeys.KEY_appid, Configuration.appId)
                // did is sent unconditionally, null included.
                p.setParam(HiveKeys.KEY_did, did)
                p.setParam(HiveKeys.KEY_platform, "hub")
                p.setParam(HiveKeys.KEY_vid, guestVid)
                p.setParam(HiveKeys.KEY_vid_type, vidType)
                p.setParam(HiveKeys.KEY_sessionkey, sessionKey)
                // The list is wrapped in a JSONArray in its given order. An empty list is sent as
                // an empty array.
                p.setParam(HiveKeys.KEY_vid_list, JSONArray(vidList))

            }catch (e: Exception){
                LoggerImpl.w(Auth.TAG, "[AuthNetwork] getUid Exception: $e")
            }

            return p
        }

        /**
         * Mirror of getUid: it resolves identity the same way but sends the uid list under
         * KEY_uid_list to ask for the matching vids.
         */
        fun getVid(uidList: ArrayList<String>): Protocol<GetVid> {
            val p = Protocol<GetVid> { GetVid() }
            val did: String? = Property.INSTANCE.getValue(AuthKeys.DID)
            val guestVid: String?
            val vidType: String?
            val sessionKey: String?

            var vid: String? = Property.INSTANCE.getValue(AuthKeys.GUEST_VID)
            var vidType2: String? = Property.INSTANCE.getValue(AuthKeys.GUEST_VID_TYPE)
            var sessionKey2: String? = Property.INSTANCE.getValue(AuthKeys.GUEST_SESSION_KEY)
            // Account values here are read the same way as in getUid. A change to the precedence
            // rule has to be made in getUid, getVid, login and logout alike.
            val nullableVid = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID)
            val nullableVidType = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID_TYPE)
            val nullableSessionKey = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_SESSION_KEY)

            // Account values take precedence over guest values
            guestVid = if (!nullableVid.isNullOrBlank()) { nullableVid }
            else if(!vid.isNullOrBlank()) { vid }
            else { null }

            vidType = if (!nullableVidType.isNullOrBlank()) { nullableVidType }
            else if(!vidType2.isNullOrBlank()) { vidType2 }
            else { null }

            sessionKey = if (!nullableSessionKey.isNullOrBlank())
            { nullableSessionKey; }
            else if (!sessionKey2.isNullOrBlank())
            { sessionKey2 }
            else { null; }

            try {
                p.setParam(HiveKeys.KEY_appid, Configuration.appId)
                p.setParam(HiveKeys.KEY_did, did)
                p.setParam(HiveKeys.KEY_platform, "hub")
                p.setParam(HiveKeys.KEY_vid, guestVid)
                p.setParam(HiveKeys.KEY_vid_type, vidType)
                p.setParam(HiveKeys.KEY_sessionkey, sessionKey)
                p.setParam(HiveKeys.KEY_uid_list, JSONArray(uidList))

            }catch (e: Exception){
                LoggerImpl.w(Auth.TAG, "[AuthNetwork] getVid Exception: $e")
            }

            return p
        }

        /**
         * Uses guest values only, with no account fallback. Sends appid, did and country, plus the
         * stored guest identity when there is one.
         */
        fun guestLogin(): Protocol<GuestLogin> {

            var p = Protocol<GuestLogin> { GuestLogin() }
            val did: String? = Property.INSTANCE.getValue(AuthKeys.DID)
            val vid: String? = Property.INSTANCE.getValue(AuthKeys.GUEST_VID)
            val vidType: String? = Property.INSTANCE.getValue(AuthKeys.GUEST_VID_TYPE)
            val sessionKey: String? = Property.INSTANCE.getValue(AuthKeys.GUEST_SESSION_KEY)
            try{
                p.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                p.setParam(HiveKeys.KEY_did,did)
                // The guest identity is attached only when both vid and session key are non-blank.
                // vidType rides along unchecked and may be null. Without a usable pair the request
                // carries no vid keys at all.
                if (!vid.isNullOrBlank() && !sessionKey.isNullOrBlank()) {
                    p.setParam(HiveKeys.KEY_vid, vid)
                    p.setParam(HiveKeys.KEY_vid_type, vidType)
                    p.setParam(HiveKeys.KEY_sessionkey, sessionKey)
                }
                p.setParam(HiveKeys.KEY_country, Android.country)

                // Runs after every parameter above is set. Being inside the try, its exceptions
                // are logged like the rest.
                p.appendQueryParameters(p)
            }
            catch (e: Exception){
                LoggerImpl.w(Auth.TAG, "[AuthNetwork] guestLogin Exception: $e")
            }

            return p
        }

        /**
         * Sends the social UID and its session token together with the resolved vid. Account
         * values take precedence over guest values field by field, as in getUid.
         */
        fun login(): Protocol<Login> {
            var p = Protocol<Login> { Login() }
            val did: String? = Property.INSTANCE.getValue(AuthKeys.DID)
            val guestVid: String?
            val vidType: String?
            val sessionKey: String?
            val vidType2: String? = Property.INSTANCE.getValue(AuthKeys.GUEST_VID_TYPE)
            val sessionKey2: String? = Property.INSTANCE.getValue(AuthKeys.GUEST_SESSION_KEY)

            var vid = Property.INSTANCE.getValue(AuthKeys.GUEST_VID)
            val nullableVid = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID)
            val nullableVidType = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID_TYPE)
            val nullableSessionKey = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_SESSION_KEY)


            // Account values take precedence over guest values
            guestVid = if (!nullableVid.isNullOrBlank())
            { nullableVid }
            else if(!vid.isNullOrBlank())
            { vid }
            else
            { null }

            vidType = if (!nullableVidType.isNullOrBlank())
            {nullableVidType}
            else if(!vidType2.isNullOrBlank())
            { vidType2 }
            else
            { null }

            sessionKey = if (!nullableSessionKey.isNullOrBlank())
            { nullableSessionKey; }
            else if (!sessionKey2.isNullOrBlank())
            { sessionKey2 }
            else { null; }

            try{
                p.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                p.setParam(HiveKeys.KEY_did,did)
                p.setParam(HiveKeys.KEY_platform, "hub")
                // The social UID and token are read straight from Property at this point and
                // passed through even when null.
                p.setParam(HiveKeys.KEY_uid, Property.INSTANCE.getValue(SocialKeys.UID))
                p.setParam(HiveKeys.KEY_token, Property.INSTANCE.getValue(SocialKeys.UID_SESSION_TOKEN))
                // The vid group is sent only when both the resolved vid and session key are
                // non-blank. With a blank ACCOUNT_VID, GUEST_VID "g1" and GUEST_SESSION_KEY "s1",
                // it sends g1 and s1 with whichever type was resolved.
                if (!guestVid.isNullOrBlank() && !sessionKey.isNullOrBlank()) {
                    p.setParam(HiveKeys.KEY_vid, guestVid)
                    p.setParam(HiveKeys.KEY_vid_type, vidType)
                    p.setParam(HiveKeys.KEY_sessionkey, sessionKey)
                }

                // Appended last, as in guestLogin, after the identity keys have been decided.
                p.appendQueryParameters(p)

            }
            catch (e: Exception){
                LoggerImpl.w(Auth.TAG, "[AuthNetwork] login Exception: $e")
            }

            return p
        }

        /**
         * Resolves identity as login does, but sets vid, vid type and session key unconditionally,
         * so null values are passed on instead of the group being skipped.
         */
        fun logout(): Protocol<Logout> {
            var p = Protocol<Logout> { Logout() }
            val did: String? = Property.INSTANCE.getValue(AuthKeys.DID)
            val guestVid: String?
            val vidType: String?
            val sessionKey: String?

            val vidType2: String? = Property.INSTANCE.getValue(AuthKeys.GUEST_VID_TYPE)
            val sessionKey2: String? = Property.INSTANCE.getValue(AuthKeys.GUEST_SESSION_KEY)

            var vid = Property.INSTANCE.getValue(AuthKeys.GUEST_VID)
            val nullableVid = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID)
            val nullableVidType = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID_TYPE)
            val nullableSessionKey = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_SESSION_KEY)

            // Account values take precedence over guest values
            guestVid = if (!nullableVid.isNullOrBlank()) { nullableVid }
            else if(!vid.isNullOrBlank()) { vid }
            else { null }

            vidType = if (!nullableVidType.isNullOrBlank()) {nullableVidType }
            else if(!vidType2.isNullOrBlank()) { vidType2 }
            else { null }

            sessionKey = if (!nullableSessionKey.isNullOrBlank()) { nullableSessionKey; }
            else if (!sessionKey2.isNullOrBlank()) { sessionKey2 }
            else { null; }

            try{
                p.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                p.setParam(HiveKeys.KEY_did, did)
                p.setParam(HiveKeys.KEY_vid, guestVid)
                p.setParam(HiveKeys.KEY_vid_type, vidType)
                p.setParam(HiveKeys.KEY_sessionkey, sessionKey)
            }catch (e: Exception)
            {
                // Setup failures here are printed to the stack trace rather than logged through
                // LoggerImpl.
                e.printStackTrace()
            }

            return p
        }

        /**
         * The smallest request: appid always, and did only when non-blank.
         */
        fun preLogin(): Protocol<PreLogin> {
            var p = Protocol<PreLogin> { PreLogin() }
            val did: String? = Property.INSTANCE.getValue(AuthKeys.DID)

            try{
                p.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                if(!did.isNullOrBlank())
                    p.setParam(HiveKeys.KEY_did,did)
            }
            catch (e: Exception){
                LoggerImpl.w(Auth.TAG, "[AuthNetwork] preLogin Exception: $e")
            }

            return p
        }

        /**
         * Reads guest values only, with no account fallback, and sends them unconditionally along
         * with the social UID, its token and the caller's updateVid under KEY_update_vid.
         */
        fun update(updateVid: String): Protocol<Update> {
            var p = Protocol<Update>{ Update() }
            val did: String? = Property.INSTANCE.getValue(AuthKeys.DID)
            val vid: String? = Property.INSTANCE.getValue(AuthKeys.GUEST_VID)
            val vidType: String? = Property.INSTANCE.getValue(AuthKeys.GUEST_VID_TYPE)
            val sessionKey: String? = Property.INSTANCE.getValue(AuthKeys.GUEST_SESSION_KEY)

            try{
                p.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                // did and the guest identity are sent even when null or blank; no check guards
                // them here.
                p.setParam(HiveKeys.KEY_did,did)
                p.setParam(HiveKeys.KEY_vid, vid)
                p.setParam(HiveKeys.KEY_vid_type, vidType)
                p.setParam(HiveKeys.KEY_sessionkey, sessionKey)
                p.setParam(HiveKeys.KEY_platform, "hub")
                p.setParam(HiveKeys.KEY_uid, Property.INSTANCE.getValue(SocialKeys.UID))
                p.setParam(HiveKeys.KEY_token, Property.INSTANCE.getValue(SocialKeys.UID_SESSION_TOKEN))
                p.setParam(HiveKeys.KEY_update_vid, updateVid)
            }
            catch (e: Exception){
                LoggerImpl.w(Auth.TAG, "[AuthNetwork] update Exception: $e")
            }

            return p
        }

    }
}
