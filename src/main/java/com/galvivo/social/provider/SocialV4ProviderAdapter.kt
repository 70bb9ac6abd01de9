package com.galvivo.social.provider

import com.galvivo.ResultAPI
import com.galvivo.SocialV4
import org.json.JSONObject

/**
 * Base class of the social providers. Each provider object registers itself in providerMap under its
 * type; getInstance touches the provider object of a type, so that it is registered on first use.
 * A call that a provider does not override answers "not supported".
 */
abstract class SocialV4ProviderAdapter(val providerType: SocialV4.ProviderType) {

    interface SocialSchemeListener {
        fun onResult(jsonObject: JSONObject)
    }

    interface SocialV4RequestListener {
        fun onComplete(result: ResultAPI, responseData: String)
    }

    interface SocialV4FacebookProfileListener {
        fun onProfile(result: ResultAPI, profileList: ArrayList<SocialV4FacebookProfile>?)
    }

    interface SocialV4GoogleProfileListener {
        fun onProfile(result: ResultAPI, profile: ArrayList<SocialV4GoogleProfile>?)
    }

    interface PostFacebookListener {
        fun onPostFacebook(result: ResultAPI)
    }

    interface SendMessageFacebookListener {
        fun onSendMessageFacebook(result: ResultAPI)
    }

    interface ShowInvitationDialogListener {
        fun onShowInvitationDialog(result: ResultAPI, invitedUserList: List<String>?)
    }

    interface SharePhotoListener {
        fun onShare(result: ResultAPI)
    }

    interface ShowCommunityListener {
        fun onShowCommunity(result: ResultAPI)
    }

    class SocialV4FacebookProfile {
        var uid: String? = null
        var username: String? = null
        var email: String? = null
        var profileImageUrl: String? = null
    }

    class SocialV4GoogleProfile {
        var userId: String? = null
        var displayName: String? = null
        var email: String? = null
        var profileImageUrl: String? = null
    }

    class SocialV4FacebookMessage(var recipients: Array<String>?, var dialogTitle: String?, var message: String?, var data: String?)

    companion object {
        const val HUB_E_SUCCESS = 0
        const val HUB_E_INVALID = 2001
        const val HUB_E_SOCIAL_NOTSUP = 2002

        val providerMap: MutableMap<SocialV4.ProviderType, SocialV4ProviderAdapter> = HashMap()

        fun getInstance(providerType: SocialV4.ProviderType): SocialV4ProviderAdapter? {
            when (providerType) {
                SocialV4.ProviderType.HIVE -> SocialV4ProviderHive
                SocialV4.ProviderType.FACEBOOK -> SocialV4ProviderFacebook
                SocialV4.ProviderType.GOOGLE -> SocialV4ProviderGoogle
                SocialV4.ProviderType.QQ -> SocialV4ProviderQQ
                else -> null
            }
            return providerMap[providerType]
        }

        private val notSupported get() = ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.SocialInvalidParam)
    }

    open fun getServiceName(): String = providerType.name.lowercase()
    open fun isConnected(): Boolean = false
    open fun disconnect() {}
    open fun isLogin(): Boolean = isConnected()
    open fun getPlayerName(): String = ""

    open fun isAuthorized(listener: SocialV4RequestListener): Int = notSupported(listener)
    open fun logout(listener: SocialV4RequestListener): Int = notSupported(listener)
    open fun requestConnect(listener: SocialV4RequestListener): Int = notSupported(listener)
    open fun requestSocialConnect(listener: SocialV4RequestListener): Int = notSupported(listener)
    open fun requestUserTokenWithResponseCallback(listener: SocialV4RequestListener): Int = notSupported(listener)
    open fun requestUserProfileImage(params: JSONObject?, listener: SocialV4RequestListener): Int = notSupported(listener)
    open fun requestReceivedInvite(params: JSONObject?, listener: SocialV4RequestListener): Int = notSupported(listener)
    open fun requestInvitationList(listener: SocialV4RequestListener) { notSupported(listener) }
    open fun queryWithParams(params: JSONObject?, listener: SocialV4RequestListener) { notSupported(listener) }
    open fun sendBusinessModel(listener: SocialV4RequestListener) { notSupported(listener) }

    open fun getFacebookFriends(listener: SocialV4FacebookProfileListener) = listener.onProfile(notSupported, null)
    open fun getMyFacebookProfile(listener: SocialV4FacebookProfileListener) = listener.onProfile(notSupported, null)
    open fun getGoogleFriends(listener: SocialV4GoogleProfileListener): Int {
        listener.onProfile(notSupported, null)
        return HUB_E_SOCIAL_NOTSUP
    }
    open fun getMyGoogleProfile(listener: SocialV4GoogleProfileListener): Int = getGoogleFriends(listener)

    open fun postFacebookWithContentURL(contentURL: String, listener: PostFacebookListener) = listener.onPostFacebook(notSupported)
    open fun sendMessageFacebook(messageContents: SocialV4FacebookMessage, listener: SendMessageFacebookListener) = listener.onSendMessageFacebook(notSupported)
    open fun showInvitationDialog(inviteContents: SocialV4FacebookMessage, listener: ShowInvitationDialogListener) = listener.onShowInvitationDialog(notSupported, null)
    open fun sharePhoto(listener: SharePhotoListener) = listener.onShare(notSupported)
    open fun showCommunity(listener: ShowCommunityListener) = listener.onShowCommunity(notSupported)

    open fun handleSocialIsAuthorizedScheme(listener: SocialSchemeListener) = notSupported("social/is_authorized", listener)
    open fun handleSocialLogoutScheme(listener: SocialSchemeListener) = notSupported("social/logout", listener)
    open fun handleSocialRequestFriendsScheme(listener: SocialSchemeListener) = notSupported("social/request_friends", listener)
    open fun handleSocialRequestUserProfileScheme(listener: SocialSchemeListener) = notSupported("social/request_user_profile", listener)
    open fun handleSocialRequestUserTokenScheme(listener: SocialSchemeListener) = notSupported("social/request_user_token", listener)

    private fun notSupported(listener: SocialV4RequestListener): Int {
        listener.onComplete(notSupported, "")
        return HUB_E_SOCIAL_NOTSUP
    }

    private fun notSupported(type: String, listener: SocialSchemeListener) = listener.onResult(JSONObject()
            .put("service", getServiceName()).put("type", type).put("error_code", HUB_E_SOCIAL_NOTSUP))
}
