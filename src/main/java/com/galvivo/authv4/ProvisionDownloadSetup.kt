/*
 * Starts the provision download through AuthV4Impl during setup.
 */
package com.galvivo.authv4

internal suspend fun provisionDownloadSetup(
) {
    AuthV4Impl.requestProvisionDownload()
}
