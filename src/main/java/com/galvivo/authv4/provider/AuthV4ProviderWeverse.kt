/*
 * Signs a user in through a web login page shown in a WebView, then confirms the resulting access
 * token with a GET call before marking the provider as logged in. login takes one of three paths:
 * it rejects the call early, re-verifies a stored token, or opens a UI activity whose JavaScript
 * bridge captures the token. When that activity is destroyed, the token goes to verifyAccessToken,
 * which runs on an IO coroutine and reports back on the main thread. isLoginProgress is shared by
 * these paths to refuse overlapping logins and is cleared only once a result is delivered. Friend
 * and profile queries always report not supported.
 */
package com.galvivo.authv4.provider

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup.LayoutParams
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout

import com.prilerex.hivecore.Network
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Request.ContentType
import com.prilerex.hivecore.Request.MethodType

import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.ResultAPI.Code
import com.galvivo.ResultAPI.Companion.CANCELED
import com.galvivo.ResultAPI.Companion.INVALID_PARAM
import com.galvivo.ResultAPI.Companion.IN_PROGRESS
import com.galvivo.ResultAPI.Companion.NETWORK
import com.galvivo.ResultAPI.Companion.NOT_SUPPORTED
import com.galvivo.ResultAPI.Companion.RESPONSE_FAIL
import com.galvivo.analytics.logger.LoggerImpl as CLogger
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle

import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

object AuthV4ProviderWeverse : AuthV4ProviderAdapter(AuthV4.ProviderType.WEVERSE) {

    private const val KEY_clientId = "@clientId"
    private const val KEY_isTest = "@isTest"

    /**
     * Read once on first access, and that first read also stores the id as providerAppId, so any
     * caller such as isProvisionalKey records it. A missing key yields the empty string.
     */
    private val CLIENT_ID: String by lazy {
        providerJsonObject.optString(KEY_clientId, "").also { myProviderInfo.providerAppId = it }
    }
    /**
     * Only the exact string "true" enables test mode; "TRUE", "1" or an absent key all give false.
     */
    private val isTest: Boolean by lazy {
        providerJsonObject.optString(KEY_isTest, "false") == "true"
    }
    /**
     * Set before login work starts and cleared either by verifyAccessToken or by the cancel branch
     * of onDestroy.
     */
    private var isLoginProgress = false

    /**
     * Turns the icon into an inverted, nearly opaque black-and-white image, where dark pixels
     * become white and light ones black. A mutable input is changed in place and returned, while
     * an immutable one is copied first. Example: a pixel (200,200,200) gives gray about 200, which
     * is at least 128, so it becomes black; (50,50,50) gives 50 and becomes white.
     */
    private fun convertBlackNWhite(bitmap: Bitmap): Bitmap {
        val bmpMonochrome: Bitmap = if (bitmap.isMutable) {
            bitmap
        } else {
            // Create a mutable bitmap instead of an immutable bitmap.
            bitmap.copy(Bitmap.Config.ARGB_8888, true)
        }
        val width = bitmap.width
        val height = bitmap.height

        for (x in 0 until width) {
            for (y in 0 until height) {
                // Get the color of the current pixel.
                val originalColor = bmpMonochrome.getPixel(x, y)
                // Extract the source alpha.
                val alpha = Color.alpha(originalColor)
                // Extract the source color.
                val redBase = Color.red(originalColor)
                val greenBase = Color.green(originalColor)
                val blueBase = Color.blue(originalColor)
                // Convert to gray scale.
                val graytone = (redBase * 0.2999 + greenBase * 0.587 + blueBase * 0.114).toInt()
                // Select a black white color.
                val newGraytone = if (graytone < 128) 255 else 0
                // Raise the alpha, capped at 255.
                val destAlpha = min(alpha + 200, 255)
                val color = Color.argb(destAlpha, newGraytone, newGraytone, newGraytone)
                bmpMonochrome.setPixel(x, y, color)
            }
        }
        return bmpMonochrome
    }



