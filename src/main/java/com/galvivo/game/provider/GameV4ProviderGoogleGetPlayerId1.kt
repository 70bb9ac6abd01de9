/*
 * Relays a Google player-id result, including the player id and auth code, unchanged to the
 * player-id listener it was built with.
 */
package com.galvivo.game.provider

import com.galvivo.ProviderGoogle
import com.galvivo.ResultAPI

internal class GameV4ProviderGoogleGetPlayerId1 (private val listener: GameV4ProviderAdapter.PlayerIdListener) :
    ProviderGoogle.GooglePlayerIdListener {
    override fun onPlayerIdResult(resultAPI: ResultAPI, googlePlayerId: String, authCode: String) {
        listener.onPlayerIdResult(resultAPI, googlePlayerId, authCode)
    }
}
