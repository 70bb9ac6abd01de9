/*
 * Adapts the Facebook operations of the SocialFacebookImpl singleton to the SocialV4 provider
 * interface, and answers scheme requests with JSON objects. Each listener-based method wraps the
 * caller's listener in a SocialFacebook listener that forwards the result unchanged, except that a
 * null or empty JSON string is turned into "". Profile results are copied field by field into
 * SocialV4 types. sharePhoto makes sure Facebook is connected, then opens a UI activity, picks a
 * gallery picture and shows a ShareDialog. Its result comes back through a CallbackManager that is
 * fed from onActivityResult, and a flag lets onDestroy report a failure when no outcome has been
 * sent yet.
 */
package com.galvivo.social.provider

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.facebook.share.Sharer
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.ShareDialog
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.SocialFacebook
import com.galvivo.SocialV4
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.social.HivePicture
import com.galvivo.social.SocialFacebookImpl
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import org.json.JSONObject

/**
 * Single provider instance for SocialV4.ProviderType.FACEBOOK; every call delegates to
 * SocialFacebookImpl.getInstance() or its static isLogin.
 */
object SocialV4ProviderFacebook : SocialV4ProviderAdapter(SocialV4.ProviderType.FACEBOOK) {
    init {
        // Kotlin runs an object's init block on first access, so the provider enters providerMap
        // under its providerType only once something first references this object.
        providerMap[providerType] = this
    }

    /**
     * Written as the "service" field of every scheme response built below.
     */
    private val serviceName = "facebook"

    override fun getServiceName(): String = serviceName

    /**
     * Sends is_authorized as 1 when isConnected() is true and 0 otherwise; the error_code is
     * always HUB_E_SUCCESS, whatever the connection state.
     */
    override fun handleSocialIsAuthorizedScheme(listener: SocialSchemeListener) {
        val response = JSONObject()
        try {
            response.put("service", serviceName)
            response.put("type", "social/is_authorized")
            response.put("error_code", HUB_E_SUCCESS)
            response.put("is_authorized", if (isConnected()) 1 else 0)
        } catch (e: Exception) {
            LoggerImpl.w("handleSocialIsAuthorizedScheme e:${e.message}")
        }
        // The listener is called even when a put threw, so it may get a response that is missing
        // the fields after the failing put.
        listener.onResult(response)
    }

    /**
     * Disconnects only when currently connected; result is 1 when this call disconnected and 0
     * when there was nothing to disconnect, with HUB_E_SUCCESS in both cases.
     */
    override fun handleSocialLogoutScheme(listener: SocialSchemeListener) {
        val response = JSONObject()
        try {
            response.put("service", serviceName)
            response.put("type", "social/logout")
            response.put("error_code", HUB_E_SUCCESS)
            if (isConnected()) {
                disconnect()
                response.put("result", 1)
            } else {
                response.put("result", 0)
            }
        } catch (e: Exception) {
            LoggerImpl.w("handleSocialLogoutScheme e:${e.message}")
        }
        listener.onResult(response)
    }

    /**
     * Reports one uid/email pair, and succeeds only when the request succeeds and the list holds
     * exactly one profile; for example, a list of three friends or an empty list gives
     * HUB_E_SOCIAL_NOTSUP.
     */
    override fun handleSocialRequestFriendsScheme(listener: SocialSchemeListener) {
        SocialFacebookImpl.getInstance().getFriends { resultAPI, profileList ->
            val response = JSONObject()
            try {
                response.put("service", serviceName)
                response.put("type", "social/request_friends")
                // The size == 1 check is the deciding condition; the null and isNotEmpty checks
                // come before it.
                if (resultAPI.isSuccess() && profileList != null && profileList.isNotEmpty() && profileList.size == 1) {
                    val list = profileList[0]
                    response.put("uid", list.uid)
                    response.put("email", list.email)
                    response.put("error_code", HUB_E_SUCCESS)
                } else {
                    response.put("error_code", HUB_E_SOCIAL_NOTSUP)
                }
            } catch (e: Exception) {
                LoggerImpl.w("handleSocialRequestFriendsScheme e:${e.message}")
            }
            listener.onResult(response)
        }
    }

