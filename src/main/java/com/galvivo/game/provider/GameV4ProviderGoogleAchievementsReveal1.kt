/*
 * Relays the Google result of an achievement reveal, unchanged, to the achievements listener it
 * was built with.
 */
package com.galvivo.game.provider

import com.galvivo.ProviderGoogle
import com.galvivo.ResultAPI

internal class GameV4ProviderGoogleAchievementsReveal1 (private val listener: GameV4ProviderAdapter.AchievementsListener) :
    ProviderGoogle.GoogleAchievementsListener {
    override fun onAchievementsResult(resultAPI: ResultAPI) {
        listener.onAchievementsResult(resultAPI)
    }
}
