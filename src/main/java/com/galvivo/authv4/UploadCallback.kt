/*
 * Maps a finished Upload response to a ResultAPI and forwards it, together with the original
 * Upload object, to the wrapped callback.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.profileapi.Upload
import com.galvivo.ResultAPI

internal class UploadCallback(
    private val callback: (ResultAPI, Upload) -> Unit
) : (Upload) -> Unit {

    override fun invoke(authV4Protocol: Upload) {
        val resultAPI = AuthV4Network.toResultAPI(authV4Protocol.response)
        callback.invoke(resultAPI, authV4Protocol)
    }
}
