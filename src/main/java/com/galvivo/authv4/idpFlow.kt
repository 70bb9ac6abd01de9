/*
 * Returns the network layer's idp triple unchanged: the result, the idp data and the provider
 * types.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.authv4.Idp
import com.galvivo.AuthV4
import com.galvivo.ResultAPI

internal suspend fun idpFlow(): Triple<ResultAPI, Idp?, ArrayList<AuthV4.ProviderType>?> {
    return AuthV4Network.idp()
}
