/*
 * Handles a configuration XML that failed to parse. It logs the error, clears AuthV4Impl's
 * setup-in-progress flag, and sends the listener an invalid-parameter result with false and two
 * nulls.
 */
package com.galvivo.authv4

import android.util.Log
import com.galvivo.AuthV4
import com.galvivo.ResultAPI

internal fun parseXmlError(
    listener: AuthV4.AuthV4SetupListener?
) {
    Log.e("Hive", "parse error - check configuration xml file")
    AuthV4Impl.isInProgressSetup = false
    val msg = "parse error - check configuration xml file"
    val result = ResultAPI(
        ResultAPI.INVALID_PARAM,
        ResultAPI.Code.AuthV4InvalidConfigurationXml,
        msg
    )
    listener?.onAuthV4Setup(result, false, null, null)
}
