package com.galvivo.social

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import com.galvivo.ChinaSchemeListener
import com.galvivo.FacebookFriindsListener3
import com.galvivo.FacebookInvitationDialogListener
import com.galvivo.FacebookJsonResponseListener10
import com.galvivo.FacebookJsonResponseListener3
import com.galvivo.FacebookJsonResponseListener6
import com.galvivo.FacebookJsonResponseListener9
import com.galvivo.FacebookPostListener
import com.galvivo.FacebookServiceResponseListener
import com.galvivo.FacebookUrlResponseListener
import com.galvivo.FacebookUserProfileListener
import com.galvivo.GoogleJsonResponseListener
import com.galvivo.GoogleProfileListener
import com.galvivo.GoogleServiceResponseListener
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.SocialV4
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.social.provider.SocialV4ProviderAdapter
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray
import org.json.JSONObject

/**
 * The v1 social API behind SocialHive: each call goes to HiveGraph (the social server) with the callback
 * piece that turns its answer into the listener's result; the web dialogs run in a HiveUiActivity.
 */
object SocialHiveImpl {
    private const val TAG = "[SocialHiveImpl]"

    /** Set while a sign-in web dialog (auth, logout, guest) is open; a second one waits for it. */
    @Volatile
    var isAuthHubInProgress = false

    /** How many uids one profile server call takes. */
    val profileListPageSize = 100

    /** The [page]th slice of [pageSize] uids. */
    fun getPagedUidList(uids: Array<String>, page: Int, pageSize: Int): List<String> =
            uids.drop(page * pageSize).take(pageSize)

    /** [json] with the profiles as a JSON array under [key]. */
    fun getJSONFromProfileHive(key: String, json: JSONObject, profileList: ArrayList<SocialHive.ProfileHive>?): JSONObject {
        val array = JSONArray()
        profileList?.forEach { array.put(it.toJSON()) }
        return json.put(key, array)
    }

    /** What a web dialog answers: its data, with the result's error code and message. */
    fun getSocialDialogResultJson(result: ResultAPI, jsonData: JSONObject?): JSONObject {
        val json = JSONObject((jsonData ?: JSONObject()).toString())
        if (!json.has("error_code")) json.put("error_code", if (result.isSuccess) SocialDialog.HUB_E_SUCCESS else result.errorCode)
        if (!json.has("error_msg")) json.put("error_msg", result.message ?: "")
        return json
    }

    // profiles ---------------------------------------------------------------------------------

    fun getMyProfile(extended: Boolean, listener: SocialHive.ProfileListener) {
        if (extended) HiveGraph.userMeEx(MyProfileExCallback(listener))
        else HiveGraph.userMe(MyProfileCallback(listener))
    }

