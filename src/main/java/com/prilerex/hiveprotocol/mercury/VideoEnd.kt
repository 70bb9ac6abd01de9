/*
 * Builds the video-end report for Mercury. jsonBody gets the twelve common keys plus imei and pid,
 * the same set as VideoClose but without its close-type, message and runtime keys. toCoreRequest
 * assigns UrlManager.Mercury.videoEnd before delegating, and toResponse fills response after the
 * base class handles the reply.
 */
package com.prilerex.hiveprotocol.mercury

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

/**
 * 视频播放结束上报
 */
class VideoEnd : Mercury() {

    /**
     * This holds no value until toResponse runs, and only this class can set it.
     */
    lateinit var response: VideoEndResponse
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

            // imei and pid are the only keys this request adds to the common twelve.
            put(HiveKeys.KEY_mq_imei)
            put(HiveKeys.KEY_mq_pid)
        }
    }

    override fun toCoreRequest(): Request {
        // The endpoint is assigned before calling super so the returned Request targets videoEnd.
        coreRequest.url = UrlManager.Mercury.videoEnd
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // This is reached only if super.toResponse completes without throwing.
        response = VideoEndResponse(coreResponse)
    }


    class VideoEndResponse(coreResponse: Response) : Mercury.MercuryResponse(coreResponse)
}
