/*
 * Sends requests to the social service for friends, messages, profiles, save data, images, guest
 * accounts and device checks, and turns the replies into ResultAPI values and profile objects.
 * Each method follows the same order: it builds a request object through Protocol, sets its
 * parameters, and usually attaches a cookies object built by defaultData. It then calls request()
 * and passes the typed response to the caller's callback. The getter merges the shared
 * additionalDefaultData map with device, app and account values, and addDefaultData and
 * removeDefaultData change that map under the same lock. Most methods hand a lambda to request().
 * The profileGetUser variants, getFriends and getInvitations instead use the object that request()
 * returns, and the last two do this on a new thread. The private toResultAPI turns the server's
 * numeric error code into a ResultAPI code and message for every response type.
 */
package com.galvivo.social

import android.os.Build
import android.text.TextUtils
import android.util.Base64

import com.prilerex.hivecore.Crypto.HashType
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Result
import com.prilerex.hiveprotocol.Protocol
import com.prilerex.hiveprotocol.socialapi.DeviceRegistered
import com.prilerex.hiveprotocol.socialapi.DeviceUsePgs
import com.prilerex.hiveprotocol.socialapi.GuestGenerate
import com.prilerex.hiveprotocol.socialapi.GuestKey
import com.prilerex.hiveprotocol.socialapi.GuestLogin
import com.prilerex.hiveprotocol.socialapi.GuestStatusSaveData
import com.prilerex.hiveprotocol.socialapi.ProfileGetUser
import com.prilerex.hiveprotocol.socialapi.SocialApi
import com.prilerex.hiveprotocol.socialapi.SocialConnect
import com.prilerex.hiveprotocol.socialapi.UndefinedRequest
import com.prilerex.hiveprotocol.socialapi.UserEx
import com.prilerex.hiveprotocol.socialapi.UserMe
import com.prilerex.hiveprotocol.socialapi.UserMeEx
import com.prilerex.hiveprotocol.socialapi.UserMeNotification
import com.prilerex.hiveprotocol.socialapi.UserModify
import com.prilerex.hiveprotocol.socialapi.Users
import com.prilerex.hiveprotocol.socialapi.UsersInfo
import com.prilerex.hiveprotocol.socialapi.WallWrite
import com.prilerex.hiveprotocol.socialfriendapi.FriendsAll
import com.prilerex.hiveprotocol.socialfriendapi.FriendsAllEx
import com.prilerex.hiveprotocol.socialfriendapi.FriendsFacebookRequest
import com.prilerex.hiveprotocol.socialfriendapi.FriendsInGame
import com.prilerex.hiveprotocol.socialfriendapi.FriendsInGameEx
import com.prilerex.hiveprotocol.socialfriendapi.FriendsInvite
import com.prilerex.hiveprotocol.socialfriendapi.FriendsOutGame
import com.prilerex.hiveprotocol.socialfriendapi.FriendsOutGameEx
import com.prilerex.hiveprotocol.socialfriendapi.FriendsReceiveList
import com.prilerex.hiveprotocol.socialfriendapi.FriendsRejectRequest
import com.prilerex.hiveprotocol.socialfriendapi.FriendsRequest
import com.prilerex.hiveprotocol.socialfriendapi.MessageNotiCount
import com.prilerex.hiveprotocol.socialfriendapi.MessageWrite
import com.prilerex.hiveprotocol.socialfriendapi.SocialFriendApi
import com.prilerex.hiveprotocol.socialotherapi.SaveDataDelete
import com.prilerex.hiveprotocol.socialotherapi.SaveDataDownload
import com.prilerex.hiveprotocol.socialotherapi.SaveDataUpload
import com.prilerex.hiveprotocol.socialotherapi.SocialOtherApi
import com.prilerex.hiveprotocol.socialotherapi.UploadImage
import com.galvivo.Configuration
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.auth.AuthImpl
import com.galvivo.auth.AuthKeys
import com.galvivo.authv4.AuthV4Keys
import com.galvivo.base.Android
import com.galvivo.base.Crypto
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.userengagement.appendQueryParameters

import java.nio.charset.Charset

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Singleton, so its fields are shared by every caller and every thread that uses these methods.
 */
internal object HiveGraph {

    /**
     * Extra cookie entries, set through addDefaultData and removeDefaultData, that defaultData
     * copies into every cookie map before adding its fixed keys. An entry whose key matches a
     * fixed key is overwritten in the result but stays in this map.
     */
    var additionalDefaultData = HashMap<String, String>()

    /**
     * Cookie domain chosen by platform level: API level 10 and below get the bare domain, and
     * newer levels get it with a leading dot.
     */
    val PEPPERMINT_QPYOU_COOKIE_URL = if(Build.VERSION.SDK_INT <= 10) "qpyou.cn" else ".qpyou.cn"




    /**
     * Reads the message notification count. The callback gets the mapped result, the raw response
     * and a SocialBadge built from that same response.
     */
    fun messageNotiCount(callback : (ResultAPI, MessageNotiCount, SocialHive.SocialBadge) -> Unit) {
        val socialFriendApi = Protocol {
            MessageNotiCount()
        }
        // The vid type comes from the live account in HiveLifecycle at call time, so it reflects
        // whichever account is active when the request is built.
        socialFriendApi.setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)

        try {

            // If building the cookies object throws, the trace is printed and the request is still
            // sent, only without the cookies parameter. The same pattern repeats in every method
            // below that attaches cookies.
            socialFriendApi.setParam(HiveKeys.KEY_cookies, JSONObject(defaultData))
        } catch (e : JSONException) {
            e.printStackTrace()
        }

