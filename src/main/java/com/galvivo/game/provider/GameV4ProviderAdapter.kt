package com.galvivo.game.provider

import com.galvivo.GameV4
import com.galvivo.ResultAPI

/**
 * Base for game-service providers; the constructor's providerType is not stored, so the companion
 * registry alone decides which instance serves a type.
 */
internal abstract class GameV4ProviderAdapter(providerType: GameV4.ProviderType) {

    companion object {

        private var externalGameGoogleProvider: GameV4ProviderAdapter? = null

        /**
         * Maps a provider type to its service name; GOOGLE gives "google", and any type without a
         * branch gives an empty string.
         */
        fun getServiceName(providerType: GameV4.ProviderType): String {
            var result = ""
            when (providerType) {
                GameV4.ProviderType.GOOGLE -> result = "google"
            }
            return result
        }

        /**
         * Returns the instance registered through setExtGameProvider, or null if none was set for
         * this type.
         */
        fun getInstance(providerType: GameV4.ProviderType): GameV4ProviderAdapter? {
            var result: GameV4ProviderAdapter? = null
            when (providerType) {
                GameV4.ProviderType.GOOGLE -> if (externalGameGoogleProvider != null) {
                    result = externalGameGoogleProvider
                }
            }
            return result
        }

        /**
         * To setup extra game provider
         * @param providerType
         */
        fun setExtGameProvider(providerType: GameV4.ProviderType, extGameProvider: GameV4ProviderAdapter?) {
            // Passing null clears the registration, so later getInstance calls return null for
            // that type.
            when (providerType) {
                GameV4.ProviderType.GOOGLE -> Companion.externalGameGoogleProvider = extGameProvider
            }
        }
    }

    /**
     * To get player id
     * @param listener Listener
     */
    abstract fun getPlayerId(listener: PlayerIdListener)

    /**
     * Reports whether the underlying game service session is currently connected.
     */
    abstract fun isConnected(): Boolean

    /**
     * To show achievements
     * @param listener Listener
     */
    abstract fun showAchievements(listener: AchievementsListener)

    /**
     * To reveals an achievement.
     * @param achievementId String
     * @param listener Listener
     */
    abstract fun achievementsReveal(achievementId: String, listener: AchievementsListener)

    /**
     * To unlocks an achievement.
     * @param achievementId String
     * @param listener Listener
     */
    abstract fun achievementsUnlock(achievementId: String, listener: AchievementsListener)

    /**
     * To increments an achievement.
     * @param incrementalAchievementId String
     * @param value Int
     * @param listener Listener
     */
    abstract fun achievementsIncrement(incrementalAchievementId: String, value: Int, listener: AchievementsListener)

    /**
     * To show leaderboards
     * @param listener Listener
     */
    abstract fun showLeaderboards(listener: LeaderboardsListener)

    /**
     * To submits a score to the specified leaderboard.
     * @param leaderboardId String
     * @param score Long
     * @param listener Listener
     */
    abstract fun leaderboardsSubmitScore(leaderboardId: String, score: Long, listener: LeaderboardsListener)


    /**
     * To reveals an achievement.
     * @param achievementId String
     */
    abstract fun achievementsReveal(achievementId: String)

    /**
     * To unlocks an achievement.
     * @param achievementId String
     */
    abstract fun achievementsUnlock(achievementId: String)

    /**
     * To increments an achievement.
     * @param incrementalAchievementId String
     * @param value Int
     */
    abstract fun achievementsIncrement(incrementalAchievementId: String, value: Int)

    /**
     * To submits a score to the specified leaderboard.
     * @param leaderboardId String
     * @param score Long
     */
    abstract fun leaderboardsSubmitScore(leaderboardId: String, score: Long)


    /**
     * Receives the player id and auth code together with the call's result.
     */
    interface PlayerIdListener {
        fun onPlayerIdResult(resultAPI: ResultAPI, playerId: String, authCode: String)
    }

    /**
     * Shared by show, reveal, unlock and increment; only the result is passed back.
     */
    interface AchievementsListener {
        fun onAchievementsResult(resultAPI: ResultAPI)
    }

    interface LeaderboardsListener {
        fun onLeaderboardsResult(resultAPI: ResultAPI)
    }
}
