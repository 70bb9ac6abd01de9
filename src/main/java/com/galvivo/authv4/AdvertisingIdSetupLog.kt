/*
 * Runs the logging and permission side steps of setup. It writes the advertising ID to the verbose
 * log, or a fallback note when it is null, then runs remote-logging validation against the most
 * recent activity. It turns on the storage-permission request when the SDWRITE entry is true, and
 * finally logs the setup call with its listener.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.HiveActivity
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.analytics.logger.RemoteLoggerV2
import com.galvivo.base.Android
import com.galvivo.permission.CheckPermission

internal fun logAdvertisingIdSetup(
        listener: AuthV4.AuthV4SetupListener?
) {
    var advertisingId = Android.getAdvertisingId()
    val message = StringBuilder()
            .apply {
                append("\n=== Advertising ID in setup ===\n")
                if (advertisingId != null) {
                    append(advertisingId);
                } else {
                    append("It could not obtained Advertising Id from com.galvivo.base.Android.getAdvertisingId()");
                }
                append("\n=== Advertising ID ===\n")
            }
            .append("\n").toString()
    LoggerImpl.v(message)

    RemoteLoggerV2.remoteLoggingValidation(HiveActivity.recentActivity)

    var permissionList = Configuration.permissions
    // The safe cast yields null when the entry is missing or not a Boolean, so only an explicit
    // true enables the storage request.
    val sdWrite = permissionList[Configuration.HIVEPermissionType.SDWRITE] as? Boolean
    if (sdWrite != null && sdWrite) {
        CheckPermission.setEnableRequestStoragePermission()
    }

    // A null listener is printed as the text null.
    LoggerImpl.i(AuthV4.TAG, String.format("[API_CALL] ===  %s ===\n" +
            "listener = %s", "AuthV4.setup()", listener?.toString() ?: "null"))
}
