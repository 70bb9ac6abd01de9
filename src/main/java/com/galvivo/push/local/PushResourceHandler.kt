package com.galvivo.push.local

import android.content.Context
import android.content.Intent
import com.galvivo.Configuration
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * The scheduled local pushes by id, kept in the app's preferences so that they outlive the process.
 */
object PushResourceHandler {
    private const val PREFERENCES = "hive_local_push"
    private const val EXTRA_ID = "hive_local_push_id"

    val map: MutableMap<String, PushResource> = ConcurrentHashMap<String, PushResource>().apply {
        Configuration.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).all.forEach { (id, json) ->
            runCatching { put(id, PushResource.fromJSON(JSONObject(json as String))) }
        }
    }

    fun add(context: Context, id: String, pushResource: PushResource) {
        map[id] = pushResource
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString(id, pushResource.toJSON().toString()).commit()
    }

    fun remove(context: Context, id: String) {
        map.remove(id)
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().remove(id).commit()
    }

    /** [intent] naming the local push [id], as the alarm hands it to LocalPushReceiver. */
    fun putIntentExtra(intent: Intent, id: String): Intent = intent.putExtra(EXTRA_ID, id)

    fun getIntentExtra(intent: Intent): String? = intent.getStringExtra(EXTRA_ID)
}
