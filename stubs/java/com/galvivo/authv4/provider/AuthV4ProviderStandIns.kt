// Stand-ins for the sign-in services that can't be had (Sign in with Apple, Twitter, Weibo, VK, WeChat, QQ):
// each provider's account on this device is "<provider>-user" (a setting, "hive.standin.<provider>", names
// another); it signs in at once and out again, has a name and a picture, and no friends. WeChat's sign-in goes through
// the WeChat app, whose answer comes back to the game's WXEntryActivity.
package com.galvivo.authv4.provider

import android.app.Activity
import android.content.Intent
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI

abstract class AuthV4ProviderStandIn(providerType: AuthV4.ProviderType) : AuthV4ProviderAdapter(providerType) {

    private val accountId: String
        get() = System.getProperty("hive.standin.${myProviderInfo.providerType.value}") ?: "${myProviderInfo.providerType.value}-user"

    override fun isProvisionalKey() = true

    override fun login(listener: ProviderLoginListener) = signedIn(accountId, listener)

    protected fun signedIn(accountId: String, listener: ProviderLoginListener) {
        myProviderInfo.providerUserId = accountId
        userToken = "token-$accountId"
        userName = accountId
        userProfileImage = "https://picture.example/$accountId.png"
        isLogIn = true
        toMainThread(ResultAPI(), listener)
    }

    override fun logout(logoutListener: ProviderLogoutListener) {
        myProviderInfo.providerUserId = ""
        userToken = null
        isLogIn = false
        toMainThread(ResultAPI(), logoutListener)
    }

    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) = logout(logoutListener)

    override fun getFriends(listener: ProviderFriendsListener) {
        mainThreadHandler.post { listener.onProviderFriendsListener(ResultAPI(), ArrayList()) }
    }
}

object AuthV4ProviderApple : AuthV4ProviderStandIn(AuthV4.ProviderType.APPLE)

object AuthV4ProviderSignInApple : AuthV4ProviderStandIn(AuthV4.ProviderType.SIGNIN_APPLE)

object AuthV4ProviderTwitter : AuthV4ProviderStandIn(AuthV4.ProviderType.TWITTER)

object AuthV4ProviderWeibo : AuthV4ProviderStandIn(AuthV4.ProviderType.WEIBO)

object AuthV4ProviderVK : AuthV4ProviderStandIn(AuthV4.ProviderType.VK)

object AuthV4ProviderWeChat : AuthV4ProviderStandIn(AuthV4.ProviderType.WECHAT) {
    private var loginListener: ProviderLoginListener? = null

    /** The WeChat app opens for the player to sign in. */
    override fun login(listener: ProviderLoginListener) {
        loginListener = listener
        HiveActivity.recentActivity.startActivity(Intent("com.tencent.mm.action.LOGIN").setPackage("com.tencent.mm"))
    }

    fun onActivityCreated(activity: Activity) = onActivityNewIntent(activity.intent)

    /** WeChat's answer: the account that signed in (the extra "wechat_user_id"), without one a cancel. */
    fun onActivityNewIntent(intent: Intent?) {
        val listener = loginListener ?: return
        loginListener = null
        val account = intent?.getStringExtra("wechat_user_id")
        if (account == null) toMainThread(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4WechatLoginCancel, "WeChat login canceled."), listener)
        else signedIn(account, listener)
    }
}

object AuthV4ProviderQQ : AuthV4ProviderStandIn(AuthV4.ProviderType.QQ) {
    /** QQ's sign-in from the screen [activity] that social's QQ connect opens for it. */
    fun login(activity: android.app.Activity, listener: ProviderLoginListener) = login(listener)
}
