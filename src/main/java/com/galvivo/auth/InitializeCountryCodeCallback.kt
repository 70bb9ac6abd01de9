/*
 * Receives the country-code lookup during initialization, logs the returned country, and moves on
 * to the permission check with the same listener, whatever the response says.
 */
package com.galvivo.auth

import com.prilerex.hiveprotocol.timezone.GetCountryCodeByIp
import com.galvivo.AuthV4
import com.galvivo.analytics.logger.LoggerImpl

internal class InitializeCountryCodeCallback(
    private val initListener: AuthImpl.AuthInitListener?
) : (GetCountryCodeByIp) -> Unit {
    override fun invoke(msg: GetCountryCodeByIp) {
        LoggerImpl.v(AuthV4.TAG, "[initialize] GetCountryCodeByIp: ${msg.response.hiveCountry}")
        AuthImpl.checkPermission(initListener)
    }
}
