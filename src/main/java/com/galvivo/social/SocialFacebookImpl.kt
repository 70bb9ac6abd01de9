package com.galvivo.social

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.AppEventsLogger
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.share.Sharer
import com.facebook.share.model.GameRequestContent
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.GameRequestDialog
import com.facebook.share.widget.ShareDialog
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.SocialFacebook
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.social.provider.SocialV4ProviderAdapter
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import org.json.JSONArray
import org.json.JSONObject

/**
 * Facebook for the social providers: login, the Graph API (profile, friends, app requests, pictures,
 * queries) and the Facebook dialogs (post, app requests), each dialog in a HiveUiActivity whose
 * activity results go to the Facebook SDK. A call that needs the user connects first.
 */
class SocialFacebookImpl private constructor() {

    companion object {
        private const val TAG = "[SocialFacebookImpl]"
        private val instance = SocialFacebookImpl()
        private val permissions = listOf("public_profile", "email", "user_friends")

        fun getInstance() = instance

        fun isLogin() = AccessToken.getCurrentAccessToken() != null
    }

    private val callbackManager: CallbackManager = CallbackManager.Factory.create()

    fun connect(callback: FacebookCallback<LoginResult>) {
        LoggerImpl.d(TAG, "connect")
        LoginManager.getInstance().registerCallback(callbackManager, callback)
        LoginManager.getInstance().logInWithReadPermissions(HiveActivity.getRecentActivity(), permissions)
    }

    fun disconnect() = LoginManager.getInstance().logOut()

    fun isConnected() = isLogin()

    fun getAccessToken(): String? = AccessToken.getCurrentAccessToken()?.token

    fun getApplicationId(): String = FacebookSdk.getApplicationId()

