/*
 * Receives callbacks for AuthV4ProviderWeChat as a throwaway activity: each creation or new intent
 * is handed to that provider and the activity finishes straight away, so it never shows anything.
 * The base context is wrapped through HiveActivity.attachBaseContext first.
 */
package com.galvivo.authv4.provider

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.galvivo.HiveActivity
import com.galvivo.analytics.logger.LoggerImpl as CLogger

public class WXEntryActivity : Activity() {
    public override fun attachBaseContext(newBase: Context?) {
        CLogger.i("MainActivity", "WXEntryActivity::attachBaseContext")
        // With a null context, super is not called at all.
        newBase?.also { super.attachBaseContext(HiveActivity.attachBaseContext(it)) }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CLogger.i("MainActivity", "WXEntryActivity::onCreate")
        AuthV4ProviderWeChat.onActivityCreated(this)
        finish()
    }

    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        CLogger.i("MainActivity", "WXEntryActivity::onNewIntent")
        AuthV4ProviderWeChat.onActivityNewIntent(intent)
        finish()
    }
}
