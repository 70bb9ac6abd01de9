package com.galvivo.social

import android.app.Activity
import android.app.Dialog
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property
import com.galvivo.social.provider.SocialV4ProviderAdapter
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONObject

/**
 * A social web page in a full-screen dialog. With [withSession], the page gets the social server's
 * cookies (HiveGraph.defaultData). The page talks to the app through "hive://" links whose "data"
 * parameter is JSON: "hive://social" and "hive://api" ask for a social provider's or the social server's
 * call (SocialHiveImpl.requestSocial / requestAsync), answered to the page's onHiveResponse(json);
 * "hive://close" ends the dialog with the page's data (error_code 0 for success). Closing the dialog
 * otherwise cancels it. The listener hears the end once.
 */
class SocialDialog(activity: Activity, private val url: String?, private val withSession: Boolean,
                   private val listener: SocialHive.ShowHiveDialogDataListener) : Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {

    companion object {
        const val HUB_E_SUCCESS = SocialV4ProviderAdapter.HUB_E_SUCCESS
        const val SCHEME = "hive"
        private const val TAG = "[SocialDialog]"

        /** The member's login page: the member who logged in (the page's "uid" and "session_token") is kept for the login center. */
        fun loginHive(activity: Activity, listener: SocialHive.ShowHiveDialogDataListener) =
                SocialDialog(activity, UrlManager.SocialWeb.page("login"), true, object : SocialHive.ShowHiveDialogDataListener {
                    override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
                        if (result.isSuccess && jsonData != null) {
                            Property.INSTANCE.setValue(SocialKeys.UID, jsonData.optString("uid"))
                            Property.INSTANCE.setValue(SocialKeys.UID_SESSION_TOKEN, jsonData.optString("session_token"))
                            Property.INSTANCE.writeProperties()
                        }
                        listener.onShowHiveDialogWithData(result, jsonData)
                    }
                })

        fun logoutHive(activity: Activity, listener: SocialHive.ShowHiveDialogDataListener) =
                SocialDialog(activity, UrlManager.SocialWeb.page("logout"), true, listener)
    }

    val webView = WebView(activity)
    private var isFinished = false

    init {
        @Suppress("SetJavaScriptEnabled")
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("the form that every API level calls")
            override fun shouldOverrideUrlLoading(view: WebView, url: String) = onLink(url)
        }
        setContentView(webView)
        setOnCancelListener { finish(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.SocialHIVEResponseFail, "closed"), null) }
        if (withSession && url != null) {
            HiveGraph.defaultData.forEach { (key, value) -> CookieManager.getInstance().setCookie(url, "$key=$value") }
        }
        url?.let { webView.loadUrl(it) }
    }

    /** Handles a "hive://" link of the page; other links load as usual. */
    fun onLink(link: String): Boolean {
        val uri = Uri.parse(link)
        if (uri.scheme != SCHEME) return false
        if ((uri.host == "social" || uri.host == "api") && !isOwnPage()) return true
        LoggerImpl.d(TAG, "link: $link")
        val data = try {
            JSONObject(uri.getQueryParameter("data") ?: "{}")
        } catch (e: Exception) {
            JSONObject().put("error_code", SocialV4ProviderAdapter.HUB_E_INVALID).put("error_msg", "data: ${e.message}")
        }
        when (uri.host) {
            "social" -> SocialHiveImpl.requestSocial(data.optString("service"), data.optString("type"), data, object : SocialHive.SocialRequestListener {
                override fun onComplete(result: ResultAPI, jsonObject: JSONObject) {
                    answer(jsonObject)
                }
            })
            "api" -> SocialHiveImpl.requestAsync(data.optString("type"), data, object : SocialHive.AsyncRequestListener {
                override fun onComplete(result: ResultAPI, responseJsonData: JSONObject?) {
                    answer(responseJsonData ?: JSONObject())
                }
            })
            else -> finish(if (data.optInt("error_code", HUB_E_SUCCESS) == HUB_E_SUCCESS) ResultAPI()
                    else ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.SocialHIVEResponseFail, data.optString("error_msg")), data)
        }
        return true
    }

    private fun answer(json: JSONObject) {
        Handler(Looper.getMainLooper()).post { if (isOwnPage()) webView.loadUrl("javascript:onHiveResponse(" + JSONObject.quote(json.toString()) + ")") }
    }

    private fun isOwnPage(): Boolean {
        val page = Uri.parse(webView.url ?: return false)
        val home = Uri.parse(url ?: return false)
        return page.scheme == home.scheme && page.host == home.host
    }

    private fun finish(result: ResultAPI, data: JSONObject?) {
        if (isFinished) return
        isFinished = true
        if (isShowing) dismiss()
        listener.onShowHiveDialogWithData(result, data)
    }
}
