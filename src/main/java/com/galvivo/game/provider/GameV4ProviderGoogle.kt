/*
 * Google implementation of the game provider adapter: a singleton that forwards every call to
 * AuthV4ProviderGoogle. Calls that take a listener wrap it in a small per-call class, which turns
 * the Google listener interface back into the adapter's own listener type. Calls without a
 * listener pass their arguments straight through, and isConnected returns AuthV4ProviderGoogle's
 * answer directly.
 */
package com.galvivo.game.provider

import com.galvivo.GameV4
import com.galvivo.authv4.provider.AuthV4ProviderGoogle

/**
 * Google adapter
 **/
internal object GameV4ProviderGoogle : GameV4ProviderAdapter(GameV4.ProviderType.GOOGLE) {

    /**
     * The wrapper relays the player id and auth code unchanged, so the caller gets exactly what
     * AuthV4ProviderGoogle reports.
     */
    override fun getPlayerId(listener: PlayerIdListener) {
        AuthV4ProviderGoogle.getGooglePlayerId(GameV4ProviderGoogleGetPlayerId1(listener))
    }

    override fun isConnected(): Boolean {
        return AuthV4ProviderGoogle.isConnected()
    }

    override fun showAchievements(listener: AchievementsListener) {
        AuthV4ProviderGoogle.showAchievements(GameV4ProviderGoogleShowAchievements1(listener))
    }

    override fun showLeaderboards(listener: LeaderboardsListener) {
        AuthV4ProviderGoogle.showLeaderboards(GameV4ProviderGoogleShowLeaderboards1(listener))
    }

    /**
     * Both the listener and the listener-free overloads of reveal, unlock, increment and submit
     * reach AuthV4ProviderGoogle methods of the same name, but only the listener variants send a
     * result back.
     */
    override fun achievementsReveal(achievementId: String, listener: AchievementsListener) {
        AuthV4ProviderGoogle.achievementsReveal(achievementId,
            GameV4ProviderGoogleAchievementsReveal1(listener))
    }

    override fun achievementsUnlock(achievementId: String, listener: AchievementsListener) {
        AuthV4ProviderGoogle.achievementsUnlock(achievementId,
            GameV4ProviderGoogleAchievementsUnlock1(listener))
    }

    override fun achievementsIncrement(incrementalAchievementId: String, value: Int, listener: AchievementsListener) {
        AuthV4ProviderGoogle.achievementsIncrement(incrementalAchievementId,
            value,
            GameV4ProviderGoogleAchievementsIncrement1(listener))
    }

    override fun leaderboardsSubmitScore(leaderboardId: String, score: Long, listener: LeaderboardsListener) {
        AuthV4ProviderGoogle.leaderboardsSubmitScore(leaderboardId,
            score,
            GameV4ProviderGoogleLeaderboardsSubmitScore1(listener))
    }

    /**
     * No result reaches the caller from this overload or the three listener-free ones below it.
     */
    override fun achievementsReveal(achievementId: String) {
        AuthV4ProviderGoogle.achievementsReveal(achievementId)
    }

    override fun achievementsUnlock(achievementId: String) {
        AuthV4ProviderGoogle.achievementsUnlock(achievementId)
    }

    override fun achievementsIncrement(incrementalAchievementId: String, value: Int) {
        AuthV4ProviderGoogle.achievementsIncrement(incrementalAchievementId, value)
    }

    override fun leaderboardsSubmitScore(leaderboardId: String, score: Long) {
        AuthV4ProviderGoogle.leaderboardsSubmitScore(leaderboardId, score)
    }
}