        socialFriendApi.request() { res ->
            val dto = res as MessageNotiCount
            // The callback runs inside the request() lambda, so it runs on whatever thread
            // Protocol delivers the response on.
            callback(dto.response.toResultAPI() , dto, SocialHive.SocialBadge(dto))
        }

    }

    /**
     * Sends a message to one user. Every field comes straight from messageContent, and the invite
     * flag is sent separately so the same content can go out as an invitation or as a plain
     * message.
     */
    fun messageWrite(messageContent : SocialHive.MessageContent, invite : Boolean, callback : (ResultAPI, MessageWrite) -> Unit) {
        val socialFriendApi = Protocol {
            MessageWrite()
        }
        socialFriendApi.setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)
        socialFriendApi.setParam(HiveKeys.KEY_uid, messageContent.uid)
        socialFriendApi.setParam(HiveKeys.KEY_text, messageContent.message)
        socialFriendApi.setParam(HiveKeys.KEY_picture, messageContent.imageUrl)
        socialFriendApi.setParam(HiveKeys.KEY_thumbnail, messageContent.thumbnailUrl)
        socialFriendApi.setParam(HiveKeys.KEY_push, messageContent.usePush)
        // The invite flag is sent as a Boolean parameter, unlike the content fields, which come
        // from messageContent.
        socialFriendApi.setParam(HiveKeys.KEY_invite, invite)
        try {
            socialFriendApi.setParam(HiveKeys.KEY_cookies, JSONObject(defaultData))
        } catch (e : JSONException) {
            e.printStackTrace()
        }
        // Called on the request with itself as the argument, after all the parameters above are
        // set.
        socialFriendApi.appendQueryParameters(socialFriendApi)
        socialFriendApi.request() { res ->
            val dto = res as MessageWrite
            callback(dto.response.toResultAPI(), dto)
        }

    }

    /**
     * Fetches profiles for a list of user ids. Unlike most methods here, it uses the value that
     * request() returns, so the callback runs on the calling thread only after request() has
     * returned. The ids are always sent as a JSON array, even when there is only one.
     */
    fun profileGetUser(uidList: Collection<String>, callback : (ResultAPI,ProfileGetUser, ArrayList<SocialHive.ProfileGetUser>) -> Unit) {
        val socialFriendApi = Protocol {
            ProfileGetUser()
        }
        try {
            // Builds the array from the collection in its iteration order. A failure here or in
            // the cookies step is printed, and the request still goes out with whatever parameters
            // were set before the throw.
            val reqArray = JSONArray(uidList)
            socialFriendApi.setParam("user_id", reqArray)
            socialFriendApi.setParam(HiveKeys.KEY_cookies, JSONObject(defaultData))
        } catch (e : JSONException) {
            e.printStackTrace()
        } catch (ex : Exception) {
            ex.printStackTrace()
        }

        val dto = socialFriendApi.request() as ProfileGetUser

        var proList = ArrayList<SocialHive.ProfileGetUser>()

        // A missing data list leaves proList empty, so the callback still gets a list and never a
        // null.
        val array = dto.response.dataListJsonArray

        if (array != null) {
            val arrayCount = array.length()
            var i = 0
            // The count check comes first because the do-while body would otherwise run once even
            // for an empty array.
            if (arrayCount > 0) {
                do {
                    // optJSONObject returns null for entries that are not objects. Those entries
                    // are skipped, so the result can hold fewer profiles than the array has
                    // entries. The i++ moves on even when an entry is skipped.
                    val obj = array.optJSONObject(i++)

                    if (obj != null) {
                        proList.add(obj.toProfileGetUser())
                    }
                } while (i < arrayCount)
            }
        }

        // The result comes from the response's own mapping, so a server failure still reaches the
        // callback, most likely with an empty list.
        callback(dto.response.toResultAPI(), dto, proList)
    }

    /**
     * Same request and parsing as profileGetUser, with two differences. A single id is sent as a
     * plain value instead of a one-element array, and the callback receives the raw server
     * resultCode instead of a mapped ResultAPI.
     */
    fun profileGetUserEx(uidList : Collection<String?>, callback : (Int,ProfileGetUser, ArrayList<SocialHive.ProfileGetUser>) -> Unit) {
        val socialFriendApi = Protocol {
            ProfileGetUser()
        }
        try {
            val reqArray = JSONArray(uidList)
            // Example: ["u1"] sends "u1", ["u1","u2"] sends the array, and an empty collection
            // sends an empty array because the size is 0, not 1.
            if (uidList.size == 1) {
                socialFriendApi.setParam("user_id", reqArray.get(0))
            }else {
                socialFriendApi.setParam("user_id", reqArray)
            }
            socialFriendApi.setParam(HiveKeys.KEY_cookies, JSONObject(defaultData))
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        val dto = socialFriendApi.request() as ProfileGetUser

        var proList = ArrayList<SocialHive.ProfileGetUser>()

        val array = dto.response.dataListJsonArray

        if (array != null) {
            val arrayCount = array.length()
            var i = 0
            if (arrayCount > 0) {
                do {
                    val obj = array.optJSONObject(i++)

                    if (obj != null) {
                        proList.add(obj.toProfileGetUser())
                    }
                } while (i < arrayCount)
            }
        }

        // resultCode is passed through unmapped, so callers must read the server's own codes
        // rather than ResultAPI codes.
        callback(dto.response.resultCode, dto, proList)
    }

    /**
     * Lists received friend requests. count is sent as given, with no lower or upper bound checked
     * here.
     */
    fun friendsReceiveList(friendsReceiveListParam : SocialHive.FriendsReceiveListParam, callback: (ResultAPI, FriendsReceiveList) -> Unit) {

        val socialFriendApi = Protocol {
            FriendsReceiveList()
        }
        try {
            socialFriendApi.setParam("count", friendsReceiveListParam.count)
            socialFriendApi.setParam(HiveKeys.KEY_cookies, JSONObject(defaultData))
        } catch (e : JSONException) {
            e.printStackTrace()
        } catch (ex : Exception) {
            ex.printStackTrace()
        }

        socialFriendApi.request() { res ->
            val dto = res as FriendsReceiveList
            callback(dto.response.toResultAPI() , dto)
        }
    }

    /**
     * Sends a friend request to friendUid. showStatus is passed through unchanged.
     */
    fun friendsRequest(friendsRequestParam : SocialHive.FriendsRequestParam, callback : (ResultAPI, FriendsRequest) -> Unit) {
        val socialFriendApi = Protocol {
            FriendsRequest()
        }
        try {
            socialFriendApi.setParam("friend_uid", friendsRequestParam.friendUid)
            socialFriendApi.setParam("show_status", friendsRequestParam.showStatus)
            socialFriendApi.setParam(HiveKeys.KEY_cookies, JSONObject(defaultData))
        } catch (e : JSONException) {
            e.printStackTrace()
        } catch (ex : Exception) {
            ex.printStackTrace()
        }

        socialFriendApi.request() { res ->
            val dto = res as FriendsRequest
            callback(dto.response.toResultAPI() , dto)
        }
    }

    /**
     * Sends a friend request through a Facebook token. The token, app id, service and type are all
     * copied from the parameter object without checks.
     */
    fun friendsFacebookRequest(friendsFacebookRequestParam : SocialHive.FriendsFacebookRequestParam, callback : (ResultAPI, FriendsFacebookRequest) -> Unit) {
        val socialFriendApi = Protocol {
            FriendsFacebookRequest()
        }
        try {
            socialFriendApi.setParam("token", friendsFacebookRequestParam.token)
            socialFriendApi.setParam("appid", friendsFacebookRequestParam.facebookAppId)
            socialFriendApi.setParam("service", friendsFacebookRequestParam.service)
            socialFriendApi.setParam("type", friendsFacebookRequestParam.type)
            socialFriendApi.setParam(HiveKeys.KEY_cookies, JSONObject(defaultData))
        } catch (e : JSONException) {
            e.printStackTrace()
        } catch (ex : Exception) {
            ex.printStackTrace()
        }

        socialFriendApi.request() { res ->
            val dto = res as FriendsFacebookRequest
            callback(dto.response.toResultAPI() , dto)
        }
    }

    /**
     * Rejects the pending friend request from the given uid.
     */
    fun rejectRequest(friendsRejectRequestParam : SocialHive.FriendsRejectRequestParam, callback : (ResultAPI, FriendsRejectRequest) -> Unit) {

        val socialFriendApi = Protocol {
            FriendsRejectRequest()
        }
        try {
            socialFriendApi.setParam("uid", friendsRejectRequestParam.uid)
            socialFriendApi.setParam(HiveKeys.KEY_cookies, JSONObject(defaultData))
        } catch (e : JSONException) {
            e.printStackTrace()
        } catch (ex : Exception) {
            ex.printStackTrace()
        }

        socialFriendApi.request() { res ->
            val dto = res as FriendsRejectRequest
            callback(dto.response.toResultAPI() , dto)
        }
    }


    /**
     * Asks for the save-data status of a guest uid. It uses the same cookie handling as the other
     * requests.
     */
    fun guestStatusSaveData(guestStatusSaveDataParam : SocialHive.GuestStatusSaveDataParam, callback : (ResultAPI, GuestStatusSaveData) -> Unit) {

        val socialSaveDataApi = Protocol {
            GuestStatusSaveData()
        }
        try {
            socialSaveDataApi.setParam("uid", guestStatusSaveDataParam.uid)
            socialSaveDataApi.setParam(HiveKeys.KEY_cookies, JSONObject(defaultData))
        } catch (e : JSONException) {
            e.printStackTrace()
        } catch (ex : Exception) {
            ex.printStackTrace()
        }
        socialSaveDataApi.request() { res ->
            val dto = res as GuestStatusSaveData
            callback(dto.response.toResultAPI() , dto)
        }
    }

    /**
     * Sends a request with no parameters and no cookies. Only subPath and the fixed first argument
     * 2 shape the call, and the response is mapped like any other social response.
     */
    fun requestUndefinedRequest(subPath : String, callback : (ResultAPI, UndefinedRequest) -> Unit) {

        val undefinedRequestApi = Protocol {
            UndefinedRequest()
        }

        undefinedRequestApi.request(2, subPath) { res ->
            val dto = res as UndefinedRequest
            callback(dto.response.toResultAPI() , dto)
        }
    }

    /**
     * Asks whether this device is registered. Only the cookies are sent, and they carry the device
     * id and model.
     */
    fun requestDeviceRegistered(callback : (ResultAPI, DeviceRegistered) -> Unit) {

        val DeviceRegisteredApi = Protocol {
            DeviceRegistered()
        }

        try {
            DeviceRegisteredApi.setParam(HiveKeys.KEY_cookies, JSONObject(defaultData))
        } catch (e : JSONException) {
            e.printStackTrace()
        } catch (e : Exception) {
            e.printStackTrace()
        }

        DeviceRegisteredApi.request() { res ->
            val dto = res as DeviceRegistered
            callback(dto.response.toResultAPI() , dto)
        }
    }

    /**
     * Asks whether this device should use PGS. The callback gets the server's usePgs flag and the
     * retry count that was sent.
     */
    fun deviceUsePgs(callback : (ResultAPI, DeviceUsePgs, Boolean, Int) -> Unit) {

        val deviceUsePgsApi = Protocol {
            DeviceUsePgs()
        }

        // A missing property falls back to "0", so the count sent is 0. A stored value that is not
        // a whole number makes toInt throw before any request is built.
        val retryPgs = Property.INSTANCE.getValue(SocialKeys.RETRY_PGS, "0").toInt()
        deviceUsePgsApi.setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)
        deviceUsePgsApi.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
        deviceUsePgsApi.setParam(HiveKeys.KEY_retrypgs, retryPgs)

        try {
            deviceUsePgsApi.setParam(HiveKeys.KEY_cookies, JSONObject(defaultData))
        } catch (e : JSONException) {
            e.printStackTrace()
        }

        deviceUsePgsApi.request() { res ->
            val dto = res as DeviceUsePgs
            // retryPgs is the value read above, not one from the server, so callers get back
            // exactly what was sent.
            callback(dto.response.toResultAPI() , dto, dto.response.usePgs, retryPgs)
        }
    }

    /**
     * Creates a new guest account. No cookies are attached. The app id, device id, native version
     * and country all come from configuration at call time.
     */
    fun requestGuestGenerate(guestGenerateParam : SocialHive.GuestGenerateParam, callback : (ResultAPI, GuestGenerate) -> Unit) {

        val guestGenerateApi = Protocol {
            GuestGenerate()
        }

        guestGenerateApi.setParam("public_key", guestGenerateParam.publicKey)
        guestGenerateApi.setParam("signature", guestGenerateParam.signature)
        guestGenerateApi.setParam("appid", ConfigurationImpl.peppermintInitAppId)
        guestGenerateApi.setParam("did", AuthImpl.DID)
        guestGenerateApi.setParam("native_version",  ConfigurationImpl.getPeppermintNativeVersion())
        guestGenerateApi.setParam("hive_country", ConfigurationImpl.hiveCountry)

        // Current time in whole seconds as a string. For example, 1234567 ms gives "1234".
        guestGenerateApi.setParam("expire_time", (System.currentTimeMillis() / 1000).toString())

        // Uses the two-argument form of request with 1 and an empty sub path, the same call that
        // requestGuestLogin makes.
        guestGenerateApi.request(1, "") { res ->
            val dto = res as GuestGenerate
            callback(dto.response.toResultAPI() , dto)
        }
    }

    /**
     * Logs in a guest account with the same fields as requestGuestGenerate, plus guest_uid.
     */
    fun requestGuestLogin(guestLoginParam : SocialHive.GuestLoginParam, callback : (ResultAPI, GuestLogin) -> Unit) {

        val guestLoginApi = Protocol {
            GuestLogin()
        }

        guestLoginApi.setParam("public_key", guestLoginParam.publicKey)
        guestLoginApi.setParam("signature", guestLoginParam.signature)
        guestLoginApi.setParam("appid", ConfigurationImpl.peppermintInitAppId)
        guestLoginApi.setParam("did", AuthImpl.DID)
        guestLoginApi.setParam("native_version", ConfigurationImpl.getPeppermintNativeVersion())
        guestLoginApi.setParam("hive_country", ConfigurationImpl.hiveCountry)

        guestLoginApi.setParam("expire_time", (System.currentTimeMillis() / 1000).toString())

        guestLoginApi.setParam("guest_uid", guestLoginParam.guestUid)

        // Set before the request is sent, so AuthImpl already holds this uid even when the login
        // fails.
        AuthImpl.peppermintCurrentUid = guestLoginParam.guestUid

        guestLoginApi.request(1, "") { res ->
            val dto = res as GuestLogin
            callback(dto.response.toResultAPI() , dto)
        }
    }

    /**
     * Requests the key for a guest.
     */
    fun requestGuestKey(guestUid : String, callback: (ResultAPI, GuestKey) -> Unit) {

        val guestKeyApi = Protocol {
            GuestKey()
        }

        // TextUtils.isEmpty is true for both null and "", so in either case the request is sent
        // with no guest_uid parameter.
        if (!TextUtils.isEmpty(guestUid)) {
            guestKeyApi.setParam("guest_uid", guestUid)
        }

        guestKeyApi.request() { res ->
            val dto = res as GuestKey
            callback(dto.response.toResultAPI() , dto)
        }
    }

    /**
     * Copies every top-level key of jsonObject into a request parameter with its value unchanged.
     * A null object sends the request with no parameters. No cookies are added here.
     */
    fun requestSocialConnect(jsonObject: JSONObject?, callback: (ResultAPI, SocialConnect) -> Unit) {
        val requestSocialConnect = Protocol {
            SocialConnect()
        }

        if(jsonObject != null) {
            for (key in jsonObject.keys()) {
                requestSocialConnect.setParam(key, jsonObject.opt(key))
            }
        }

        requestSocialConnect.request() { res ->
            val dto = res as SocialConnect
            callback(dto.response.toResultAPI(), dto)
        }
    }

    /**
     * This and the next two extensions give each response family the same mapping by reading their
     * own result, errorCode and errorMsg fields.
     */
    fun SocialApi.SocialApiResponse.toResultAPI(): ResultAPI =
        toResultAPI(this.result, this.errorCode, this.errorMsg)

    fun SocialOtherApi.SocialOtherApiResponse.toResultAPI(): ResultAPI =
        toResultAPI(this.result, this.errorCode, this.errorMsg)

    fun SocialFriendApi.SocialFriendApiResponse.toResultAPI(): ResultAPI =
        toResultAPI(this.result, this.errorCode, this.errorMsg)

    /**
     * Checks the transport result before the server code. If the call itself failed, errorCode and
     * errorMsg are ignored and the transport's message is returned with the NETWORK category.
     */
    private fun toResultAPI(result: Result, errorCode: Int, errorMsg: String): ResultAPI {
        if(result.isFailure) {
            return ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.SocialHIVEResponseFail, result.message)
        } else {

            var hiveCode: Int
            var code: ResultAPI.Code
            var message = errorMsg

            // Example: errorCode 0 gives SUCCESS/Success with the server message, and 1201 gives
            // RESPONSE_FAIL with a fixed "hive-" message in place of the server's.
            when (errorCode) {
                0 -> {
                    hiveCode = ResultAPI.SUCCESS
                    code = ResultAPI.Code.Success
                } 2300 -> {
                    hiveCode = ResultAPI.SUCCESS
                    code = ResultAPI.Code.RefundUser
                } 1300 -> {
                    hiveCode = ResultAPI.RESPONSE_FAIL
                    code = ResultAPI.Code.SocialHIVEResponseFail
                    message = "hive-" + "Authorization Failed"
                } 1201 -> {
                    hiveCode = ResultAPI.RESPONSE_FAIL
                    code = ResultAPI.Code.SocialHIVEResponseFail
                    message = "hive-" + "Server ERROR failed"
                } 1101 -> {
                    hiveCode = ResultAPI.RESPONSE_FAIL
                    code = ResultAPI.Code.SocialHIVEResponseFail
                    message = "hive-" + "DB ERROR Failed"
                } else -> {
                    hiveCode = ResultAPI.RESPONSE_FAIL
                    code = ResultAPI.Code.SocialHIVEResponseFail
                }

            }

            return ResultAPI(hiveCode, code, message)
        }
    }











    //social hive api_uploadSaveData ----------------------------------------------------------------
    fun uploadSaveData(uploadSaveDataParam : SocialHive.UploadSaveDataParam, callback : (ResultAPI, SaveDataUpload) -> Unit) {

        // Uploads save data together with its hash. Both values are sent as given, and nothing
        // here recomputes or checks the hash.
        val socialSaveDataApi = Protocol {
            SaveDataUpload()
        }
        try {
            socialSaveDataApi.setParam("data", uploadSaveDataParam.data)
            socialSaveDataApi.setParam("hash", uploadSaveDataParam.hash)
            socialSaveDataApi.setParam(HiveKeys.KEY_cookies, JSONObject(defaultData))
        } catch (e : JSONException) {
            e.printStackTrace()
        } catch (ex : Exception) {
            ex.printStackTrace()
        }
        socialSaveDataApi.request() { res ->
            val dto = res as SaveDataUpload
            callback(dto.response.toResultAPI() , dto)
        }
    }

    //social hive api_downloadSaveData---------------------------------------------------------------
    fun downloadSaveData(callback : (ResultAPI, SaveDataDownload) -> Unit) {

        // Downloads the save data for the account identified by the cookies. No other parameters
        // are needed.
        val socialSaveDataApi = Protocol {
            SaveDataDownload()
        }
        try {
            socialSaveDataApi.setParam(HiveKeys.KEY_cookies, JSONObject(defaultData))
        } catch (e : JSONException) {
            e.printStackTrace()
        } catch (ex : Exception) {
            ex.printStackTrace()
        }
        socialSaveDataApi.request() { res ->
            val dto = res as SaveDataDownload
            callback(dto.response.toResultAPI() , dto)
        }
    }

    //social hive api_deleteSaveData-----------------------------------------------------------------
    fun deleteSaveData(callback : (ResultAPI, SaveDataDelete) -> Unit) {

        // Deletes the stored save data for the account identified by the cookies.
        val socialSaveDataApi = Protocol {
            SaveDataDelete()
        }
        try {
            socialSaveDataApi.setParam(HiveKeys.KEY_cookies, JSONObject(defaultData))
        } catch (e : JSONException) {
            e.printStackTrace()
        } catch (ex : Exception) {
            ex.printStackTrace()
        }
        socialSaveDataApi.request() { res ->
            val dto = res as SaveDataDelete
            callback(dto.response.toResultAPI() , dto)
        }
    }

    //social hive api_uploadImage--------------------------------------------------------------------
    fun uploadImage(uploadImageParam : SocialHive.UploadImageParam, callback : (ResultAPI, UploadImage) -> Unit) {

        // Uploads one image passed in uploadImageParam.image, together with the cookies.
        val socialImageApi = Protocol {
            UploadImage()
        }
        try {
            socialImageApi.setParam("image", uploadImageParam.image)
            socialImageApi.setParam(HiveKeys.KEY_cookies, JSONObject(defaultData))
        } catch (e : JSONException) {
            e.printStackTrace()
        } catch (ex : Exception) {
            ex.printStackTrace()
        }
        socialImageApi.request() { res ->
            val dto = res as UploadImage
            callback(dto.response.toResultAPI() , dto)
        }
    }


    //social hive api_friendsAll---------------------------------------------------------------------
    fun getFriends(extend: Boolean, friendType: SocialHive.FriendType, getFriendsParam : SocialHive.GetFriendsParam?, callback: (ResultAPI, ArrayList<SocialHive.ProfileHive>) -> Unit){
        // Each call starts its own thread, and the callback runs on that thread, so callers that
        // touch the UI must move back to the main thread themselves.
        Thread {
            var resultApi: ResultAPI
            var jsonArray: JSONArray?
            val profileHiveList = ArrayList<SocialHive.ProfileHive>()

            // Recorded before the request so that the parsing loop can fill in a missing
            // game_friend value.
            val isInGame = friendType == SocialHive.FriendType.IN_GAME

            // The first three branches differ only in their request class: extend picks the Ex
            // variant of each. Each branch assigns resultApi and jsonArray, so both are set before
            // the parsing below.
            when (friendType) {
                SocialHive.FriendType.ALL_GAME -> {
                    if (!extend) {
                        val socialFriendApi = Protocol {
                            FriendsAll()
                        }

                        socialFriendApi.setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)

                        try {
                            socialFriendApi.setParam(HiveKeys.KEY_cookies, JSONObject(defaultData))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                        // request() is used for its return value here, so this thread waits until
                        // the response object is available.
                        val dto = socialFriendApi.request() as FriendsAll
                        resultApi = dto.response.toResultAPI()
                        jsonArray = dto.response.friendJsonArray
                    } else {
                        val socialFriendApi = Protocol {
                            FriendsAllEx()
                        }

                        socialFriendApi.setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)

                        try {
                            socialFriendApi.setParam(HiveKeys.KEY_cookies, JSONObject(defaultData))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                        val dto = socialFriendApi.request() as FriendsAllEx
                        resultApi = dto.response.toResultAPI()
                        jsonArray = dto.response.friendJsonArray
                    }
                }
                SocialHive.FriendType.IN_GAME -> {
                    if (!extend) {
                        val socialFriendApi = Protocol {
                            FriendsInGame()
                        }

                        socialFriendApi.setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)

                        try {
                            socialFriendApi.setParam(HiveKeys.KEY_cookies, JSONObject(defaultData))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                        val dto = socialFriendApi.request() as FriendsInGame
                        resultApi = dto.response.toResultAPI()
                        jsonArray = dto.response.friendJsonArray
                    } else {
                        val socialFriendApi = Protocol {
                            FriendsInGameEx()
                        }

                        socialFriendApi.setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)

                        try {
                            socialFriendApi.setParam(HiveKeys.KEY_cookies, JSONObject(defaultData))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                        val dto = socialFriendApi.request() as FriendsInGameEx
                        resultApi = dto.response.toResultAPI()
                        jsonArray = dto.response.friendJsonArray
                    }
                }
                SocialHive.FriendType.OUT_GAME -> {
                    if (!extend) {
                        val socialFriendApi = Protocol {
                            FriendsOutGame()
                        }

                        socialFriendApi.setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)

                        try {
                            socialFriendApi.setParam(HiveKeys.KEY_cookies, JSONObject(defaultData))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                        val dto = socialFriendApi.request() as FriendsOutGame
                        resultApi = dto.response.toResultAPI()
                        jsonArray = dto.response.friendJsonArray
                    } else {
                        val socialFriendApi = Protocol {
                            FriendsOutGameEx()
                        }

                        socialFriendApi.setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)

                        try {
                            socialFriendApi.setParam(HiveKeys.KEY_cookies, JSONObject(defaultData))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                        val dto = socialFriendApi.request() as FriendsOutGameEx
                        resultApi = dto.response.toResultAPI()
                        jsonArray = dto.response.friendJsonArray
                    }
                }
                // The invited list ignores extend and is the only branch that may send a limit.
                SocialHive.FriendType.INVITED -> {
                    val socialFriendApi = Protocol {
                        FriendsInvite()
                    }


                    // a negative limit falls back to the default of 50
                    if (getFriendsParam != null) {
                        // When getFriendsParam is null, no limit parameter is sent at all. A limit
                        // of 0 is sent as 0, not as the default.
                        if (getFriendsParam.limit < 0) {
                            socialFriendApi.setParam("limit", 50)
                        } else {
                            socialFriendApi.setParam("limit", getFriendsParam.limit)
                        }
                    }

                    socialFriendApi.setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)

                    try {
                        socialFriendApi.setParam(HiveKeys.KEY_cookies, JSONObject(defaultData))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    val dto = socialFriendApi.request() as FriendsInvite
                    resultApi = dto.response.toResultAPI()
                    jsonArray = dto.response.friendJsonArray
                }
            }

            // A null friend array leaves the list empty. Entries that are not JSON objects are
            // skipped, as in the profile parsers.
            if (jsonArray != null) {
                val arrayCount = jsonArray.length()
                var i = 0
                if (arrayCount > 0) {
                    do {
                        val obj = jsonArray.optJSONObject(i++)

                        if (obj != null) {
                            val hive = obj.toProfileHive()
                            // An entry without game_friend gets true only for IN_GAME requests.
                            // For example, an ALL_GAME entry with no such field ends up false.
                            if(hive.gameFriend == null) hive.gameFriend = isInGame
                            profileHiveList.add(hive)
                        }
                    } while (i < arrayCount)
                }
            }

            // The result is passed even when it is a failure, usually with an empty list.
            callback(resultApi, profileHiveList)
        }.start()
    }

    /**
     * Reads invitations on a new thread and returns the whole content object instead of parsed
     * profiles. Unlike the INVITED branch of getFriends, it sends no vid type. It also sends limit
     * only when it is above 0, so 0 or a negative value leaves the limit out.
     */
    fun getInvitations(param : SocialHive.GetFriendsParam?, callback: (ResultAPI, JSONObject) -> Unit) {
        Thread {
            var resultApi: ResultAPI
            var jsonObject: JSONObject = JSONObject()

            val friendApi = Protocol {
                FriendsInvite()
            }

            if (param != null && param.limit > 0) {
                friendApi.setParam("limit", param.limit)
            }

            try {
                friendApi.setParam(HiveKeys.KEY_cookies, JSONObject(defaultData))
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val dto = friendApi.request() as FriendsInvite
            resultApi = dto.response.toResultAPI()
            // This replaces the empty object created above. That placeholder only serves as a
            // starting value for the variable.
            jsonObject = dto.response.contentJSONObject

            callback(resultApi, jsonObject)
        }.start()
    }


    /**
     * Maps one friend or user entry. uid, id and assnet fall back to "" when missing, and the
     * other string fields fall back to null.
     */
    fun JSONObject.toProfileHive(): SocialHive.ProfileHive {
        var profileHive: SocialHive.ProfileHive = SocialHive.ProfileHive()
        profileHive.uid = this.optString("uid")
        profileHive.identifier = this.optString("id")
        profileHive.userName = this.optString("name", null)
        profileHive.email = this.optString("email", null)
        profileHive.facebookId = this.optString("fbid", null)
        profileHive.profileImageUrl = this.optString("picture", null)
        profileHive.country = this.optString("country", null)
        profileHive.birthday = this.optString("birthday", null)
        profileHive.gender = this.optString("gender", null)
        profileHive.comment = this.optString("comment", null)
        // Any nonzero value counts as a test account. A missing key reads as 0, so the account is
        // treated as not a test account.
        profileHive.isTestAccount = this.optInt("is_test_account") != 0
        profileHive.isCached = this.optBoolean("cached")
        profileHive.assnet = this.optString("assnet")

        // Set only when the key exists, so gameFriend stays null otherwise and getFriends can tell
        // a missing value from a false one.
        if(this.has("game_friend")) profileHive.gameFriend = this.optBoolean("game_friend")

        // Checked in this order, and the first true flag wins. For example, an entry with both
        // is_facebook and is_game true gets FACEBOOK, and an entry with none of the flags gets
        // DEFAULT.
        profileHive.relationRoute = if(this.optBoolean("is_hive")) SocialHive.HiveRelationRoute.HIVE
            else if(this.optBoolean("is_facebook")) SocialHive.HiveRelationRoute.FACEBOOK
            else if(this.optBoolean("is_game")) SocialHive.HiveRelationRoute.GAME
            else if(this.optBoolean("is_contact")) SocialHive.HiveRelationRoute.CONTACT
            else SocialHive.HiveRelationRoute.DEFAULT
        return profileHive

    }

    /**
     * Maps one entry of a profile lookup. Every field falls back to null when its key is missing.
     */
    private fun JSONObject.toProfileGetUser(): SocialHive.ProfileGetUser {
        var profileGetUser: SocialHive.ProfileGetUser = SocialHive.ProfileGetUser()

        profileGetUser.playerId = this.optString("player_id", null)
        profileGetUser.userId = this.optString("user_id", null)
        profileGetUser.publisherId = this.optString("publisher_id", null)
        profileGetUser.idpIndex = this.optString("idp_index", null)
        profileGetUser.profileName = this.optString("profile_name", null)
        profileGetUser.defaultImg = this.optString("default_img", null)
        profileGetUser.profileImg = this.optString("profile_img", null)
        profileGetUser.imageType = this.optString("image_type", null)
        profileGetUser.status = this.optString("status", null)
        profileGetUser.adddate = this.optString("adddate", null)
        profileGetUser.moddate = this.optString("moddate", null)
        profileGetUser.idpId = this.optString("idp_id", null)

        return profileGetUser
    }



    //social hive Users------------------------------------------------------------------------------
    fun users(uidList: Collection<String>, callback: (ResultAPI, Users, ArrayList<SocialHive.ProfileHive>) -> Unit){
        // Fetches profiles for a list of uids, sending the account's vid type along with the list
        // and cookies.
        val usersApi = Protocol {
            Users()
        }
        try {
            usersApi.setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)
            val requestUidList = JSONArray(uidList)
            usersApi.setParam(HiveKeys.KEY_uid_list, requestUidList)
            usersApi.setParam(HiveKeys.KEY_cookies, JSONObject(defaultData))
        } catch (e : JSONException) {
            e.printStackTrace()
        }
        usersApi.request() { res ->
            val dto = res as Users

            var proHiveList = ArrayList<SocialHive.ProfileHive>()

            // Parsed the same way as in getFriends, but gameFriend is left as whatever
            // toProfileHive read.
            val array = dto.response.uidListJsonArray

            if (array != null) {
                val arrayCount = array.length()
                var i = 0
                if (arrayCount > 0) {


                    do {
                        var obj = JSONObject()
                        // The new JSONObject is thrown away at once. obj is null for any entry
                        // that is not an object, and the check below skips it.
                        obj = array.optJSONObject(i++)

                        if (obj != null) {

                            proHiveList.add(obj.toProfileHive())
                        }
                    } while (i < arrayCount)
                }
            }

            callback(dto.response.toResultAPI(), dto, proHiveList)
        }
    }

    //social hive UserMeEx----------------------------------------------------------------------------
    fun userMeEx(callback: (ResultAPI, UserMeEx, SocialHive.ProfileHive) -> Unit){
        // Fetches the current user's profile without a vid type parameter, unlike userMe.
        val userMeExApi = Protocol {
            UserMeEx()
        }

        try {
            userMeExApi.setParam(HiveKeys.KEY_cookies, JSONObject(defaultData))
        } catch (e : JSONException) {
            e.printStackTrace()
        }

        userMeExApi.request() { res ->
            val dto = res as UserMeEx

            var proHive = SocialHive.ProfileHive()

            // The do-while(false) runs its body exactly once. When contentJSONObject is null, the
            // callback gets the empty ProfileHive created above instead of a null.
            do {
                var obj = org.json.JSONObject()
                obj = dto.response.contentJSONObject
                if (obj != null) {
                    proHive = obj.toProfileHive()
                }
            } while (false)

            callback(dto.response.toResultAPI() , dto, proHive)
        }
    }

    //social hive UserMe-----------------------------------------------------------------------------
    fun userMe(callback: (ResultAPI, UserMe, SocialHive.ProfileHive) -> Unit){
        // Fetches the current user's profile with the account's vid type and passes back the
        // parsed profile.
        val userMeApi = Protocol {
            UserMe()
        }

        userMeApi.setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)

        try {
            userMeApi.setParam(HiveKeys.KEY_cookies, JSONObject(defaultData))
        } catch (e : JSONException) {
            e.printStackTrace()
        }

        userMeApi.request() { res ->
            val dto = res as UserMe

            var proHive = SocialHive.ProfileHive()

            do {
                var obj = org.json.JSONObject()
                obj = dto.response.contentJSONObject
                if (obj != null) {
                    proHive = obj.toProfileHive()
                }
            } while (false)

            callback(dto.response.toResultAPI() , dto, proHive)
        }
    }

    /**
     * Posts to the user's wall. The text, picture and video link are copied from wallWriteParam as
     * given.
     */
    fun wallWrite(wallWriteParam : SocialHive.WallWriteParam, callback : (ResultAPI, WallWrite) -> Unit) {
        val wallWriteApi = Protocol {
            WallWrite()
        }

        try {
            wallWriteApi.setParam("text", wallWriteParam.text)
            wallWriteApi.setParam("picture", wallWriteParam.picture)
            wallWriteApi.setParam("video_link", wallWriteParam.videoLink)
            wallWriteApi.setParam(HiveKeys.KEY_cookies, JSONObject(defaultData))
        } catch (e : JSONException) {
            e.printStackTrace()
        } catch (ex : Exception) {
            ex.printStackTrace()
        }

        wallWriteApi.request() { res ->
            val dto = res as WallWrite
            callback(dto.response.toResultAPI() , dto)
        }
    }

    //social hive UserMeNotification-----------------------------------------------------------------
    fun userMeNotification(callback: (ResultAPI, UserMeNotification) -> Unit){
        // Fetches the current user's notification data. The response is returned without further
        // parsing.
        val usersMeNotificationApi = Protocol {
            UserMeNotification()
        }
        try {
            usersMeNotificationApi.setParam(HiveKeys.KEY_cookies, JSONObject(defaultData))
        } catch (e : JSONException) {
            e.printStackTrace()
        } catch (ex : Exception) {
            ex.printStackTrace()
        }
        usersMeNotificationApi.request() { res ->
            val dto = res as UserMeNotification

            callback(dto.response.toResultAPI() , dto)
        }

    }

    //social hive UserModify-------------------------------------------------------------------------
    fun userModify(comment : String, callback: (ResultAPI, UserModify) -> Unit){
        // Changes the user's comment. The vid type and comment are set outside the try, so only
        // the cookies step has its errors caught.
        val userModifyApi = Protocol {
            UserModify()
        }

        userModifyApi.setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)
        userModifyApi.setParam(HiveKeys.KEY_comment, comment)
        try {
            userModifyApi.setParam(HiveKeys.KEY_cookies, JSONObject(defaultData))
        } catch (e : JSONException) {
            e.printStackTrace()
        }

        userModifyApi.request() { res ->

            val dto = res as UserModify
            callback(dto.response.toResultAPI() , dto)
        }

    }

    //social hive UsersInfo--------------------------------------------------------------------------
    fun usersInfo(uidList: Collection<String>, callback: (ResultAPI, UsersInfo, ArrayList<SocialHive.ProfileHive>) -> Unit){
        // Same request shape and parsing as users, but no vid type is sent.
        val usersInfoApi = Protocol {
            UsersInfo()
        }
        try {
            val requestUidList = JSONArray(uidList)
            usersInfoApi.setParam(HiveKeys.KEY_uid_list, requestUidList)
            usersInfoApi.setParam(HiveKeys.KEY_cookies, JSONObject(defaultData))
        } catch (e : JSONException) {
            e.printStackTrace()
        }
        usersInfoApi.request() { res ->
            val dto = res as UsersInfo

            var proHiveList = ArrayList<SocialHive.ProfileHive>()

            val array = dto.response.uidListJsonArray

            if (array != null) {
                val arrayCount = array.length()
                var i = 0
                if (arrayCount > 0) {


                    do {
                        var obj = JSONObject()
                        obj = array.optJSONObject(i++)

                        if (obj != null) {

                            proHiveList.add(obj.toProfileHive())
                        }
                    } while (i < arrayCount)
                }
            }

            callback(dto.response.toResultAPI(), dto, proHiveList)
        }
    }

    /**
     * Fetches a profile from a UserEx request whose sub path the caller chooses. guest_uid and did
     * are added only when jsonObject is given.
     */
    fun userEx(subPath : String, jsonObject: JSONObject?, callback: (ResultAPI, UserEx, SocialHive.ProfileHive) -> Unit){
        val userExApi = Protocol {
            // The sub path is set on the request object inside the builder, before any parameters
            // are added.
            UserEx().also { it.subPath = subPath }
        }

        try {
            userExApi.setParam(HiveKeys.KEY_cookies, JSONObject(defaultData))

            // optString gives "" for a missing key, so a given jsonObject without these keys still
            // sends both parameters, as empty strings.
            jsonObject?.let { param->
                userExApi.setParam(HiveKeys.KEY_guest_uid, param.optString("guest_uid"))
                userExApi.setParam(HiveKeys.KEY_did, param.optString("did"))

            }
        } catch (e : JSONException) {
            e.printStackTrace()
        }

        userExApi.request() { res ->
            val dto = res as UserEx

            var proHive = SocialHive.ProfileHive()

            do {
                var obj = org.json.JSONObject()
                obj = dto.response.contentJSONObject
                if (obj != null) {
                    proHive = obj.toProfileHive()
                }
            } while (false)

            callback(dto.response.toResultAPI() , dto, proHive)
        }

    }

    /**
     * Adds or replaces one extra cookie entry. A null key is ignored. A repeated key overwrites
     * the earlier value.
     */
    @Synchronized
    fun addDefaultData(key: String?, value: String) {
        if (key != null)
            additionalDefaultData[key] = value
    }

    /**
     * Removes one extra cookie entry. Null keys and keys not present change nothing.
     */
    @Synchronized
    fun removeDefaultData(key: String?) {
        if (key != null) {
            additionalDefaultData.remove(key)

        }
    }

    /**
     * Synchronized like addDefaultData and removeDefaultData, so the copy below never sees the map
     * halfway through a change made by those two methods. Each read builds a fresh map with a new
     * timestamp.
     */
    @get: Synchronized
    val defaultData:Map<String, String>
        get() {
            // Copies the extra entries first, so the fixed keys set below win on any clash. For
            // example, an extra "platform" entry is replaced by "android".
            val defaultData = HashMap<String, String>(additionalDefaultData)

            defaultData["peppermint_version"] = ConfigurationImpl.getPeppermintNativeVersion()
            defaultData["appid"] = Configuration.getAppId()
            defaultData["device"] = Android.getDeviceModel() ?: ""
            defaultData["platform"] = "android"
            defaultData["os_version"] = Build.VERSION.RELEASE
            // Uses the first stored device id and falls back to the AuthV4 one, then to "" if
            // neither is stored.
            defaultData["did"] = Property.INSTANCE.getValue(AuthKeys.DID) ?: Property.INSTANCE.getValue(AuthV4Keys.DID, "")
            defaultData["enable_cookie"] = "no"

            val peppermint = Property.INSTANCE.getValue(SocialKeys.PEPPERMINT)
            // Added only when it holds a non-blank value, so a blank stored value leaves the key
            // out.
            if (!peppermint.isNullOrBlank()) {
                defaultData["peppermint"] = peppermint
            }

            val peppermintGuest = Property.INSTANCE.getValue(SocialKeys.PEPPERMINT_GUEST)
            if (!peppermintGuest.isNullOrBlank()) {
                defaultData["peppermint_guest"] = peppermintGuest
            }

            //Security HUB Key
            val timeStamp = System.currentTimeMillis().toString()
            // One timestamp taken just above serves as the key for all three encoded values in
            // this call.
            val androidId = Android.getAndroidId()
            val googleAdId = Android.getAdvertisingId()
            // Both values are assigned only after both are computed, so if either encoding throws,
            // neither hub_ck3 nor hub_ck4 is added.
            try {
                // A missing Android or advertising id is encoded as the literal text "null", so
                // the key is still present.
                val hiveSecurityKey3 = encodeHashAES(timeStamp, androidId ?: "null")
                val hiveSecurityKey4 = encodeHashAES(timeStamp, googleAdId ?: "null")
                defaultData["hub_ck3"] = hiveSecurityKey3
                defaultData["hub_ck4"] = hiveSecurityKey4
            } catch (e: Exception) {
                e.printStackTrace()
            }

            //Hive Cookie Building
                try {
                    // Encoded again with the same inputs as hub_ck3, inside its own try, so a
                    // failure here does not remove the hub keys already set.
                    defaultData["android_id"] = encodeHashAES(timeStamp, androidId ?: "null")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            // vid_type and vid are each added only when the current account has them.
            val account = HiveLifecycle.account
            val vidType = account.vidType
            if (vidType != null)
                defaultData["vid_type"] = vidType

            val vid = account.vid
            if (vid != null)
                defaultData["vid"] = vid

            // Writes the unencoded Android ID to the log on every read of defaultData.
            LoggerImpl.iL("androidId=$androidId")

            return defaultData
        }

    /**
     * Returns the MD5 digest of enKey, then the MD5 digest of plainText, then the AES output,
     * joined into one string. If encryptAES returns null, only the two digests are returned.
     * Exceptions from Crypto propagate to the caller.
     */
    @Throws(Exception::class)
    fun encodeHashAES(enKey: String, plainText: String): String {
        // All three inputs are encoded as UTF-8 bytes, so the same strings always give the same
        // bytes.
        val keyHash = Crypto.createHash(HashType.MD5, enKey.toByteArray(Charset.forName("UTF-8")))
        val plainHash = Crypto.createHash(HashType.MD5, plainText.toByteArray(Charset.forName("UTF-8")))
        // enKey is passed as the key argument along with the Base64.NO_WRAP flag. The returned
        // bytes are decoded as UTF-8 text before they are joined.
        val aesCipher = Crypto.encryptAES(HashType.MD5, enKey, plainText.toByteArray(Charset.forName("UTF-8")), Base64.NO_WRAP)
        // The digests are kept even without ciphertext, so the result is never empty when
        // createHash succeeds.
        return if (aesCipher != null) {
            keyHash + plainHash + String(aesCipher, Charsets.UTF_8)
        } else {
            keyHash + plainHash
        }
    }


}
