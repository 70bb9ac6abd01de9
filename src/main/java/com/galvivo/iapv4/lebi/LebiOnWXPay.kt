package com.galvivo.iapv4.lebi

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import com.galvivo.analytics.logger.LoggerImpl

/**
 * WeChat Pay for the Lebi charge page: the game's WeChat app id and payment key (the charge page offers WeChat Pay
 * only with both and WeChat installed), and the WeChat app's answer, which comes back through [WXPayEntryActivity].
 */
object LebiOnWXPay {
    @get:JvmName("wechatAppIdProp")
    var wechatAppId: String = ""
    @get:JvmName("wechatPaymentKeyProp")
    var wechatPaymentKey: String = ""

    fun getWechatAppId() = wechatAppId

    fun getWechatPaymentKey() = wechatPaymentKey

    fun isWechatAppInstalled(activity: Activity): Boolean = try {
        activity.packageManager.getPackageInfo("com.tencent.mm", 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** The payment's answer (the charge page's server has the payment) ends the charge: the charge page closes. */
    fun onActivityCreated(activity: Activity) = onActivityNewIntent(activity.intent)

    fun onActivityNewIntent(intent: Intent?) {
        LoggerImpl.i("[HiveIAP] LebiOnWXPay answer: ${intent?.extras?.keySet()}")
        LebiStore.onWXPayAnswer()
    }
}