    /** Runs [action] once connected; a failed or canceled login is told to [onFail]. */
    private fun connected(onFail: (ResultAPI) -> Unit, action: (AccessToken) -> Unit) {
        AccessToken.getCurrentAccessToken()?.let { return action(it) }
        connect(object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) = action(result.accessToken)
            override fun onCancel() = onFail(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.SocialCancelConnect))
            override fun onError(error: FacebookException) = onFail(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.SocialResponseFailConnect, error.message))
        })
    }

    /** A Graph API call of [graphPath]; a failure is told to [onFail]. */
    private fun graph(graphPath: String, fields: String?, onFail: (ResultAPI) -> Unit, onAnswer: (JSONObject) -> Unit) = connected(onFail) { token ->
        val request = GraphRequest.newGraphPathRequest(token, graphPath, GraphRequest.Callback { response: GraphResponse ->
            val json = response.jsonObject
            if (response.error != null || json == null) onFail(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.SocialResponseFailConnect, response.error?.errorMessage))
            else onAnswer(json)
        })
        if (fields != null) request.setParameters(Bundle().apply { putString("fields", fields) })
        request.executeAsync()
    }

    private fun profileOf(json: JSONObject) = SocialFacebook.ProfileFacebook().apply {
        uid = json.optString("id")
        username = json.optString("name")
        email = json.optString("email", null)
        profileImageUrl = json.optJSONObject("picture")?.optJSONObject("data")?.optString("url")
    }

    fun getMyProfile(listener: SocialFacebook.ProfileListener) =
            graph("me", "id,name,email,picture", { listener.onProfile(it, null) }) { listener.onProfile(ResultAPI(), listOf(profileOf(it))) }

    fun getFriends(listener: SocialFacebook.ProfileListener) = graph("me/friends", null, { listener.onProfile(it, null) }) { json ->
        val friends = json.optJSONArray("data") ?: JSONArray()
        listener.onProfile(ResultAPI(), (0 until friends.length()).map { profileOf(friends.getJSONObject(it)) })
    }

    private fun request(listener: SocialFacebook.SocialRequestListener, graphPath: String, fields: String? = null, answer: (JSONObject) -> JSONObject = { it }): Int {
        graph(graphPath, fields, { listener.onComplete(it, null) }) { listener.onComplete(ResultAPI(), answer(it).toString()) }
        return SocialV4ProviderAdapter.HUB_E_SUCCESS
    }

    fun isAuthorized(listener: SocialFacebook.SocialRequestListener): Int {
        listener.onComplete(ResultAPI(), JSONObject().put("is_authorized", if (isConnected()) 1 else 0).toString())
        return SocialV4ProviderAdapter.HUB_E_SUCCESS
    }

    fun logout(listener: SocialFacebook.SocialRequestListener): Int {
        val wasConnected = isConnected()
        disconnect()
        listener.onComplete(ResultAPI(), JSONObject().put("result", if (wasConnected) 1 else 0).toString())
        return SocialV4ProviderAdapter.HUB_E_SUCCESS
    }

    private fun tokenJson(token: AccessToken) = JSONObject().put("token", token.token).put("appid", token.applicationId).put("uid", token.userId)

    fun requestConnect(listener: SocialFacebook.SocialRequestListener): Int {
        connected({ listener.onComplete(it, null) }) { listener.onComplete(ResultAPI(), tokenJson(it).toString()) }
        return SocialV4ProviderAdapter.HUB_E_SUCCESS
    }

    fun requestUserTokenWithResponseCallback(listener: SocialFacebook.SocialRequestListener) = requestConnect(listener)

    fun requestUserProfileImage(params: JSONObject?, listener: SocialFacebook.SocialRequestListener) =
            request(listener, (params?.optString("uid")?.takeIf { it.isNotEmpty() } ?: "me") + "/picture")

    /** The app requests that I received; [params]' "request_id" picks one. */
    fun requestReceivedInvite(params: JSONObject?, listener: SocialFacebook.SocialRequestListener) = request(listener, "me/apprequests") { json ->
        val requestId = params?.optString("request_id").orEmpty()
        val data = json.optJSONArray("data") ?: JSONArray()
        if (requestId.isEmpty()) json
        else JSONObject().put("data", JSONArray((0 until data.length()).map { data.getJSONObject(it) }.filter { it.optString("id") == requestId }))
    }

    fun requestInvitationList(listener: SocialFacebook.SocialRequestListener) {
        request(listener, "me/apprequests")
    }

    /** A Graph API query: [params]' "graph_path" and "fields". */
    fun queryWithParams(params: JSONObject?, listener: SocialFacebook.SocialRequestListener) {
        request(listener, params?.optString("graph_path")?.takeIf { it.isNotEmpty() } ?: "me", params?.optString("fields")?.takeIf { it.isNotEmpty() })
    }

    /** Tells Facebook's app events that the app is played by this user. */
    fun sendBusinessModel(listener: SocialFacebook.SocialRequestListener) {
        connected({ listener.onComplete(it, null) }) { token ->
            AppEventsLogger.newLogger(HiveActivity.getRecentActivity(), token.applicationId).logEvent("fb_mobile_activate_app")
            listener.onComplete(ResultAPI(), JSONObject().put("result", true).toString())
        }
    }

    /** Runs a Facebook dialog in a HiveUiActivity that hands its activity results to the Facebook SDK. */
    private fun showDialog(onFail: (ResultAPI) -> Unit, show: (Activity, CallbackManager) -> Unit) = connected(onFail) {
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), object : OnActivityLifecycle() {
            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                super.onCreate(activity, savedInstanceState)
                show(activity, callbackManager)
            }

            override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
                super.onActivityResult(activity, requestCode, resultCode, data)
                callbackManager.onActivityResult(requestCode, resultCode, data)
                activity.finish()
            }
        })
    }

    fun postFacebook(contentURL: String, listener: SocialFacebook.PostFacebookListener) =
            showDialog({ listener.onPostFacebook(it) }) { activity, callbackManager ->
                val dialog = ShareDialog(activity)
                dialog.registerCallback(callbackManager, object : FacebookCallback<Sharer.Result> {
                    override fun onSuccess(result: Sharer.Result) = listener.onPostFacebook(ResultAPI())
                    override fun onCancel() = listener.onPostFacebook(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.SocialCancelSharePhoto))
                    override fun onError(error: FacebookException) =
                            listener.onPostFacebook(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.SocialResponseFailSharePhoto, error.message))
                })
                dialog.show(ShareLinkContent.Builder().setContentUrl(Uri.parse(contentURL)).build())
            }

    /** An app request dialog for the message; [onDone] hears the recipients. */
    private fun showRequestDialog(message: SocialFacebook.SocialFacebookMessage, onDone: (ResultAPI, MutableList<String>?) -> Unit) =
            showDialog({ onDone(it, null) }) { activity, callbackManager ->
                val dialog = GameRequestDialog(activity)
                dialog.registerCallback(callbackManager, object : FacebookCallback<GameRequestDialog.Result> {
                    override fun onSuccess(result: GameRequestDialog.Result) = onDone(ResultAPI(), result.requestRecipients.toMutableList())
                    override fun onCancel() = onDone(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.SocialFacebookCancelShowInvitation), null)
                    override fun onError(error: FacebookException) =
                            onDone(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.SocialResponseFailConnect, error.message), null)
                })
                dialog.show(GameRequestContent.Builder().setTitle(message.dialogTitle).setMessage(message.message).setData(message.data)
                        .setRecipients(message.recipients?.toList()).build())
            }

    fun sendMessageFacebook(message: SocialFacebook.SocialFacebookMessage, listener: SocialFacebook.SendMessageFacebookListener) =
            showRequestDialog(message) { result, _ -> listener.onSendMessageFacebook(result) }

    fun showInvitationDialog(message: SocialFacebook.SocialFacebookMessage, listener: SocialFacebook.ShowInvitationDialogListener) =
            showRequestDialog(message) { result, invited -> listener.onShowInvitationDialog(result, invited) }
}
