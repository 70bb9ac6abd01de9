/*
 * A short-lived activity: when it is created or receives a new intent, it logs, passes itself or
 * the intent to LebiOnWXPay and finishes at once, so it never stays on screen.
 */
package com.galvivo.iapv4.lebi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.galvivo.HiveActivity
import com.galvivo.analytics.logger.LoggerImpl

class WXPayEntryActivity : Activity() {
    override fun attachBaseContext(newBase: Context?) {
        LoggerImpl.i("MainActivity","WXPayEntryActivity::attachBaseContext")
        // The base context is wrapped by HiveActivity.attachBaseContext before it is handed to the
        // superclass.
        newBase?.let { super.attachBaseContext(HiveActivity.attachBaseContext(it)) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LoggerImpl.i("MainActivity","WXPayEntryActivity::onCreate")

        LebiOnWXPay.onActivityCreated(this)

        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        LoggerImpl.i("MainActivity","WXPayEntryActivity::onNewIntent")
        LebiOnWXPay.onActivityNewIntent(intent)
        finish()
    }

    companion object {
        private var mOrderId: String? = null

        /**
         * The order id lives in the companion object, so every instance of this activity shares it
         * and it outlasts finish().
         */
        fun setOrderId(orderId: String) {
            mOrderId = orderId
        }
    }
}
