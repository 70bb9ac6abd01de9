/*
 * Connects the Google social backend (the SocialGoogleImpl singleton) to the SocialV4 provider
 * interface and to JSON scheme replies. Callback methods pass the backend's result through
 * unchanged, either copying each backend profile into a SocialV4GoogleProfile list or turning null
 * data into an empty string. The handle...Scheme methods build a JSONObject tagged with service
 * "googleplus" and a type, then add an error_code and a payload. Each one then hands the object to
 * the listener, even when a put throws and only some fields were set.
 */
package com.galvivo.social.provider

import com.galvivo.SocialV4
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.social.SocialGoogleImpl

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

object SocialV4ProviderGoogle : SocialV4ProviderAdapter(SocialV4.ProviderType.GOOGLE) {
    /**
     * Registration runs when the object is first accessed, so this provider is only in providerMap
     * once something references SocialV4ProviderGoogle.
     */
    init {
        providerMap[providerType] = this
    }

    override fun getServiceName(): String = "googleplus"
    override fun disconnect() { SocialGoogleImpl.getInstance().disconnect() }
    override fun isConnected(): Boolean = SocialGoogleImpl.getInstance().isConnected
    override fun getPlayerName(): String = SocialGoogleImpl.getInstance().playerName

    /**
     * Returns the backend call's Int unchanged; the listener is invoked from the backend callback
     * with that callback's result.
     */
    override fun getMyGoogleProfile(listener: SocialV4GoogleProfileListener): Int {
        return SocialGoogleImpl.getInstance().getMyProfile { result, profile ->
            val googleProfiles = ArrayList<SocialV4GoogleProfile>()
            // A null profile list yields an empty list, so listeners always receive a non-null
            // list, even on failure.
            profile?.forEach { googleProfile ->
                googleProfiles.add(SocialV4GoogleProfile().apply {
                    userId = googleProfile.userId
                    email = googleProfile.email
                    displayName = googleProfile.displayName
                    profileImageUrl = googleProfile.profileImageUrl
                })
            }
            listener.onProfile(result, googleProfiles)
        }
    }

    /**
     * Uses the same field-by-field copy as getMyGoogleProfile, applied to the friends list.
     */
    override fun getGoogleFriends(listener: SocialV4GoogleProfileListener): Int {
        return SocialGoogleImpl.getInstance().getFriends { result, profile ->
            val googleProfiles = ArrayList<SocialV4GoogleProfile>()
            profile?.forEach { googleProfile ->
                googleProfiles.add(SocialV4GoogleProfile().apply {
                    userId = googleProfile.userId
                    email = googleProfile.email
                    displayName = googleProfile.displayName
                    profileImageUrl = googleProfile.profileImageUrl
                })
            }
            listener.onProfile(result, googleProfiles)
        }
    }

    override fun isAuthorized(listener: SocialV4RequestListener): Int {
        return SocialGoogleImpl.getInstance().isAuthorized { result, data ->
            if (data.isNullOrEmpty()) {
                listener.onComplete(result, "")
            } else {
                listener.onComplete(result, data)
            }
        }
    }

    override fun requestSocialConnect(listener: SocialV4RequestListener): Int {
        return SocialGoogleImpl.getInstance().requestSocialConnect { result, data ->
            if (data.isNullOrEmpty()) {
                listener.onComplete(result, "")
            } else {
                listener.onComplete(result, data)
            }
        }
    }

    override fun handleSocialIsAuthorizedScheme(listener: SocialSchemeListener) {
        val json = JSONObject()
        try {
            json.put("service", getServiceName())
            json.put("type", "social/is_authorized")
            json.put("error_code", HUB_E_SUCCESS)
            // Reported as 1 or 0 from the local connection state, while error_code is success
            // regardless.
            json.put("is_authorized", if (isConnected()) 1 else 0)
        } catch (e: Exception) {
            LoggerImpl.w("handleSocialIsAuthorizedScheme e:${e.message}")
        }
        listener.onResult(json)
    }

    override fun handleSocialRequestUserProfileScheme(listener: SocialSchemeListener) {
        SocialGoogleImpl.getInstance().getMyProfile { result, data ->
            val json = JSONObject()
            try {
                json.put("service", getServiceName())
                json.put("type", "social/request_user_profile")
                // Success requires exactly one profile; for example, a successful call returning
                // zero or two profiles still reports HUB_E_SOCIAL_NOTSUP.
                if (result.isSuccess && data != null && data.isNotEmpty() && data.size == 1) {
                    val userProfile = data[0]
                    json.put("uid", userProfile.userId)
                    json.put("email", userProfile.email)
                    json.put("username", userProfile.displayName)
                    json.put("picture", userProfile.profileImageUrl)
                    json.put("error_code", HUB_E_SUCCESS)
                } else {
                    json.put("error_code", HUB_E_SOCIAL_NOTSUP)
                }
            } catch (e: Exception) {
                LoggerImpl.w("handleSocialRequestUserProfileScheme e:${e.message}")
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
            // disconnect is only attempted when connected; result 1 means a disconnect was issued,
            // and 0 means nothing was connected.
            if (isConnected()) {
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

    override fun handleSocialRequestFriendsScheme(listener: SocialSchemeListener) {
        val json = JSONObject()
        try {
            json.put("service", getServiceName())
            json.put("type", "social/request_friends")
            // The friends array is always empty and no error_code is set; the backend is never
            // queried.
            json.put("friends", JSONArray())
        } catch (e: Exception) {
            LoggerImpl.w("handleSocialRequestFriendsScheme e:${e.message}")
        }
        listener.onResult(json)
    }
}
