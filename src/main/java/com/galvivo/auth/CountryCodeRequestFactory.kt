/*
 * Supplies a new country-code-by-IP request each time it is invoked, creating it through
 * reflection.
 */
package com.galvivo.auth

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.timezone.GetCountryCodeByIp

internal class CountryCodeRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return GetCountryCodeByIp::class.java.newInstance()
    }
}
