package com.galvivo

import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.DataModel
import com.galvivo.social.SocialHiveImpl
import com.prilerex.hiveprotocol.socialfriendapi.MessageNotiCount
import org.json.JSONObject

/**
 * The v1 social API on the platform's social server: profiles, friends, messages, invitations,
 * badges, save data, images, guest keys, and the social web dialogs. Each call is logged and handed to
 * SocialHiveImpl; results come back on the listener, on a worker thread.
 */
object SocialHive {
    val TAG: String = SocialHive::class.java.simpleName

    enum class FriendType { ALL_GAME, IN_GAME, OUT_GAME, INVITED }

    enum class HiveRelationRoute { CONTACT, DEFAULT, FACEBOOK, GAME, HIVE }

    enum class HiveDialogType { INQUIRY, MYINQUIRY, USER }

    /** A user of the social server: HiveGraph fills it from the server's user JSON. */
    class ProfileHive : DataModel() {
        var uid: String? = null
        var vid: String? = null
        var identifier: String? = null
        var userName: String? = null
        var email: String? = null
        var facebookId: String? = null
        var profileImageUrl: String? = null
        var picture: String? = null
        var country: String? = null
        var birthday: String? = null
        var gender: String? = null
        var comment: String? = null
        var gameFriend: Boolean? = null
        var isCached = false
        var isTestAccount = false
        var relationRoute = HiveRelationRoute.DEFAULT
        var assnet: String? = null
    }

    /** A user of the profile server (its image). */
    class ProfileGetUser : DataModel() {
        var userId: String? = null
        var playerId: String? = null
        var publisherId: String? = null
        var idpId: String? = null
        var idpIndex: String? = null
        var profileName: String? = null
        var profileImg: String? = null
        var defaultImg: String? = null
        var imageType: String? = null
        var status: String? = null
        var adddate: String? = null
        var moddate: String? = null
    }

    /** The count of unread messages. */
    class SocialBadge(dto: MessageNotiCount) : DataModel() {
        var messageCount = dto.response.messageCount
    }

    class MessageContent(var uid: String?, var message: String?, var imageUrl: String? = null, var thumbnailUrl: String? = null, var usePush: Boolean = false) : DataModel()

    class GetFriendsParam(var limit: Int = -1) : DataModel()
    class FriendsRequestParam(var friendUid: String?, var showStatus: Int = 0) : DataModel()
    class FriendsFacebookRequestParam(var facebookAppId: String?, var token: String?, var service: String? = "facebook", var type: String? = null) : DataModel()
    class FriendsReceiveListParam(var count: Int = 0) : DataModel()
    class FriendsRejectRequestParam(var uid: String?) : DataModel()
    class GuestStatusSaveDataParam(var uid: String?) : DataModel()
    class UploadImageParam(var image: String?) : DataModel()
    class UploadSaveDataParam(var data: String?, var hash: String?) : DataModel()
    class WallWriteParam(var text: String?, var picture: String? = null, var videoLink: String? = null) : DataModel()

    class GuestAuthParam(private var guestUid: String?) : DataModel() {
        fun getGuestUid() = guestUid
    }

    class GuestGenerateParam : DataModel() {
        @set:JvmName("publicKeyProp")
        var publicKey: String? = null
        @set:JvmName("signatureProp")
        var signature: String? = null
        fun setPublicKey(publicKey: String?) { this.publicKey = publicKey }
        fun setSignature(signature: String?) { this.signature = signature }
    }

    class GuestLoginParam : DataModel() {
        @set:JvmName("publicKeyProp")
        var publicKey: String? = null
        @set:JvmName("signatureProp")
        var signature: String? = null
        @get:JvmName("guestUidProp")
        @set:JvmName("guestUidProp")
        var guestUid: String? = null
        fun setPublicKey(publicKey: String?) { this.publicKey = publicKey }
        fun setSignature(signature: String?) { this.signature = signature }
        fun setGuestUid(guestUid: String?) { this.guestUid = guestUid }
        fun getGuestUid() = guestUid
    }

    interface SocialRequestListener {
        fun onComplete(result: ResultAPI, jsonObject: JSONObject)
    }

    interface AsyncRequestListener {
        fun onComplete(result: ResultAPI, responseJsonData: JSONObject?)
    }

    interface ProfileListener {
        fun onProfile(result: ResultAPI, profileList: ArrayList<ProfileHive>?)
    }

    interface SendMessageListener {
        fun onSendMessage(result: ResultAPI)
    }

    interface SendMessageListenerEx {
        fun onSendMessage(result: ResultAPI, responseJson: JSONObject?)
    }

    interface SocialBadgeListener {
        fun onSocialBadge(result: ResultAPI, badge: SocialBadge?)
    }

    interface ShowHiveDialogListener {
        fun onShowHiveDialog(result: ResultAPI)
    }

