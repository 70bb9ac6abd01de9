package com.galvivo

import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.game.provider.GameV4ProviderAdapter

/**
 * The game services of a provider (Google Play Games): the player's id, achievements and leaderboards.
 */
object GameV4 {
    val TAG: String = GameV4::class.java.simpleName

    enum class ProviderType { GOOGLE }

    fun interface PlayerIdListener {
        fun onPlayerIdResult(result: ResultAPI, playerId: String, authCode: String)
    }

    fun interface AchievementsListener {
        fun onAchievementsResult(result: ResultAPI)
    }

    fun interface LeaderboardsListener {
        fun onLeaderboardsResult(result: ResultAPI)
    }

    private fun provider(providerType: ProviderType) = GameV4ProviderAdapter.getInstance(providerType)

    private fun achievements(listener: AchievementsListener) = object : GameV4ProviderAdapter.AchievementsListener {
        override fun onAchievementsResult(resultAPI: ResultAPI) = listener.onAchievementsResult(resultAPI)
    }

    private fun leaderboards(listener: LeaderboardsListener) = object : GameV4ProviderAdapter.LeaderboardsListener {
        override fun onLeaderboardsResult(resultAPI: ResultAPI) = listener.onLeaderboardsResult(resultAPI)
    }

    fun isConnected(providerType: ProviderType): Boolean = provider(providerType)?.isConnected() ?: false

    fun getPlayerId(providerType: ProviderType, listener: PlayerIdListener) {
        LoggerImpl.apiCalledLog(TAG, "providerType = $providerType")
        provider(providerType)?.getPlayerId(object : GameV4ProviderAdapter.PlayerIdListener {
            override fun onPlayerIdResult(resultAPI: ResultAPI, playerId: String, authCode: String) =
                listener.onPlayerIdResult(resultAPI, playerId, authCode)
        })
    }

    fun showAchievements(providerType: ProviderType, listener: AchievementsListener) {
        LoggerImpl.apiCalledLog(TAG, "providerType = $providerType")
        provider(providerType)?.showAchievements(achievements(listener))
    }

    fun achievementsReveal(providerType: ProviderType, achievementId: String, listener: AchievementsListener?) {
        LoggerImpl.apiCalledLog(TAG, "providerType = $providerType, achievementId = $achievementId")
        val provider = provider(providerType) ?: return
        if (listener == null) provider.achievementsReveal(achievementId) else provider.achievementsReveal(achievementId, achievements(listener))
    }

    fun achievementsUnlock(providerType: ProviderType, achievementId: String, listener: AchievementsListener?) {
        LoggerImpl.apiCalledLog(TAG, "providerType = $providerType, achievementId = $achievementId")
        val provider = provider(providerType) ?: return
        if (listener == null) provider.achievementsUnlock(achievementId) else provider.achievementsUnlock(achievementId, achievements(listener))
    }

    fun achievementsIncrement(providerType: ProviderType, achievementId: String, value: Int, listener: AchievementsListener?) {
        LoggerImpl.apiCalledLog(TAG, "providerType = $providerType, achievementId = $achievementId, value = $value")
        val provider = provider(providerType) ?: return
        if (listener == null) provider.achievementsIncrement(achievementId, value)
        else provider.achievementsIncrement(achievementId, value, achievements(listener))
    }

    fun showLeaderboards(providerType: ProviderType, listener: LeaderboardsListener) {
        LoggerImpl.apiCalledLog(TAG, "providerType = $providerType")
        provider(providerType)?.showLeaderboards(leaderboards(listener))
    }

    fun leaderboardsSubmitScore(providerType: ProviderType, leaderboardId: String, score: Long, listener: LeaderboardsListener?) {
        LoggerImpl.apiCalledLog(TAG, "providerType = $providerType, leaderboardId = $leaderboardId, score = $score")
        val provider = provider(providerType) ?: return
        if (listener == null) provider.leaderboardsSubmitScore(leaderboardId, score)
        else provider.leaderboardsSubmitScore(leaderboardId, score, leaderboards(listener))
    }
}
