/*
 * Adapts the QQ backend (SocialQQImpl) to SocialV4 scheme replies. A token request connects and
 * reports the token and openId, and logout disconnects when a session exists. Both reply objects
 * carry service "qq" and are sent to the listener even if building them throws.
 */
package com.galvivo.social.provider

import com.galvivo.SocialV4
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.social.SocialDialog
import com.galvivo.social.SocialQQImpl

import org.json.JSONObject

object SocialV4ProviderQQ : SocialV4ProviderAdapter(SocialV4.ProviderType.QQ) {
    init {
        providerMap[providerType] = this
    }

    override fun getServiceName(): String = "qq"
    /**
     * The disconnect outcome only goes to the log, so callers receive no result.
     */
    override fun disconnect() { SocialQQImpl.disconnect { result, _ -> LoggerImpl.i("disconnect result:$result") } }
    override fun isConnected(): Boolean = SocialQQImpl.isConnected()

    override fun handleSocialRequestUserTokenScheme(listener: SocialSchemeListener) {
        SocialQQImpl.connect { result, data ->
            val json = JSONObject()
            try {
                json.put("service", getServiceName())
                json.put("type", "social/request_user_token")
                // On success, a null data object still reports success but adds no token fields;
                // keys missing from data come back as empty strings from optString.
                if (result.isSuccess) {
                    if (data != null) {
                        json.put("token", data.optString("token"))
                        json.put("openId", data.optString("openId"))
                    }
                    json.put("error_code", SocialDialog.HUB_E_SUCCESS)
                } else {
                    json.put("error_code", HUB_E_INVALID)
                }
            } catch (e: Exception) {
                LoggerImpl.w("handleSocialRequestUserTokenScheme e:${e.message}")
            }
            listener.onResult(json)
        }
    }

    override fun handleSocialLogoutScheme(listener: SocialSchemeListener) {
        val json = JSONObject()
        try {
            json.put("service", getServiceName())
            json.put("type", "social/logout")
            json.put("error_code", HUB_E_SUCCESS)
            if (isConnected()) {
                // result 1 is written as soon as disconnect() is called, without waiting for its
                // callback.
                disconnect()
                json.put("result", 1)
            } else {
                json.put("result", 0)
            }
        } catch (e: Exception) {
            LoggerImpl.w("handleSocialLogoutScheme e:${e.message}")
        }
        listener.onResult(json)
    }
}
