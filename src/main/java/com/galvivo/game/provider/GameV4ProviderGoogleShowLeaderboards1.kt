/*
 * Relays the Google result of showing leaderboards, unchanged, to the leaderboards listener it was
 * built with.
 */
package com.galvivo.game.provider

import com.galvivo.ProviderGoogle
import com.galvivo.ResultAPI

internal class GameV4ProviderGoogleShowLeaderboards1 (private val listener: GameV4ProviderAdapter.LeaderboardsListener) :
    ProviderGoogle.GoogleLeaderboardsListener {
    override fun onLeaderboardsResult(resultAPI: ResultAPI) {
        listener.onLeaderboardsResult(resultAPI)
    }
}
