/*
 * Rejects setup because Auth is already initialized: it logs an error and passes NOT_SUPPORTED
 * with AuthV4OnRunningV1, no auto sign-in and null data to the listener.
 */
package com.galvivo.authv4

import android.util.Log
import com.galvivo.AuthV4
import com.galvivo.ResultAPI

internal suspend fun alreadyInitializedSetup(
        setupListener: AuthV4.AuthV4SetupListener?
) {
    var message = "Auth is already initialized. Please use Auth class."
    Log.e("Hive", message)
    setupListener?.onAuthV4Setup(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.AuthV4OnRunningV1, message), false, null, null)
}
