/*
 * Each call builds a new UploadImage request by reflection, so every upload gets its own request
 * object.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialotherapi.UploadImage

/**
 *    HiveGraphUploadImageFactory
 *    <p>Factory for HiveGraphUploadImage </p>
 */
internal class HiveGraphUploadImageFactory() : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return UploadImage::class.java.newInstance()
    }
}
