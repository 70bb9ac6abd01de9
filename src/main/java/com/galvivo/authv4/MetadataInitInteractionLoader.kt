/*
 * Runs the metadata init interaction call through AuthV4Network.Provision and hands the returned
 * ResultAPI and MetadataInitInteraction object to the wrapped callback.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.provision.MetadataInitInteraction
import com.galvivo.ResultAPI

internal class MetadataInitInteractionLoader(
    private val callback: (ResultAPI, MetadataInitInteraction) -> Unit
) {

    /**
     * This must be called from a coroutine. The callback runs only after the suspending request
     * has returned its result pair.
     */
    suspend fun load() {
        val getMetadataInitInteractionResult = AuthV4Network.Provision.getMetadataInitInteraction()
        val resultAPI: ResultAPI = getMetadataInitInteractionResult.first
        val metadataInitInteraction = getMetadataInitInteractionResult.second
        callback.invoke(resultAPI, metadataInitInteraction)
    }
}
