/*
 * Each call builds a new UserMeNotification request by reflection through its no-argument
 * constructor, so every call gets its own request.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.UserMeNotification

/**
 *    HiveGraphUserMeNotificationFactory
 *    <p>Factory for HiveGraphUserMeNotification </p>
 */
internal class HiveGraphUserMeNotificationFactory() : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return UserMeNotification::class.java.newInstance()
    }
}