    /**
     * Same response shape as the friends scheme, built from the caller's own profile; success
     * needs exactly one profile in the returned list.
     */
    override fun handleSocialRequestUserProfileScheme(listener: SocialSchemeListener) {
        SocialFacebookImpl.getInstance().getMyProfile { resultAPI, profileList ->
            val response = JSONObject()
            try {
                response.put("service", serviceName)
                response.put("type", "social/request_user_profile")
                if (resultAPI.isSuccess() && profileList != null && profileList.isNotEmpty() && profileList.size == 1) {
                    val list = profileList[0]
                    response.put("uid", list.uid)
                    response.put("email", list.email)
                    response.put("error_code", HUB_E_SUCCESS)
                } else {
                    response.put("error_code", HUB_E_SOCIAL_NOTSUP)
                }
            } catch (e: Exception) {
                LoggerImpl.w("handleSocialRequestUserProfileScheme e:${e.message}")
            }

            listener.onResult(response)
        }
    }

    /**
     * The profile request works here as a check. Only its success decides whether the token and
     * application id are read from the singleton and returned; on failure the error_code is
     * HUB_E_INVALID.
     */
    override fun handleSocialRequestUserTokenScheme(listener: SocialSchemeListener) {
        SocialFacebookImpl.getInstance().getMyProfile { resultAPI, list ->
            val response = JSONObject()
            try {
                response.put("service", serviceName)
                response.put("type", "social/request_user_token")
                if (resultAPI.isSuccess()) {
                    response.put("token", SocialFacebookImpl.getInstance().getAccessToken())
                    response.put("appid", SocialFacebookImpl.getInstance().getApplicationId())
                    response.put("error_code", HUB_E_SUCCESS)
                } else {
                    response.put("error_code", HUB_E_INVALID)
                }
            } catch (e: Exception) {
                LoggerImpl.w("handleSocialRequestUserTokenScheme e:${e.message}")
            }
            listener.onResult(response)
        }
    }

    /**
     * Called by handleSocialLogoutScheme only after isConnected() returned true.
     */
    override fun disconnect() {
        SocialFacebookImpl.getInstance().disconnect()
    }

    /**
     * A null list becomes an empty list, and the listener always receives resultAPI, so callers
     * must check resultAPI rather than the list size to spot failure.
     */
    override fun getFacebookFriends(listener: SocialV4FacebookProfileListener) {
        SocialFacebookImpl.getInstance().getFriends { resultAPI, profileList ->
            val socialV4List = ArrayList<SocialV4FacebookProfile>()
            if (profileList != null) {
                // Each source profile becomes one SocialV4FacebookProfile with uid, email,
                // username and profileImageUrl copied over, appended in the source order.
                profileList.map {
                    val socialV4Item = SocialV4FacebookProfile()
                    socialV4Item.uid = it.uid
                    socialV4Item.email = it.email
                    socialV4Item.username = it.username
                    socialV4Item.profileImageUrl = it.profileImageUrl
                    socialV4List.add(socialV4Item)
                }
            }

            listener.onProfile(resultAPI, socialV4List)
        }
    }

    /**
     * Converts the caller's own profile the same way as getFacebookFriends, including the empty
     * list on null.
     */
    override fun getMyFacebookProfile(listener: SocialV4FacebookProfileListener) {
        SocialFacebookImpl.getInstance().getMyProfile { resultAPI, profile ->
            val socialV4List = ArrayList<SocialV4FacebookProfile>()
            if (profile != null) {
                profile.map {
                    val socialV4Item = SocialV4FacebookProfile()
                    socialV4Item.uid = it.uid
                    socialV4Item.email = it.email
                    socialV4Item.username = it.username
                    socialV4Item.profileImageUrl = it.profileImageUrl
                    socialV4List.add(socialV4Item)
                }
            }

            listener.onProfile(resultAPI, socialV4List)
        }
    }

    /**
     * Returns SocialFacebookImpl's integer result straight away; the completion arrives later
     * through the wrapped listener.
     */
    override fun isAuthorized(listener: SocialV4RequestListener): Int {
        return SocialFacebookImpl.getInstance().isAuthorized(object : SocialFacebook.SocialRequestListener {
            override fun onComplete(resultAPI: ResultAPI, jsonResult: String?) {
                // Null and empty JSON are both sent as "", so the SocialV4 listener never gets
                // null; the same rule holds in every wrapper below.
                if (jsonResult.isNullOrEmpty()) {
                    listener.onComplete(resultAPI, "")
                } else {
                    listener.onComplete(resultAPI, jsonResult)
                }
            }
        })
    }

    /**
     * Also used by the two scheme handlers above to decide their response fields.
     */
    override fun isConnected(): Boolean {
        return SocialFacebookImpl.getInstance().isConnected()
    }

