/*
 * Builds and sends the push-related server requests: reporting a notification open, fetching
 * sender IDs, registering the device's push token and fetching agreement info. Each function
 * creates a Protocol whose factory lambda reflectively instantiates the matching response type. It
 * then fills parameters from the bundle, stored properties, configuration and the account, calls
 * request, and passes the result to the caller's callback. Failures while building parameters are
 * only logged as warnings, so a request normally still goes out with whatever was set. Only tokens
 * can skip its request, and it reports that through its Boolean result.
 */
package com.galvivo.push

import android.os.Bundle

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.Protocol
import com.prilerex.hiveprotocol.pushv4.AgreementInfo
import com.prilerex.hiveprotocol.pushv4.Opens
import com.prilerex.hiveprotocol.pushv4.SenderId
import com.prilerex.hiveprotocol.pushv4.Tokens
import com.galvivo.Configuration
import com.galvivo.Push
import com.galvivo.Push.RemotePush
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.auth.AuthKeys
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.push.PushImpl.RemotePushType
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.standalone.HiveLifecycle.HiveAccount

import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no fields; every call builds its own Protocol, so concurrent calls share no request state.
 */
internal object PushNetwork {

    fun opens(data: Bundle, callback: (opens: Opens) -> Unit) {
        // The lambda supplies a fresh response object through the no-argument constructor; the
        // same typed object later reaches the request callback.
        val protocol = Protocol {
            Opens::class.java.newInstance()
        }
        try {
            // The open extra is parsed as a JSON object, and each top-level pair is copied
            // unchanged as a request parameter, so {"pid":7} sets param pid to 7. A missing extra
            // sends no params. Malformed JSON sets none; a setParam failure mid-loop keeps the
            // pairs copied before it.
            val open = data.getString("open")
            if (open != null) {
                val jData = JSONObject(open)
                val iter: Iterator<String> = jData.keys()
                var key: String
                while (iter.hasNext()) {
                    key = iter.next()
                    protocol.setParam(key, jData.get(key))
                }
            }
        } catch (e: Exception) {
            LoggerImpl.w(Push.TAG, "[PushNetwork] opens Exception: $e")
        }
        protocol.request {
            callback(it)
        }
    }

    /**
     * Requests the sender IDs registered for the configured app ID; the callback gets both the
     * whole response and its response.senderIds list.
     */
    fun senderId(callback: (response: SenderId, sIDs: ArrayList<String>) -> Unit) {

        val protocol = Protocol {
            SenderId::class.java.newInstance()
        }
        try {
            protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
        } catch (e: Exception) {
            LoggerImpl.w(Push.TAG, "[PushNetwork] sender Exception: $e")
        }
        protocol.request {
            callback(it, it.response.senderIds)
        }
    }

