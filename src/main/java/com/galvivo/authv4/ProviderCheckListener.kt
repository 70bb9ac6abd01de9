/*
 * Turns a provider login outcome into a check-provider result for
 * AuthV4Impl.onCheckProviderFinish, together with the provider's own info.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter

internal class ProviderCheckListener(private val provider: AuthV4ProviderAdapter, val fApiName: String, val listener: AuthV4.AuthV4CheckProviderListener): AuthV4ProviderAdapter.ProviderLoginListener {

    override fun onProviderLoginListener(result: ResultAPI) {
        // Any failure becomes AuthV4ResponseFailCheckProvider and keeps only the message, while
        // success passes through unchanged.
        val temp = if(result.isFailure) ResultAPI(ResultAPI.Code.AuthV4ResponseFailCheckProvider, result.message) else result
        AuthV4Impl.onCheckProviderFinish(temp, provider.myProviderInfo, fApiName, listener)
    }
}