    interface ShowHiveDialogDataListener {
        fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?)
    }

    interface ShowPeppermintDialogListener {
        fun onPeppermintDialog(result: ResultAPI, jsonData: JSONObject)
    }

    interface HiveDialogListener {
        fun onHiveDialog(result: ResultAPI)
    }

    private inline fun api(args: String, call: () -> Unit) {
        LoggerImpl.apiCalledLog(TAG, args)
        call()
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /** My profile (with the profile server's image when [extended]). */
    fun getMyProfile(extended: Boolean, listener: ProfileListener) = api("extended = $extended") { SocialHiveImpl.getMyProfile(extended, listener) }

    /** The profiles of other users, by uid. */
    fun getProfiles(uidList: List<String>, listener: ProfileListener) = api("uidList = $uidList") { SocialHiveImpl.getProfiles(uidList, listener) }

    /** Sets my profile's comment. */
    fun setMyProfile(comment: String, listener: ProfileListener) = api("comment = $comment") { SocialHiveImpl.setMyProfile(comment, listener) }

    /** My friends of [friendType] (with their profile images when [extended]). */
    fun getFriends(friendType: FriendType, extended: Boolean, listener: ProfileListener) =
            api("friendType = $friendType, extended = $extended") { SocialHiveImpl.getFriends(friendType, extended, listener) }

    fun requestFriend(param: FriendsRequestParam, listener: AsyncRequestListener) = api("$param") { SocialHiveImpl.requestFriend(param, listener) }

    fun requestFacebookFriends(param: FriendsFacebookRequestParam, listener: AsyncRequestListener) = api("$param") { SocialHiveImpl.requestFacebookFriends(param, listener) }

    /** The friend requests that I received. */
    fun getFriendRequests(param: FriendsReceiveListParam, listener: AsyncRequestListener) = api("$param") { SocialHiveImpl.getFriendRequests(param, listener) }

    fun rejectFriendRequest(param: FriendsRejectRequestParam, listener: AsyncRequestListener) = api("$param") { SocialHiveImpl.rejectFriendRequest(param, listener) }

    fun sendMessage(messageContent: MessageContent, listener: SendMessageListenerEx) = api("$messageContent") { SocialHiveImpl.sendMessage(messageContent, listener) }

    fun sendInvitationMessage(messageContent: MessageContent, listener: SendMessageListener) = api("$messageContent") { SocialHiveImpl.sendInvitationMessage(messageContent, listener) }

    /** The invitations that I sent. */
    fun getInvitations(param: GetFriendsParam?, listener: AsyncRequestListener) = api("$param") { SocialHiveImpl.getInvitations(param, listener) }

    fun getBadgeInfo(listener: SocialBadgeListener) = api("") { SocialHiveImpl.getBadgeInfo(listener) }

    fun getMessageCount(listener: AsyncRequestListener) = api("") { SocialHiveImpl.getMessageCount(listener) }

    fun getNotifications(listener: AsyncRequestListener) = api("") { SocialHiveImpl.getNotifications(listener) }

    fun writeWall(param: WallWriteParam, listener: AsyncRequestListener) = api("$param") { SocialHiveImpl.writeWall(param, listener) }

    fun uploadSaveData(param: UploadSaveDataParam, listener: AsyncRequestListener) = api("$param") { SocialHiveImpl.uploadSaveData(param, listener) }

    fun downloadSaveData(listener: AsyncRequestListener) = api("") { SocialHiveImpl.downloadSaveData(listener) }

    fun deleteSaveData(listener: AsyncRequestListener) = api("") { SocialHiveImpl.deleteSaveData(listener) }

    fun uploadImage(param: UploadImageParam, listener: AsyncRequestListener) = api("") { SocialHiveImpl.uploadImage(param, listener) }

    fun requestGuestKey(guestUid: String, listener: AsyncRequestListener) = api("guestUid = $guestUid") { SocialHiveImpl.requestGuestKey(guestUid, listener) }

    fun requestGuestStatusSaveData(param: GuestStatusSaveDataParam, listener: AsyncRequestListener) = api("$param") { SocialHiveImpl.requestGuestStatusSaveData(param, listener) }

    fun requestGuestCreate(listener: AsyncRequestListener) = api("") { SocialHiveImpl.requestGuestCreate(listener) }

    fun requestGuestAuth(param: GuestAuthParam, listener: AsyncRequestListener) = api("$param") { SocialHiveImpl.requestGuestAuth(param, listener) }

    fun requestDeviceRegistered(listener: AsyncRequestListener) = api("") { SocialHiveImpl.requestDeviceRegistered(listener) }

    /** A call of the social server by its path, answered in the JSON that the social web pages read. */
    fun requestAsync(subPath: String, jsonData: JSONObject?, listener: AsyncRequestListener) =
            api("subPath = $subPath") { SocialHiveImpl.requestAsync(subPath, jsonData ?: JSONObject(), listener) }

    /** A social provider's call ("social/..." [type] of [service]), answered in the JSON that the social web pages read. */
    fun requestSocial(service: String, type: String, params: JSONObject?, listener: SocialRequestListener) =
            api("service = $service, type = $type") { SocialHiveImpl.requestSocial(service, type, params ?: JSONObject(), listener) }

    /** The social web dialog of [dialogType] for the user [vid]. */
    fun showHiveDialog(dialogType: HiveDialogType, vid: String, listener: ShowHiveDialogListener) =
            api("dialogType = $dialogType, vid = $vid") { SocialHiveImpl.showHiveDialog(dialogType, vid, listener) }

    /** The social web dialog at [url], answering the page's data. */
    fun showHiveDialog(url: String, listener: ShowHiveDialogDataListener) = api("url = $url") { SocialHiveImpl.showHiveDialog(url, listener) }

    /** The sign-in web dialog of [type]: "auth", "logout", "guest/acquire_uid" or "guest/bind". */
    fun showPeppermintDialog(type: String, listener: ShowPeppermintDialogListener) = api("type = $type") { SocialHiveImpl.showPeppermintDialog(type, listener) }
}
