/*
 * Forwards a completed VideoClose request unchanged to the wrapped callback, with no success
 * check.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.VideoClose

internal class VideoCloseCallback(private val callback: (VideoClose) -> Unit) : Function1<VideoClose, Unit> {
    override fun invoke(reqVideoClose: VideoClose) {
        callback(reqVideoClose)
    }
}
