/*
 * Provider logout callback with an empty body, so any logout result given to it is discarded.
 */
package com.galvivo.authv4

import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter

class SelectConflictSwitchLogoutListener : AuthV4ProviderAdapter.ProviderLogoutListener {
    override fun onProviderLogoutListener(result: ResultAPI) {
        // nothing
    }
}
