/*
 * Builds the video-close report for Mercury. The init block registers the largest key set in this
 * package: the twelve common keys plus imei, pid, close type, message and runtime. toCoreRequest
 * sets UrlManager.Mercury.videoClose on coreRequest and then delegates. toResponse stores the
 * reply, so callers read response only after it has run.
 */
package com.prilerex.hiveprotocol.mercury

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

/**
 * 视频关闭上报
 */
class VideoClose : Mercury() {

    /**
     * Assigned only in toResponse. Any earlier read throws UninitializedPropertyAccessException.
     */
    lateinit var response: VideoCloseResponse
        private set

    init {

        jsonBody.apply {
            put(HiveKeys.KEY_mq_appid)
            put(HiveKeys.KEY_mq_did)
            put(HiveKeys.KEY_mq_mac)
            put(HiveKeys.KEY_mq_vid)
            put(HiveKeys.KEY_mq_uid)
            put(HiveKeys.KEY_mq_lan)
            put(HiveKeys.KEY_mq_con)
            put(HiveKeys.KEY_mq_devicetype)
            put(HiveKeys.KEY_mq_appver)
            put(HiveKeys.KEY_mq_appvercode)
            put(HiveKeys.KEY_mq_osver)
            put(HiveKeys.KEY_mq_libver)

            // These five keys extend the common set. imei and pid are shared with VideoEnd, while
            // the close type, message and runtime keys appear only in this request.
            put(HiveKeys.KEY_mq_imei)
            put(HiveKeys.KEY_mq_pid)
            put(HiveKeys.KEY_mq_type_video_close)
            put(HiveKeys.KEY_mq_message)
            put(HiveKeys.KEY_mq_runtime)
        }
    }

    override fun toCoreRequest(): Request {
        // The url is written to coreRequest before super.toCoreRequest() is called.
        coreRequest.url = UrlManager.Mercury.videoClose
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // This runs after base handling, so a failure in super.toResponse leaves response
        // uninitialized.
        response = VideoCloseResponse(coreResponse)
    }


    class VideoCloseResponse(coreResponse: Response) : Mercury.MercuryResponse(coreResponse)
}
