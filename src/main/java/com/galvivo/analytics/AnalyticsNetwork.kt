package com.galvivo.analytics

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.Protocol
import com.prilerex.hiveprotocol.analytics.AnalyticsLog
import org.json.JSONArray
import org.json.JSONObject

internal object AnalyticsNetwork {

    /** Reports the play time of this run to the log server at once; [callback] gets the reply. */
    fun concurrent(totalPlayTime: Long, playOutTime: Long, prevLatency: Long, callback: (Response) -> Unit) {
        val log = JSONObject()
            .put("category", "hive_concurrent_user_log")
            .put("total_play_time", totalPlayTime)
            .put("play_out_time", playOutTime)
            .put("prev_latency", prevLatency)
        Protocol<AnalyticsLog>().setParam(HiveKeys.KEY_logBody, JSONArray().put(log)).request {
            callback(it.response)
        }
    }
}
