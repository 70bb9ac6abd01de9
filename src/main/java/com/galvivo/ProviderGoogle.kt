package com.galvivo

import com.galvivo.authv4.provider.AuthV4ProviderGoogle

/**
 * Google Play Games of the Google provider's account: achievements, leaderboards and the player's id.
 */
object ProviderGoogle {

    interface GoogleAchievementsListener {
        fun onAchievementsResult(resultAPI: ResultAPI)
    }

    interface GoogleLeaderboardsListener {
        fun onLeaderboardsResult(resultAPI: ResultAPI)
    }

    interface GooglePlayerIdListener {
        fun onPlayerIdResult(resultAPI: ResultAPI, playerId: String, authCode: String)
    }

    fun isConnected() = AuthV4ProviderGoogle.isConnected()

    fun achievementsReveal(achievementId: String) = AuthV4ProviderGoogle.achievementsReveal(achievementId)

    fun achievementsReveal(achievementId: String, listener: GoogleAchievementsListener) = AuthV4ProviderGoogle.achievementsReveal(achievementId, listener)

    fun achievementsUnlock(achievementId: String) = AuthV4ProviderGoogle.achievementsUnlock(achievementId)

    fun achievementsUnlock(achievementId: String, listener: GoogleAchievementsListener) = AuthV4ProviderGoogle.achievementsUnlock(achievementId, listener)

    fun achievementsIncrement(achievementId: String, value: Int) = AuthV4ProviderGoogle.achievementsIncrement(achievementId, value)

    fun achievementsIncrement(achievementId: String, value: Int, listener: GoogleAchievementsListener) =
        AuthV4ProviderGoogle.achievementsIncrement(achievementId, value, listener)

    fun leaderboardsSubmitScore(leaderboardId: String, score: Long) = AuthV4ProviderGoogle.leaderboardsSubmitScore(leaderboardId, score)

    fun leaderboardsSubmitScore(leaderboardId: String, score: Long, listener: GoogleLeaderboardsListener) =
        AuthV4ProviderGoogle.leaderboardsSubmitScore(leaderboardId, score, listener)

    fun showAchievements(listener: GoogleAchievementsListener) = AuthV4ProviderGoogle.showAchievements(listener)

    fun showLeaderboards(listener: GoogleLeaderboardsListener) = AuthV4ProviderGoogle.showLeaderboards(listener)

    fun getGooglePlayerId(listener: GooglePlayerIdListener) = AuthV4ProviderGoogle.getGooglePlayerId(listener)
}
