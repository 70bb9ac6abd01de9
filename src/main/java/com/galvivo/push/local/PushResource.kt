package com.galvivo.push.local

import com.galvivo.base.DataModel
import org.json.JSONObject

/**
 * A scheduled local push as it is kept until it shows: its content, and when it was set
 * ([elapsedRealtime], [currentTimeMillis]) and is due ([triggerAtTime] ms after that).
 */
class PushResource(
    @JvmField val pushID: String,
    @JvmField val title: String,
    @JvmField val msg: String,
    @JvmField val bigmsg: String,
    @JvmField val ticker: String,
    @JvmField val noticeID: String,
    @JvmField val type: String,
    @JvmField val icon: String,
    @JvmField val sound: String,
    @JvmField val active: String,
    @JvmField val packageName: String,
    @JvmField val elapsedRealtime: Long,
    @JvmField val currentTimeMillis: Long,
    @JvmField val triggerAtTime: Long,
    @JvmField val broadcastAction: String,
    @JvmField val buckettype: Int,
    @JvmField val bucketsize: Int,
    @JvmField val bigpicture: String,
    @JvmField val icon_color: String,
) : DataModel() {

    companion object {
        fun fromJSON(json: JSONObject) = PushResource(
            json.optString("pushID"), json.optString("title"), json.optString("msg"), json.optString("bigmsg"),
            json.optString("ticker"), json.optString("noticeID"), json.optString("type"), json.optString("icon"),
            json.optString("sound"), json.optString("active"), json.optString("packageName"),
            json.optLong("elapsedRealtime"), json.optLong("currentTimeMillis"), json.optLong("triggerAtTime"),
            json.optString("broadcastAction"), json.optInt("buckettype"), json.optInt("bucketsize", 1),
            json.optString("bigpicture"), json.optString("icon_color")
        )
    }
}
