/*
 * Wraps a PermissionViewDataListener so the caller sees normalized codes. Skip and in-progress
 * codes from either the Auth or the AuthV4 set become SUCCESS results carrying the Auth code.
 * Every other result passes through unchanged, and each callback is logged under the API name
 * before forwarding.
 */
package com.galvivo.auth

import com.galvivo.AuthV4
import com.galvivo.Permission
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

class RequestPermissionViewDataListener(
    private val fApiName: String,
    private val listener: Permission.PermissionViewDataListener
) : Permission.PermissionViewDataListener {

    override fun onPermissionViewData(result: ResultAPI, data: Permission.PermissionViewData?) {
        val processResult = when (result.code) {
            ResultAPI.Code.AuthSkipPermissionView, ResultAPI.Code.AuthV4SkipPermissionView -> {
                ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.AuthSkipPermissionView)
            }

            ResultAPI.Code.AuthInProgressRequestPermissionViewData, ResultAPI.Code.AuthV4InProgress -> {
                ResultAPI(
                    ResultAPI.SUCCESS,
                    ResultAPI.Code.AuthInProgressRequestPermissionViewData
                )
            }

            else -> {
                result
            }
        }

        // When data is null, nothing is appended to the logged text, rather than the word "null".
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, "$processResult${data?.toString() ?: ""}")

        listener.onPermissionViewData(processResult, data)
    }

}
