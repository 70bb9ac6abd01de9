/*
 * Returns the result of AuthV4Impl.checkPermission unchanged.
 */
package com.galvivo.authv4

internal suspend fun checkPermissionFlow(
): Boolean {
    return AuthV4Impl.checkPermission()
}
