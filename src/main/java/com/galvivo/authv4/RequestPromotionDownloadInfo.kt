/*
 * Requests promotion download info through AuthV4Impl. Unlike the other setup steps here, it is
 * not a suspend function.
 */
package com.galvivo.authv4

internal fun requestPromotionDownloadInfoSetup(
) {
    AuthV4Impl.requestPromotionDownloadInfo()
}