    /**
     * Unlike the other delegates, this calls isLogin on the SocialFacebookImpl class itself rather
     * than on getInstance().
     */
    override fun isLogin(): Boolean {
        return SocialFacebookImpl.isLogin()
    }

    override fun logout(listener: SocialV4RequestListener): Int {
        return SocialFacebookImpl.getInstance().logout(object : SocialFacebook.SocialRequestListener {
            override fun onComplete(resultAPI: ResultAPI, jsonResult: String?) {
                if (jsonResult.isNullOrEmpty()) {
                    listener.onComplete(resultAPI, "")
                } else {
                    listener.onComplete(resultAPI, jsonResult)
                }
            }
        })
    }

    /**
     * Passes the content URL through as given; the listener only receives a ResultAPI, with no
     * JSON payload.
     */
    override fun postFacebookWithContentURL(contentURL: String, listener: PostFacebookListener) {
        SocialFacebookImpl.getInstance().postFacebook(contentURL, object : SocialFacebook.PostFacebookListener {
            override fun onPostFacebook(resultAPI: ResultAPI) {
                listener.onPostFacebook(resultAPI)
            }
        })
    }

    /**
     * params may be null and is passed on unchanged; the JSON result follows the null-to-"" rule.
     */
    override fun queryWithParams(params: JSONObject?, listener: SocialV4RequestListener) {
        SocialFacebookImpl.getInstance().queryWithParams(params, object : SocialFacebook.SocialRequestListener {
            override fun onComplete(resultAPI: ResultAPI, jsonResult: String?) {
                if (jsonResult.isNullOrEmpty()) {
                    listener.onComplete(resultAPI, "")
                } else {
                    listener.onComplete(resultAPI, jsonResult)
                }
            }
        })
    }

    /**
     * Returns the delegate's integer result; connection outcome and JSON arrive in the callback.
     */
    override fun requestConnect(listener: SocialV4RequestListener): Int {
        return SocialFacebookImpl.getInstance().requestConnect(object : SocialFacebook.SocialRequestListener {
            override fun onComplete(resultAPI: ResultAPI, jsonResult: String?) {
                if (jsonResult.isNullOrEmpty()) {
                    listener.onComplete(resultAPI, "")
                } else {
                    listener.onComplete(resultAPI, jsonResult)
                }
            }
        })
    }

    /**
     * Unlike the wrappers around it, this returns nothing, so every outcome comes only through the
     * listener.
     */
    override fun requestInvitationList(listener: SocialV4RequestListener) {
        SocialFacebookImpl.getInstance().requestInvitationList(object : SocialFacebook.SocialRequestListener {
            override fun onComplete(resultAPI: ResultAPI, jsonResult: String?) {
                if (jsonResult.isNullOrEmpty()) {
                    listener.onComplete(resultAPI, "")
                } else {
                    listener.onComplete(resultAPI, jsonResult)
                }
            }
        })
    }

    /**
     * params is nullable and forwarded as is; the returned integer comes straight from the
     * delegate.
     */
    override fun requestReceivedInvite(params: JSONObject?, listener: SocialV4RequestListener): Int {
        return SocialFacebookImpl.getInstance().requestReceivedInvite(params, object : SocialFacebook.SocialRequestListener {
            override fun onComplete(resultAPI: ResultAPI, jsonResult: String?) {
                if (jsonResult.isNullOrEmpty()) {
                    listener.onComplete(resultAPI, "")
                } else {
                    listener.onComplete(resultAPI, jsonResult)
                }
            }
        })
    }

    /**
     * Same forwarding pattern: nullable params in, delegate's integer out, normalized JSON to the
     * listener.
     */
    override fun requestUserProfileImage(params: JSONObject?, listener: SocialV4RequestListener): Int {
        return SocialFacebookImpl.getInstance().requestUserProfileImage(params, object : SocialFacebook.SocialRequestListener {
            override fun onComplete(resultAPI: ResultAPI, jsonResult: String?) {
                if (jsonResult.isNullOrEmpty()) {
                    listener.onComplete(resultAPI, "")
                } else {
                    listener.onComplete(resultAPI, jsonResult)
                }
            }
        })
    }

    /**
     * Only the callback carries the token data; the return value is the delegate's integer.
     */
    override fun requestUserTokenWithResponseCallback(listener: SocialV4RequestListener): Int {
        return SocialFacebookImpl.getInstance().requestUserTokenWithResponseCallback(object : SocialFacebook.SocialRequestListener {
            override fun onComplete(resultAPI: ResultAPI, jsonResult: String?) {
                if (jsonResult.isNullOrEmpty()) {
                    listener.onComplete(resultAPI, "")
                } else {
                    listener.onComplete(resultAPI, jsonResult)
                }
            }
        })
    }