    /**
     * The request runs synchronously inside an IO coroutine, so this method returns at once and
     * the listener is always called later on the main thread.
     */
    private fun verifyAccessToken(accessToken: String, listener: ProviderLoginListener) {
        CLogger.i("[Provider Weverse] verifyAccessToken")
        CLogger.iL("    clientId: $CLIENT_ID\n    accessToken: ***")
        CoroutineScope(Dispatchers.IO).launch {
            val response = Network.sync(
                Request(
                    weverseOpenApiUrl, MethodType.GET, mutableMapOf(
                        "X-BENX-CI" to CLIENT_ID,
                        "Authorization" to "Bearer $accessToken"
                    ), ContentType.JSON,
                )
            )
            CLogger.d("[Provider Weverse] verifyAccessToken response: $response")

            // An empty body or unparsable JSON falls back to an empty object, so the opt calls
            // below return their defaults instead of throwing.
            val json = runCatching {
                response.content?.toString(Charsets.UTF_8)?.let { JSONObject(it) }
            }.getOrNull() ?: JSONObject()
            val result = if (response.httpStatusCode == 200) {
                // Successful authentication.
                val userKey = json.optString("userKey")
                val isValidated = json.optBoolean("isValidated", false)
                CLogger.d("[Provider Weverse] verifyAccessToken userKey: $userKey / isValidated: $isValidated")
                // Both conditions are needed: a 200 with isValidated false, or with a blank
                // userKey, is treated as a failed login and clears the stored token.
                if (isValidated && userKey.isBlank().not()) {
                    // Login succeeded.
                    myProviderInfo.providerUserId = userKey
                    userToken = accessToken
                    isLogIn = true
                    ResultAPI()
                } else {
                    // Not validated or no userKey in the response.
                    userToken = null
                    isLogIn = false
                    ResultAPI(
                        RESPONSE_FAIL, Code.AuthV4WeverseResponseFailLogin,
                        "Weverse Login error - userKey not found"
                    )
                }
            } else {
                // Authentication verification failed.
                userToken = null
                isLogIn = false
                // Error code and message come from the body when present; otherwise they are 0 and
                // an empty string, and they still end up in the logged and returned message.
                val code = json.optInt("code")
                val message = json.optString("message")
                "[Provider Weverse] verifyAccessToken verify failed(${response.httpStatusCode}) $code / $message".let {
                    CLogger.w(it)
                    ResultAPI(NETWORK, Code.AuthV4WeverseNetworkError, it)
                }
            }

            // Cleared before delivery so a listener that calls login again right away is not
            // rejected as in progress.
            isLoginProgress = false
            result.toMainThread(listener)
        }
    }


    /**
     * True only when a non-blank client id was configured; login refuses to start without it.
     */
    override fun isProvisionalKey(): Boolean {
        return CLIENT_ID.isNullOrBlank().not()
    }

    override fun login(listener: ProviderLoginListener) {
        CLogger.i("[Provider Weverse] Weverse Login")

        if (isProvisionalKey().not()) {
            ResultAPI(
                INVALID_PARAM, Code.AuthV4ProviderMissingKey, "Provisional key does not exist"
            ).toMainThread(listener)
            return
        }

        // Checked after the key check, so a missing key is reported even while a login is running.
        if (isLoginProgress) {
            CLogger.w("[Provider Weverse] login in progress")
            ResultAPI(
                IN_PROGRESS, Code.AuthV4WeverseInProgressLoginLogout,
                "[Provider Weverse] login in progress"
            ).toMainThread(listener)
            return
        }

        // A token kept from an earlier successful login is re-verified without showing the web
        // page; if the server now rejects it, the stored token and login flag are cleared and the
        // caller gets an error rather than a fresh login prompt.
        if (userToken.isNullOrBlank().not() && isLogIn) {
            CLogger.d("[Provider Weverse] login userToken exist.")
            isLoginProgress = true
            verifyAccessToken(userToken!!, listener)
            return
        }

        isLoginProgress = true

        val intent = Intent()
        intent.putExtra("hive_ui_clear_background", true)
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), intent,
            object : OnActivityLifecycle() {
                // Filled in by the JavaScript bridge and read in onDestroy, which is how the page
                // result travels from the web content to the result callback.
                var inStorageCode: Int? = null
                var inStorageMessage: String? = null
                var inStorageRefreshToken: String? = null
                var inStorageAccessToken: String? = null