    /**
     * Registers the current push token for FCM or ADM. It returns false without sending anything
     * when no token is stored or the account has no vid, uid or did. Otherwise it sends the
     * request and returns true, even if building some parameters threw.
     */
    fun tokens(
        account: HiveAccount?,
        push: Push.RemotePush?,
        remotePushType: RemotePushType,
        logMessage: String,
        callback: (response: Tokens) -> Unit
    ): Boolean {

        val protocol = Protocol {
            Tokens::class.java.newInstance()
        }

        try {
            val context = Configuration.context
            var mAccount = account
            // A null account falls back to HiveLifecycle.account; that object may be changed below
            // when a stored did is copied into it.
            if (mAccount == null)
                mAccount = HiveLifecycle.account

            var mRemotePush = push
            // Without explicit consent flags, the stored IS_AGREE_NOTICE and IS_AGREE_NIGHT values
            // are used. A missing key defaults to "false", and toBoolean is true only for "true"
            // in any letter case.
            if (mRemotePush == null) {
                val baseRemotePush = PushKeys
                val isAgreeNotice =
                    Property.INSTANCE.getValue(baseRemotePush.IS_AGREE_NOTICE, "false").toBoolean()
                val isAgreeNight =
                    Property.INSTANCE.getValue(baseRemotePush.IS_AGREE_NIGHT, "false").toBoolean()
                mRemotePush = RemotePush(isAgreeNotice, isAgreeNight)
            }

            val masterId: String?
            val regId: String?
            var jaSenderIds: JSONArray? = null
            // The push type picks the market name and the stored token key. Only FCM also sends
            // sender IDs, so for ADM the senderIds param is null.
            when (remotePushType) {
                RemotePushType.FCM -> {
                    masterId = "google"
                    regId = Property.INSTANCE.getValue(PushKeys.REGID_FCM)
                    // Each loaded sender ID goes into a JSON array, for example ["111","222"]. If
                    // nothing is loaded, the array stays null rather than empty.
                    val mSenderIDs = PushConfig.loadSenderIDs(context)
                    if (mSenderIDs != null) {
                        jaSenderIds = JSONArray()
                        for (senderId in mSenderIDs) {
                            jaSenderIds.put(senderId)
                        }
                    }
                }

                RemotePushType.ADM -> {
                    masterId = "amazon"
                    regId = Property.INSTANCE.getValue(PushKeys.REGID_AMAZON)
                }

                else -> {
                    masterId = null
                    regId = null
                }
            }
            // A whitespace-only token counts as absent, for example "  " leads to false.
            if (regId == null || regId.isBlank()) {
                LoggerImpl.w(Push.TAG, "[PushNetwork.tokens] Push ($remotePushType) regId is empty.")
                return false
            }

            val joDevice = JSONObject()
            try {
                put(joDevice, HiveKeys.KEY_country, Android.country)
                put(joDevice, HiveKeys.KEY_language, Android.language)
                put(joDevice, HiveKeys.KEY_model, Android.deviceModel)
            } catch (e: Exception) {
                LoggerImpl.w(Push.TAG, "[PushNetwork] tokens (device) Exception: $e")
            }

            val jsIdentifier = JSONObject()
            try {
                if ("" == mAccount.vidType) {
                    put(jsIdentifier, HiveKeys.KEY_vid, mAccount.vid)
                } else if ("" == mAccount.vidType) {
                    put(jsIdentifier, HiveKeys.KEY_playerId, mAccount.vid)
                }
                val uid = mAccount.uid
                if (uid != null && uid.isBlank().not()) {
                    put(jsIdentifier, HiveKeys.KEY_uid, mAccount.uid)
                }
                // A blank or null account did falls back to the DID stored under AuthKeys.DID.
                // When that value is used, it is also written back into the account so later
                // checks and calls see it.
                val did = mAccount.did
                if (did != null && did.isBlank().not()) {
                    put(jsIdentifier, HiveKeys.KEY_did, mAccount.did)
                } else {
                    Property.INSTANCE.getValue(AuthKeys.DID)?.let {
                        if (it.isBlank().not()) {
                            put(jsIdentifier, HiveKeys.KEY_did, it)
                            mAccount.did = it
                        }
                    }
                }
            } catch (e: Exception) {
                LoggerImpl.w(Push.TAG, "[PushNetwork] tokens (identifier) Exception: $e")
            }
            // Only null counts as missing here, so a blank uid that was left out of the identifier
            // still lets the request proceed.
            if (mAccount.vid == null && mAccount.uid == null && mAccount.did == null) {
                LoggerImpl.w(Push.TAG, "[PushNetwork.tokens] Push ($remotePushType) identifier is empty.")
                return false
            }

            // Consent flags are sent as integers: agreed becomes 1, not agreed becomes 0.
            val jsAgreement = JSONObject()
            try {
                put(
                    jsAgreement,
                    HiveKeys.KEY_notice,
                    if (mRemotePush.isAgreeNotice) 1 else 0
                )
                put(
                    jsAgreement,
                    HiveKeys.KEY_night,
                    if (mRemotePush.isAgreeNight) 1 else 0
                )
            } catch (e: Exception) {
                LoggerImpl.w(Push.TAG, "[PushNetwork] tokens (agreement) Exception: $e")
            }

            val joApp = JSONObject()
            try {
                put(joApp, HiveKeys.KEY_appid, ConfigurationImpl.appId)
                put(joApp, HiveKeys.KEY_version, Android.appVersion)
                put(joApp, HiveKeys.KEY_sdk_version, Configuration.hiveSDKVersion)
                put(joApp, HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
                put(joApp, HiveKeys.KEY_server_id, ConfigurationImpl.serverId)
            } catch (e: Exception) {
                LoggerImpl.w(Push.TAG, "[PushNetwork] tokens (app) Exception: $e")
            }
            val timezone = ConfigurationImpl.hiveTimeZone

            val joLog = JSONObject()
            try {
                // The timestamp is in whole seconds, truncated from milliseconds: 12345 ms becomes
                // 12.
                val currTime = System.currentTimeMillis() / 1000
                put(joLog, HiveKeys.KEY_msg, logMessage)
                put(joLog, HiveKeys.KEY_timestamp, currTime)
            } catch (e: Exception) {
                LoggerImpl.w(Push.TAG, "[PushNetwork] tokens (log) Exception: $e")
            }

            // Parameters are set only after all sections are built; masterId and jaSenderIds may
            // be null at this point.
            protocol.setParam(HiveKeys.KEY_os, "android")
            protocol.setParam(HiveKeys.KEY_market, masterId)
            protocol.setParam(HiveKeys.KEY_token, regId)
            protocol.setParam(HiveKeys.KEY_senderIds, jaSenderIds)
            protocol.setParam(HiveKeys.KEY_device, joDevice)
            protocol.setParam(HiveKeys.KEY_identifier, jsIdentifier)
            protocol.setParam(HiveKeys.KEY_agreement, jsAgreement)
            protocol.setParam(HiveKeys.KEY_app, joApp)
            protocol.setParam(HiveKeys.KEY_timezone, timezone)
            protocol.setParam(HiveKeys.KEY_log, joLog)

        } catch (e: Exception) {
            LoggerImpl.w(Push.TAG, "[PushNetwork] tokens Exception: $e")
        }
        protocol.request {
            callback(it)
        }
        return true
    }

    /**
     * Fetches agreement info for the given or lifecycle account. It sends the same identifier and
     * app sections as tokens, with the same stored-did fallback, but has no early exit: the
     * request is always sent.
     */
    fun agreementInfo(account: HiveAccount?, callback: (response: AgreementInfo) -> Unit) {
        val protocol = Protocol {
            AgreementInfo::class.java.newInstance()
        }
        val jsIdentifier = JSONObject()
        try {
            val mAccount = account ?: HiveLifecycle.account
            if ("" == mAccount.vidType) {
                put(jsIdentifier, HiveKeys.KEY_vid, mAccount.vid)
            } else if ("" == mAccount.vidType) {
                put(jsIdentifier, HiveKeys.KEY_playerId, mAccount.vid)
            }
            val uid = mAccount.uid
            if (uid != null && uid.isBlank().not()) {
                put(jsIdentifier, HiveKeys.KEY_uid, mAccount.uid)
            }
            val did = mAccount.did
            if (did != null && did.isBlank().not()) {
                put(jsIdentifier, HiveKeys.KEY_did, mAccount.did)
            } else {
                Property.INSTANCE.getValue(AuthKeys.DID)?.let {
                    if (it.isBlank().not()) {
                        put(jsIdentifier, HiveKeys.KEY_did, it)
                        mAccount.did = it
                    }
                }
            }
        } catch (e: Exception) {
            LoggerImpl.w(Push.TAG, "[PushNetwork] tokens (identifier) Exception: $e")
        }

        val joApp = JSONObject()
        try {
            put(joApp, HiveKeys.KEY_appid, ConfigurationImpl.appId)
            put(joApp, HiveKeys.KEY_version, Android.appVersion)
            put(joApp, HiveKeys.KEY_sdk_version, Configuration.hiveSDKVersion)
            put(joApp, HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
            put(joApp, HiveKeys.KEY_server_id, ConfigurationImpl.serverId)
        } catch (e: Exception) {
            LoggerImpl.w(Push.TAG, "[PushNetwork] tokens (app) Exception: $e")
        }

        // Parameter failures here are logged, and the request below still runs with whatever was
        // set.
        try {
            protocol.setParam(HiveKeys.KEY_identifier, jsIdentifier)
            protocol.setParam(HiveKeys.KEY_app, joApp)
        } catch (e: Exception) {
            LoggerImpl.w(Push.TAG, "[PushNetwork] agreementInfo Exception: $e")
        }

        protocol.request {
            callback(it)
        }
    }
}
