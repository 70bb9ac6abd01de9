/*
 * Each call builds a new SaveDataUpload request by reflection, so no request instance is shared
 * between calls.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialotherapi.SaveDataUpload

/**
 *    HiveGraphSaveDataUploadFactory
 *    <p>Hive Graph Save Data Upload Factory</p>
 */

internal class HiveGraphSaveDataUploadFactory() : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return SaveDataUpload::class.java.newInstance()
    }
}