                @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
                override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                    val titleBar = LayoutParams(MATCH_PARENT, WRAP_CONTENT)
                    val titleBarBackButton = ImageView(activity).apply {
                        setImageBitmap(
                            convertBlackNWhite(
                                BitmapFactory.decodeResource(
                                    activity.resources, android.R.drawable.ic_menu_close_clear_cancel
                                )
                            )
                        )
                        setPadding(20, 20, 20, 20)
                        // Closing this way leaves no access token stored, so onDestroy reports the
                        // login as canceled.
                        setOnClickListener { activity.finish() }
                    }
                    val titleBarLayout = LinearLayout(activity).apply {
                        layoutParams = titleBar
                        gravity = Gravity.END
                        setBackgroundColor(Color.WHITE)
                        addView(titleBarBackButton)
                    }
                    val webView = WebView(activity).apply {
                        layoutParams = LayoutParams(MATCH_PARENT, MATCH_PARENT)
                        settings.javaScriptEnabled = true
                        // The page calls weverseAccountResult through the object registered under
                        // this name.
                        addJavascriptInterface(JavaScriptExtension(activity), "weverseWebkit")
                        webChromeClient = WebChromeClient()
                        webViewClient = WebViewClient()
                        loadUrl("$weverseLoginUrl?client_id=$CLIENT_ID")
                    }
                    activity.setContentView(LinearLayout(activity).apply {
                        layoutParams = LayoutParams(MATCH_PARENT, MATCH_PARENT)
                        orientation = LinearLayout.VERTICAL
                        addView(titleBarLayout)
                        addView(webView)
                    })
                }

                // Only a finish with a stored token leads to verification; back navigation, the
                // close button or a page that never sent code 200 all reach the cancel branch with
                // whatever code and message the page last sent.
                override fun onDestroy(activity: Activity) {
                    val accessToken = inStorageAccessToken
                    val result = if (isCalledFinish() && !accessToken.isNullOrBlank()) {
                        // Returning here skips the reset below, because verifyAccessToken clears
                        // isLoginProgress and notifies the listener itself.
                        return verifyAccessToken(accessToken, listener)
                    } else {
                        ResultAPI(
                            CANCELED, Code.AuthV4WeverseLoginCancel,
                            "Weverse Login canceled due to other error. - $inStorageCode / $inStorageMessage"
                        )
                    }
                    isLoginProgress = false
                    result.toMainThread(listener)
                }

                // Its methods are called from page JavaScript on a WebView background thread, not
                // on the UI thread.
                inner class JavaScriptExtension(val activity: Activity) {
                    @JavascriptInterface
                    fun weverseAccountResult(
                        code: Int, message: String, accessToken: String, refreshToken: String
                    ) {
                        CLogger.i(
                            "[Provider Weverse] weverseAccountResult :     \ncode: $code,     \nmessage: $message,     \naccessToken: ***,     \nrefreshToken: ***"
                        )
                        inStorageCode = code
                        inStorageMessage = message

                        // Only code 200 closes the activity; any other code is recorded but leaves
                        // the page open for the user to retry or close.
                        if (code == 200) {
                            activity.finish()
                        }

                        inStorageAccessToken = if (code == 200) accessToken else null
                        inStorageRefreshToken = refreshToken
                    }
                }
            })
    }

    /**
     * Evaluated on every read from isTest, switching between the test and regular login page;
     * onCreate appends the client id as a query parameter.
     */
    private val weverseLoginUrl: String
        get() = if (isTest) "https://account-stage.weversedev.io/login/webview"
        else "https://account.weverse.io/login/webview"

    /**
     * Uses the same isTest switch for the endpoint that returns the user key for a bearer token.
     */
    private val weverseOpenApiUrl: String
        get() = if (isTest) "https://accountapis.weversedev.io/openapi/v1/user/me"
        else "https://accountapi.weverse.io/openapi/v1/user/me"


    override fun getFriends(listener: ProviderFriendsListener) {
        val message = "[Provider Weverse] getFriends() - not supported."
        CLogger.w(message)
        // Posted to the main handler so the listener runs asynchronously on the main thread, as
        // the other results do.
        getMainThreadHandler().post {
            listener.onProviderFriendsListener(
                ResultAPI(
                    NOT_SUPPORTED, Code.AuthV4WeverseNotSupported, message
                ), null
            )
        }
    }

    override fun getProfile(listener: ProviderGetProfileListener?) {
        val message = "[Provider Weverse] getProfile() - not supported."
        CLogger.w(message)
        getMainThreadHandler().post {
            // With a null listener nothing is reported.
            listener?.onProviderGetProfileListener(
                ResultAPI(
                    NOT_SUPPORTED, Code.AuthV4WeverseNotSupported, message
                )
            )
        }
    }

    /**
     * Only local state is cleared; no request is sent, and the result is always success.
     */
    override fun logout(listener: ProviderLogoutListener) {
        CLogger.i("[Provider Weverse] Weverse Logout")
        userToken = null
        myProviderInfo.providerUserId = ""
        isLogIn = false
        ResultAPI().toMainThread(listener)
    }

    /**
     * bRemoveProviderAlso has no effect here; both overloads behave the same.
     */
    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        logout(logoutListener)
    }
}