    /**
     * No return value; the result is delivered only through the normalized listener.
     */
    override fun sendBusinessModel(listener: SocialV4RequestListener) {
        SocialFacebookImpl.getInstance().sendBusinessModel(object : SocialFacebook.SocialRequestListener {
            override fun onComplete(resultAPI: ResultAPI, jsonResult: String?) {
                if (jsonResult.isNullOrEmpty()) {
                    listener.onComplete(resultAPI, "")
                } else {
                    listener.onComplete(resultAPI, jsonResult)
                }
            }
        })
    }

    /**
     * Copies recipients, data, dialogTitle and message into the SocialFacebook message type; no
     * other field is carried over.
     */
    override fun sendMessageFacebook(messageContents: SocialV4FacebookMessage, listener: SendMessageFacebookListener) {
        val message = SocialFacebook.SocialFacebookMessage()
        message.recipients = messageContents.recipients
        message.data = messageContents.data
        message.dialogTitle = messageContents.dialogTitle
        message.message = messageContents.message
        SocialFacebookImpl.getInstance().sendMessageFacebook(message, object : SocialFacebook.SendMessageFacebookListener {
            override fun onSendMessageFacebook(resultAPI: ResultAPI) {
                listener.onSendMessageFacebook(resultAPI)
            }
        })
    }

