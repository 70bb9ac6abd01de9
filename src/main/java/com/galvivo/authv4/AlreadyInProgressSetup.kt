/*
 * Reports to the listener, if there is one, that setup is already in progress: an IN_PROGRESS
 * result with AuthV4InProgress, no auto sign-in, and a null did and provider list.
 */
package com.galvivo.authv4

import android.util.Log
import com.galvivo.AuthV4
import com.galvivo.ResultAPI

internal suspend fun alreadyInProgressSetup(
        setupListener: AuthV4.AuthV4SetupListener?
) {
    var message = "AuthV4 Setup is already in progress!"
    Log.e("Hive", message)
    setupListener?.onAuthV4Setup(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgress, message), false, null, null)
}
