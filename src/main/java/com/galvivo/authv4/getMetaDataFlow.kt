/*
 * Logs this setup step, then returns the provision layer's metadata init interaction triple
 * unchanged: the result, the interaction data and any maintenance info.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.provision.MetadataInitInteraction
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

internal suspend fun getMetaDataFlow(): Triple<ResultAPI, MetadataInitInteraction?, ArrayList<AuthV4.AuthV4MaintenanceInfo>?> {
    LoggerImpl.i(AuthV4.TAG, "[Setup. /provision/metadata-init-interaction 통신]")
    return AuthV4Network.Provision.getMetadataInitInteraction()
}
