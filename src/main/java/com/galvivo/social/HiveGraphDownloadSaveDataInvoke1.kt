/*
 * Implements () -> ProtocolRequest, so callers can pass an instance wherever a factory is
 * expected; each call reflectively constructs a SaveDataDelete...
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialotherapi.SaveDataDownload

/* Creates a new request instance. */
class HiveGraphDownloadSaveDataInvoke1 : () -> ProtocolRequest {
    override operator fun invoke(): ProtocolRequest {
        return SaveDataDownload::class.java.newInstance()
    }
}
