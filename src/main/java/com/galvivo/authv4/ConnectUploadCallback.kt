/*
 * Finishes a successful connect once the profile upload returns: the upload's own result is
 * ignored, the flag is cleared and the stored connect result is reported.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI

class ConnectUploadCallback(
        private val resultApi: ResultAPI,
        private val conflictPlayerInfo: AuthV4.PlayerInfo?,
        private val fApiName: String,
        private val listener: AuthV4.AuthV4ConnectListener) : (ResultAPI) -> Unit {
    override fun invoke(uploadResult: ResultAPI) {
        AuthV4Impl.isInProgressSign = false
        AuthV4Impl.onConnectFinish(resultApi, conflictPlayerInfo, fApiName, listener)
    }
}
