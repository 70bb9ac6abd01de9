package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.authv4.provider.AuthV4ProviderGoogle
import com.galvivo.social.provider.SocialV4ProviderAdapter
import org.json.JSONObject

/**
 * Google for the social providers, on the sign-in's Google provider: its player's profile and friends,
 * and the connection of that player to the social server. A call that needs the player signs in first.
 */
class SocialGoogleImpl private constructor() {

    companion object {
        private val instance = SocialGoogleImpl()

        fun getInstance() = instance
    }

    class GoogleProfile(val userId: String?, val displayName: String?, val email: String?, val profileImageUrl: String?)

    val isConnected get() = AuthV4ProviderGoogle.isConnected()

    val playerName: String get() = AuthV4ProviderGoogle.getUserName() ?: ""

    fun disconnect() = AuthV4ProviderGoogle.logout(object : AuthV4ProviderAdapter.ProviderLogoutListener {
        override fun onProviderLogoutListener(result: ResultAPI) {}
    })

    /** Runs [action] once signed in; a failed sign-in is told to [onFail]. The provider drops its account when the game stops. */
    private fun connected(onFail: (ResultAPI) -> Unit, action: () -> Unit): Int {
        if (isConnected && AuthV4ProviderGoogle.getUserToken() != null) action()
        else AuthV4ProviderGoogle.login(object : AuthV4ProviderAdapter.ProviderLoginListener {
            override fun onProviderLoginListener(result: ResultAPI) = if (result.isSuccess) action() else onFail(result)
        })
        return SocialV4ProviderAdapter.HUB_E_SUCCESS
    }

    fun getMyProfile(listener: (ResultAPI, List<GoogleProfile>?) -> Unit) = connected({ listener(it, null) }) {
        AuthV4ProviderGoogle.getProfile(object : AuthV4ProviderAdapter.ProviderGetProfileListener {
            override fun onProviderGetProfileListener(result: ResultAPI) = listener(result, if (result.isFailure) null else listOf(GoogleProfile(
                    AuthV4ProviderGoogle.getUserId(), AuthV4ProviderGoogle.getUserName(), null, AuthV4ProviderGoogle.getUserProfileImage())))
        })
    }

    fun getFriends(listener: (ResultAPI, List<GoogleProfile>?) -> Unit) = connected({ listener(it, null) }) {
        AuthV4ProviderGoogle.getFriends(object : AuthV4ProviderAdapter.ProviderFriendsListener {
            override fun onProviderFriendsListener(result: ResultAPI, providerUserIdList: ArrayList<String>?) =
                    listener(result, providerUserIdList?.map { GoogleProfile(it, null, null, null) })
        })
    }

    fun isAuthorized(listener: (ResultAPI, String?) -> Unit): Int {
        listener(ResultAPI(), JSONObject().put("is_authorized", if (isConnected) 1 else 0).toString())
        return SocialV4ProviderAdapter.HUB_E_SUCCESS
    }

    /** Connects the signed-in Google player to the social server's user. */
    fun requestSocialConnect(listener: (ResultAPI, String?) -> Unit) = connected({ listener(it, null) }) {
        val params = JSONObject().put("service", "googleplus").put("uid", AuthV4ProviderGoogle.getUserId())
                .put("token", AuthV4ProviderGoogle.getUserToken())
        SocialHiveImpl.requestSocialConnect(params, object : SocialHive.AsyncRequestListener {
            override fun onComplete(result: ResultAPI, responseJsonData: JSONObject?) = listener(result, responseJsonData?.toString())
        })
    }
}