    /**
     * Two phases. When not connected it connects and, on a token, calls itself again. When
     * connected it runs the share inside a launched activity. Each path ends with one onShare call
     * on the listener, or with a recursive call.
     */
    override fun sharePhoto(listener: SharePhotoListener) {
        if (SocialFacebookImpl.getInstance().isConnected().not()) {
            LoggerImpl.i("ProviderFacebook is not connected")
            SocialFacebookImpl.getInstance().connect(object : FacebookCallback<LoginResult> {
                override fun onError(error: FacebookException) {
                    LoggerImpl.d("ProviderFacebook connect is failed. error: ${error.message}")
                    // A connect error is reported with the CANCELED status but the
                    // SocialResponseFailConnect code, together with the Facebook error message.
                    listener.onShare(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.SocialResponseFailConnect, error.message))
                }

                override fun onCancel() {
                    LoggerImpl.d("ProviderFacebook connect is canceled")
                    listener.onShare(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.SocialCancelConnect))
                }

                override fun onSuccess(result: LoginResult) {
                    // Re-entering sharePhoto checks isConnected() again, so after a login that
                    // stored the token the second pass goes to the share branch.
                    if (result.accessToken != null) {
                        // call itself
                        sharePhoto(listener)
                    } else {
                        LoggerImpl.d("ProviderFacebook connect was successful, but the accessToken is null")
                        listener.onShare(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.SocialResponseFailConnect, "ProviderFacebook connect was successful, but the accessToken is null"))
                    }
                }
            })
        } else {
            // The lifecycle object below drives the whole share on the launched activity, which
            // opens on top of HiveActivity.recentActivity.
            HiveUiActivity.launch(HiveActivity.recentActivity, object : OnActivityLifecycle() {
                // One lazily created manager is shared: onCreate registers the dialog callback on
                // it, and onActivityResult feeds it the returned intent.
                private val callbackManager: CallbackManager by lazy {
                    CallbackManager.Factory.create()
                }

                // True until an outcome path clears it; onDestroy reports a failure only while it
                // is still set.
                var isInProgress = true

                override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
                    super.onActivityResult(activity, requestCode, resultCode, data)
                    // Cleared before the result is handed to the CallbackManager, so the share
                    // outcome reported by the dialog callback is not followed by a second failure
                    // report from onDestroy.
                    isInProgress = false
                    callbackManager.onActivityResult(requestCode, resultCode, data)
                }

                override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                    // The dialog must be registered on callbackManager before show(); otherwise
                    // the result routed in onActivityResult would reach no callback.
                    val shareDialog = ShareDialog(activity)
                    shareDialog.registerCallback(callbackManager, object : FacebookCallback<Sharer.Result> {
                        override fun onError(error: FacebookException) {
                            LoggerImpl.i("Failed Facebook sharePhotoContent")
                            listener.onShare(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.SocialResponseFailSharePhoto, error.message))
                            // Each dialog outcome finishes the activity, which leads to onDestroy;
                            // by then isInProgress has been cleared in onActivityResult.
                            activity.finish()
                        }

                        override fun onCancel() {
                            LoggerImpl.i("Cancel Facebook sharePhotoContent")
                            listener.onShare(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.SocialCancelSharePhoto))
                            activity.finish()
                        }

                        override fun onSuccess(result: Sharer.Result) {
                            LoggerImpl.i("Success Facebook sharePhotoContent")
                            listener.onShare(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success))
                            activity.finish()
                        }
                    })

                    // Checks whether the dialog can show photo content before opening the gallery,
                    // so no picture is picked when sharing is not possible.
                    if (ShareDialog.canShow(SharePhotoContent::class.java)) {
                        // The picture comes back as a base64 string in the callback; only
                        // ResultAPI.SUCCESS goes on to build share content.
                        HivePicture.getPictureFromGallery(2048, "PNG", 100, object : HivePicture.HivePictureResultListener {
                            override fun onHivePictureResult(resultAPI: ResultAPI, base64: String?) {
                                when (resultAPI.errorCode) {
                                    ResultAPI.SUCCESS -> {
                                        // The base64 string is decoded to a Bitmap here, and the
                                        // result is passed to the builder even if decoding
                                        // returned null.
                                        val image = SharePhoto.Builder()
                                            .setBitmap(convertStringToBitmap(base64))
                                            .build()

                                        val content = SharePhotoContent.Builder()
                                            .addPhoto(image)
                                            .build()

                                        // The dialog outcome arrives later via onActivityResult,
                                        // then callbackManager, then the callback registered
                                        // above.
                                        shareDialog.show(content)
                                    }
                                    // SocialCancelGetPictureFromGallery
                                    ResultAPI.CANCELED -> {
                                        // Cleared before finish() so that onDestroy does not add a
                                        // failure report after this cancel report.
                                        isInProgress = false
                                        LoggerImpl.d("Canceled to get picture from gallery.")
                                        listener.onShare(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.SocialCancelGetPictureFromGallery))
                                        activity.finish()
                                    }
                                    // SocialResponseFailGetPictureFromGallery
                                    else -> {
                                        // Any error code other than SUCCESS or CANCELED lands
                                        // here, and is reported as a gallery failure.
                                        isInProgress = false
                                        LoggerImpl.d("Failed to get picture from gallery.")
                                        listener.onShare(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.SocialResponseFailGetPictureFromGallery))
                                        activity.finish()
                                    }
                                }
                            }
                        })
                    } else {
                        // Same early exit as the gallery failures: clear the flag, report the
                        // failure, then finish the activity.
                        isInProgress = false
                        LoggerImpl.d("Failed Facebook sharePhotoContent. ShareDialog can not show")
                        listener.onShare(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.SocialResponseFailSharePhoto))
                        activity.finish()
                    }
                }

                override fun onDestroy(activity: Activity) {
                    // Catches the case where the activity is destroyed before any path cleared the
                    // flag, so the listener still receives a SocialResponseFailSharePhoto result.
                    if (isInProgress) {
                        LoggerImpl.d("ShareDialog's activity destroy")
                        listener.onShare(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.SocialResponseFailSharePhoto, "ShareDialog's activity destroy"))
                    }
                    super.onDestroy(activity)
                }
            })
        }
    }

    // base64 -> Bitmap
    private fun convertStringToBitmap(base64: String?): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            // A null or malformed string makes the decode throw inside the try, and the method
            // then returns null. BitmapFactory also returns null for bytes it cannot decode.
            val imageAsBytes = Base64.decode(base64, Base64.NO_WRAP)
            bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.size)
        } catch (e: Exception) {
            LoggerImpl.d("Failed convertStringToBitmap(). \nerror: ${e.message}")
        }
        return bitmap
    }

    /**
     * Builds the same message copy as sendMessageFacebook; invitedUserList may be null and is
     * forwarded to the caller unchanged.
     */
    override fun showInvitationDialog(inviteContents: SocialV4FacebookMessage, listener: ShowInvitationDialogListener) {
        val message = SocialFacebook.SocialFacebookMessage()
        message.recipients = inviteContents.recipients
        message.data = inviteContents.data
        message.dialogTitle = inviteContents.dialogTitle
        message.message = inviteContents.message
        SocialFacebookImpl.getInstance().showInvitationDialog(message, object : SocialFacebook.ShowInvitationDialogListener {
            override fun onShowInvitationDialog(resultAPI: ResultAPI, invitedUserList: MutableList<String>?) {
                listener.onShowInvitationDialog(resultAPI, invitedUserList)
            }
        })
    }
}
