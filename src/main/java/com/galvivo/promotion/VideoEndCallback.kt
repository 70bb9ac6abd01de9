/*
 * Forwards a completed VideoEnd request unchanged to the wrapped callback, with no success check.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.VideoEnd

internal class VideoEndCallback(private val callback: (VideoEnd) -> Unit) : Function1<VideoEnd, Unit> {
    override fun invoke(reqVideoEnd: VideoEnd) {
        callback(reqVideoEnd)
    }

}
