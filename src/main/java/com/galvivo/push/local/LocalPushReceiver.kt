package com.galvivo.push.local

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.galvivo.push.PushConfig

/**
 * The alarm of a local push went off: the push is shown (unless pushes are off, or off while the game runs), and
 * its broadcast action, if it has one, is sent.
 */
class LocalPushReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val id = PushResourceHandler.getIntentExtra(intent) ?: return
        val push = PushResourceHandler.map[id] ?: return
        PushResourceHandler.remove(context, id)

        val data = Intent()
            .putExtra("noticeID", push.noticeID.toIntOrNull() ?: 0)
            .putExtra("title", push.title)
            .putExtra("msg", push.msg)
            .putExtra("bigmsg", push.bigmsg)
            .putExtra("ticker", push.ticker)
            .putExtra("type", push.type)
            .putExtra("icon", push.icon)
            .putExtra("sound", push.sound)
            .putExtra("active", push.active)
            .putExtra("bigpicture", push.bigpicture)
            .putExtra("icon_color", push.icon_color)
            .putExtra("broadcastAction", push.broadcastAction)
        val pushIntent = PushConfig.setReceiveData(context, data) ?: return
        if (!pushIntent.getBooleanExtra("isGCMOperation", true)) return

        PushConfig.setPushType(context, pushIntent)
        if (push.broadcastAction.isNotEmpty()) {
            context.sendBroadcast(Intent(push.broadcastAction).putExtras(pushIntent))
        }
    }
}
