/*
 * Function object that returns the provider JSON from ConfigurationImpl.getProvidersFromHiveConfig
 * each time it is invoked.
 */
package com.galvivo.configuration

import org.json.JSONObject

internal object ConfigurationImplHiveConfigProviders2 : (() -> JSONObject) {
    override fun invoke(): JSONObject {
        return ConfigurationImpl.getProvidersFromHiveConfig()
    }
}
