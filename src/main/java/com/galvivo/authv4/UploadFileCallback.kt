/*
 * Converts a completed UploadFile response into a ResultAPI, then passes it along with the
 * UploadFile object to the wrapped callback.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.profileapi.UploadFile
import com.galvivo.ResultAPI

internal class UploadFileCallback(
    private val callback: (ResultAPI, UploadFile) -> Unit
) : (UploadFile) -> Unit {

    override fun invoke(authV4Protocol: UploadFile) {
        val resultAPI = AuthV4Network.toResultAPI(authV4Protocol.response)
        callback.invoke(resultAPI, authV4Protocol)
    }
}
