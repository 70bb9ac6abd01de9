/*
 * Bridges the permission check callback to a suspended coroutine. When the check listener fires,
 * the permission state may be marked checked, the permission-popup funnel is logged, and the
 * waiting continuation resumes with true.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.permission.CheckPermission
import com.galvivo.permission.PermissionImpl
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class PermissionResumeListener(private val cont: CancellableContinuation<Boolean>) : CheckPermission.OnAuthCheckPermissionListener{
    override fun onAuthCheckPermissionListener() {
        LoggerImpl.d(AuthV4.TAG, "[AuthV4] onAuthCheckPermissionListener")
        // Marks the check done only if permission view data was requested or the permission view
        // is on in configuration.
        if (PermissionImpl.hasCalledRequestPermissionViewData() || ConfigurationImpl.getHivePermissionViewOn()) {
            CheckPermission.checked()
        }
        AnalyticsImpl.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.PERMISSION_POPUP) //허용 권한요청 출력 로그전송
        cont.resume(true)
    }
}
