/*
 * Adapts permission-view results before handing them to the caller's listener. Skip and
 * in-progress codes from either the Auth or AuthV4 family are rewritten as SUCCESS with the
 * matching AuthV4 code. Every other result passes through as it is, and the view data is passed
 * along as given.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.Permission
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

internal class RequestPermissionViewDataListener(
        private val fApiName: String,
        private val listener: Permission.PermissionViewDataListener
) : Permission.PermissionViewDataListener {

    override fun onPermissionViewData(result: ResultAPI, permissionViewData: Permission.PermissionViewData?) {

        var resultAPI = result

        // For example, AuthSkipPermissionView becomes SUCCESS with AuthV4SkipPermissionView. The
        // new result is built from the state and code only.
        when (result.code) {
            ResultAPI.Code.AuthSkipPermissionView,
            ResultAPI.Code.AuthV4SkipPermissionView -> {

                resultAPI = ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.AuthV4SkipPermissionView)
            }

            ResultAPI.Code.AuthInProgressRequestPermissionViewData,
            ResultAPI.Code.AuthV4InProgress -> {

                resultAPI = ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.AuthV4InProgress)
            }

            else -> {}
        }

        // Null view data adds nothing to the logged text.
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, "$resultAPI${permissionViewData?.toString() ?: ""}")
        listener.onPermissionViewData(resultAPI, permissionViewData)
    }
}