    fun getProfiles(uidList: List<String>, listener: SocialHive.ProfileListener) =
            HiveGraph.users(uidList) { result, _, profileList ->
                if (result.isSuccess) HiveUserCache.addProfiles(profileList)
                listener.onProfile(if (result.isSuccess) result else ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.SocialHIVEResponseFailGetProfiles, result.message),
                        if (result.isSuccess) profileList else null)
            }

    fun setMyProfile(comment: String, listener: SocialHive.ProfileListener) =
            HiveGraph.userModify(comment, SetMyProfileCallback(listener))

    // friends ----------------------------------------------------------------------------------

    fun getFriends(friendType: SocialHive.FriendType, extended: Boolean, listener: SocialHive.ProfileListener) =
            HiveGraph.getFriends(extended, friendType, null, if (extended) FriendsExProfileCallback(listener) else FriendsProfileCallback(listener))

    fun requestFriend(param: SocialHive.FriendsRequestParam, listener: SocialHive.AsyncRequestListener) =
            HiveGraph.friendsRequest(param, RequestFriendsCallback(listener))

    fun requestFacebookFriends(param: SocialHive.FriendsFacebookRequestParam, listener: SocialHive.AsyncRequestListener) =
            HiveGraph.friendsFacebookRequest(param, RequestFriendsFacebookCallback(listener))

    fun getFriendRequests(param: SocialHive.FriendsReceiveListParam, listener: SocialHive.AsyncRequestListener) =
            HiveGraph.friendsReceiveList(param, RequestFriendsReceiveListCallback(listener))

    fun rejectFriendRequest(param: SocialHive.FriendsRejectRequestParam, listener: SocialHive.AsyncRequestListener) =
            HiveGraph.rejectRequest(param, RequestFriendsRejectCallback(listener))

    // messages, invitations, badges ---------------------------------------------------------------

    fun sendMessage(messageContent: SocialHive.MessageContent, listener: SocialHive.SendMessageListenerEx) =
            HiveGraph.messageWrite(messageContent, false) { result, messageWrite ->
                listener.onSendMessage(result, messageWrite.response.contentJSONObject)
            }

    fun sendInvitationMessage(messageContent: SocialHive.MessageContent, listener: SocialHive.SendMessageListener) =
            HiveGraph.messageWrite(messageContent, true, SendInvitationMessageCallback(listener))

    fun getInvitations(param: SocialHive.GetFriendsParam?, listener: SocialHive.AsyncRequestListener) =
            HiveGraph.getInvitations(param, InvitationsCallback(listener))

    fun getBadgeInfo(listener: SocialHive.SocialBadgeListener) = HiveGraph.messageNotiCount(SocialBadgeInfoCallback(listener))

    fun getMessageCount(listener: SocialHive.AsyncRequestListener) = HiveGraph.messageNotiCount(RequestMessageNotiCountCallback(listener))

    fun getNotifications(listener: SocialHive.AsyncRequestListener) = HiveGraph.userMeNotification(UserMeNotificationCallback(listener))

    fun writeWall(param: SocialHive.WallWriteParam, listener: SocialHive.AsyncRequestListener) =
            HiveGraph.wallWrite(param, WallWriteCallback(listener))

    // save data, images --------------------------------------------------------------------------

    fun uploadSaveData(param: SocialHive.UploadSaveDataParam, listener: SocialHive.AsyncRequestListener) =
            HiveGraph.uploadSaveData(param, UploadSaveDataCallback(listener))

    fun downloadSaveData(listener: SocialHive.AsyncRequestListener) = HiveGraph.downloadSaveData(DownloadSaveDataCallback(listener))

    fun deleteSaveData(listener: SocialHive.AsyncRequestListener) = HiveGraph.deleteSaveData(DeleteSaveDataCallback(listener))

    fun uploadImage(param: SocialHive.UploadImageParam, listener: SocialHive.AsyncRequestListener) =
            HiveGraph.uploadImage(param, RequestUploadImageCallback(listener))

    // guests, devices ----------------------------------------------------------------------------

    fun requestGuestKey(guestUid: String, listener: SocialHive.AsyncRequestListener) =
            HiveGraph.requestGuestKey(guestUid, RequestGuestKeyCallback(listener))

    fun requestGuestStatusSaveData(param: SocialHive.GuestStatusSaveDataParam, listener: SocialHive.AsyncRequestListener) =
            HiveGraph.guestStatusSaveData(param, RequestGuestStatusSaveDataCallback(listener))

    /** A new guest: the server's key, then the guest made with it. */
    fun requestGuestCreate(listener: SocialHive.AsyncRequestListener) = requestGuestKey("", GuestCreateListener(listener))

    /** A guest's sign-in: the server's key for the guest, then the guest's login with it. */
    fun requestGuestAuth(param: SocialHive.GuestAuthParam, listener: SocialHive.AsyncRequestListener) =
            requestGuestKey(param.getGuestUid() ?: "", GuestAuthListener(param, listener))

    fun requestGuestGenerate(param: SocialHive.GuestGenerateParam, listener: SocialHive.AsyncRequestListener) =
            HiveGraph.requestGuestGenerate(param, RequestGuestGenerateCallback(listener))

    fun requestGuestLogin(param: SocialHive.GuestLoginParam, listener: SocialHive.AsyncRequestListener) =
            HiveGraph.requestGuestLogin(param, GuestLoginCallback(listener, param))

    fun requestDeviceRegistered(listener: SocialHive.AsyncRequestListener) =
            HiveGraph.requestDeviceRegistered(DeviceRegisteredCallback(listener))

    fun requestSocialConnect(jsonObject: JSONObject?, listener: SocialHive.AsyncRequestListener) =
            HiveGraph.requestSocialConnect(jsonObject, RequestSocialConnectCallback(listener))

    // the social web pages' calls --------------------------------------------------------------

    /** A social server call of a web page, by the path of its API; the known ones go through their jobs. */
    fun requestAsync(subPath: String, jsonData: JSONObject, listener: SocialHive.AsyncRequestListener) {
        when (subPath) {
            "user_me" -> getMyProfile(false, AsyncUserProfileListener(subPath, listener))
            "user_me_v2" -> getMyProfile(true, AsyncUserProfileListener2(subPath, listener))
            "user_v2" -> HiveGraph.userEx(subPath, jsonData, UserProfileCallback(AsyncUserProfileListener3(subPath, listener)))
            "user_modify" -> setMyProfile(jsonData.optString("comment"), AsyncCommentProfileListener(subPath, jsonData, listener))
            "friends_in_game" -> getFriends(SocialHive.FriendType.IN_GAME, false, AsyncFriendProfileListener(subPath, listener))
            "friends_out_game" -> getFriends(SocialHive.FriendType.OUT_GAME, false, AsyncFriendProfileListener2(subPath, listener))
            "friends_all" -> getFriends(SocialHive.FriendType.ALL_GAME, false, AsyncFriendProfileListener3(subPath, listener))
            "message_write" -> sendMessage(SocialHive.MessageContent(jsonData.optString("uid"), jsonData.optString("text"),
                    jsonData.optString("picture", null), jsonData.optString("thumbnail", null), jsonData.optBoolean("push")),
                    AsyncSendMessageListener(subPath, listener))
            "messages" -> HiveGraph.userMeNotification(UserMeNotificationCallback(AsyncMessagesListener(subPath, listener)))
            else -> HiveGraph.requestUndefinedRequest(subPath, RequestUndefinedCallback(listener))
        }
    }

    /** A social provider's call of a web page ("social/..." [type]); Facebook and Google answer through their listeners, the others through their schemes. */
    fun requestSocial(service: String, type: String, params: JSONObject, listener: SocialHive.SocialRequestListener) {
        val providerType = when (service) {
            "facebook" -> SocialV4.ProviderType.FACEBOOK
            "googleplus" -> SocialV4.ProviderType.GOOGLE
            else -> SocialV4.ProviderType.values().firstOrNull { it.name.equals(service, true) }
        }
        val provider = providerType?.let { SocialV4ProviderAdapter.getInstance(it) }
        if (provider == null) {
            LoggerImpl.d(TAG, "requestSocial: service $service is not supported")
            listener.onComplete(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.SocialProviderNotInitialized),
                    JSONObject().put("service", service).put("type", type).put("error_code", SocialV4ProviderAdapter.HUB_E_SOCIAL_NOTSUP))
            return
        }
        when {
            providerType == SocialV4.ProviderType.FACEBOOK -> when (type) {
                "social/connect" -> provider.requestConnect(FacebookJsonResponseListener3(listener))
                "social/is_authorized", "social/logout" -> {
                    val serviceListener = FacebookServiceResponseListener(type, listener)
                    if (type == "social/logout") provider.logout(serviceListener) else provider.isAuthorized(serviceListener)
                }
                "social/request_user_token" -> provider.requestUserTokenWithResponseCallback(FacebookJsonResponseListener6(listener))
                "social/request_user_profile" -> provider.getMyFacebookProfile(FacebookUserProfileListener(type, listener))
                "social/request_friends" -> provider.getFacebookFriends(FacebookFriindsListener3(type, listener))
                "social/user_profile_image" -> provider.requestUserProfileImage(params, FacebookUrlResponseListener(listener))
                "social/received_invite" -> provider.requestReceivedInvite(params, FacebookJsonResponseListener9(listener))
                "social/query" -> provider.queryWithParams(params, FacebookJsonResponseListener10(listener))
                "social/request_invitation_list" -> provider.requestInvitationList(FacebookJsonResponseListener10(listener))
                "social/business_model" -> provider.sendBusinessModel(FacebookJsonResponseListener10(listener))
                "social/share_app_activity" -> provider.postFacebookWithContentURL(params.optString("url"), FacebookPostListener(type, listener))
                "social/invite_dialog" -> provider.showInvitationDialog(facebookMessage(params), FacebookInvitationDialogListener(JSONObject(), type, listener))
                else -> requestScheme(provider, type, listener)
            }
            providerType == SocialV4.ProviderType.GOOGLE && type == "social/connect" -> provider.requestSocialConnect(GoogleJsonResponseListener(listener))
            providerType == SocialV4.ProviderType.GOOGLE && type == "social/is_authorized" -> provider.isAuthorized(GoogleServiceResponseListener(type, listener))
            providerType == SocialV4.ProviderType.GOOGLE && type == "social/request_user_profile" -> provider.getMyGoogleProfile(GoogleProfileListener(type, listener))
            else -> requestScheme(provider, type, listener)
        }
    }

    private fun facebookMessage(params: JSONObject) = SocialV4ProviderAdapter.SocialV4FacebookMessage(
            params.optJSONArray("recipients")?.let { array -> Array(array.length()) { array.optString(it) } },
            params.optString("title"), params.optString("message"), params.optString("data"))

    private fun requestScheme(provider: SocialV4ProviderAdapter, type: String, listener: SocialHive.SocialRequestListener) {
        val schemeListener = ChinaSchemeListener(listener)
        when (type) {
            "social/is_authorized" -> provider.handleSocialIsAuthorizedScheme(schemeListener)
            "social/logout" -> provider.handleSocialLogoutScheme(schemeListener)
            "social/request_friends" -> provider.handleSocialRequestFriendsScheme(schemeListener)
            "social/request_user_profile" -> provider.handleSocialRequestUserProfileScheme(schemeListener)
            "social/request_user_token" -> provider.handleSocialRequestUserTokenScheme(schemeListener)
            else -> listener.onComplete(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.SocialInvalidParam), JSONObject()
                    .put("service", provider.getServiceName()).put("type", type).put("error_code", SocialV4ProviderAdapter.HUB_E_SOCIAL_NOTSUP))
        }
    }

    // the social web dialogs ---------------------------------------------------------------------

    private fun dialogUrl(page: String) = UrlManager.SocialWeb.page(page)

    private fun dialogUrl(dialogType: SocialHive.HiveDialogType, vid: String) = dialogUrl(dialogType.name.lowercase() + "?vid=" + vid)

    /** The web dialog of [dialogType] for the user [vid]; its listener hears the result. */
    fun showHiveDialog(dialogType: SocialHive.HiveDialogType, vid: String, listener: SocialHive.ShowHiveDialogListener) =
            launchDialog(dialogUrl(dialogType, vid)) { activity -> HiveDialogListener(listener, activity) }

    /** The web dialog at [url]; its listener hears the result and the page's data. */
    fun showHiveDialog(url: String, listener: SocialHive.ShowHiveDialogDataListener) =
            launchDialog(url) { activity -> HiveDataDialogListener(listener, activity) }

    fun showHiveDialog(dialogType: SocialHive.HiveDialogType, vid: String, additionalInfo: String?, listener: SocialHive.HiveDialogListener) =
            HiveUiActivity.launch(HiveActivity.getRecentActivity(), HiveSocialDialogLifecycle(
                    dialogUrl(dialogType, vid) + (additionalInfo?.let { "&additional_info=" + Uri.encode(it) } ?: ""), resultOnly(listener)))

    /** The web dialog of the [page] of the social web ("inquiry"). */
    fun showHiveDialog(page: String, listener: SocialHive.HiveDialogListener) =
            HiveUiActivity.launch(HiveActivity.getRecentActivity(), HiveSocialDialogLifecycle(dialogUrl(page), resultOnly(listener)))

    private fun resultOnly(listener: SocialHive.HiveDialogListener) = object : SocialHive.ShowHiveDialogDataListener {
        override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) = listener.onHiveDialog(result)
    }

    private fun launchDialog(url: String, listenerOf: (Activity) -> SocialHive.ShowHiveDialogDataListener) =
            HiveUiActivity.launch(HiveActivity.getRecentActivity(), object : OnActivityLifecycle() {
                lateinit var dialog: SocialDialog

                override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                    super.onCreate(activity, savedInstanceState)
                    dialog = SocialDialog(activity, url, true, listenerOf(activity))
                    dialog.show()
                }

                override fun onDestroy(activity: Activity) {
                    if (!isCalledFinish) dialog.dismiss()
                    super.onDestroy(activity)
                }
            })

    /** The sign-in web dialog of [type] ("auth", "logout", "guest/acquire_uid", "guest/bind"), one at a time. */
    fun showPeppermintDialog(type: String, listener: SocialHive.ShowPeppermintDialogListener) {
        if (isAuthHubInProgress) {
            listener.onPeppermintDialog(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.SocialHIVEResponseFail, "in progress"),
                    getSocialDialogResultJson(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.SocialHIVEResponseFail, "in progress"), JSONObject().put("type", type)))
            return
        }
        val lifecycle = when (type) {
            "auth" -> AuthHubLifecycle(listener)
            "logout" -> LogoutHubLifecycle(listener)
            "guest/acquire_uid" -> GuestApiDialogLifecycle(dialogUrl(type), GuestAcquireUidDataListener(listener))
            "guest/bind" -> GuestApiDialogLifecycle(dialogUrl(type), GuestBindDataListener(listener))
            else -> {
                val result = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.SocialInvalidParam, "type: $type")
                listener.onPeppermintDialog(result, getSocialDialogResultJson(result, JSONObject().put("type", type)))
                return
            }
        }
        isAuthHubInProgress = true
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), lifecycle)
    }
}
