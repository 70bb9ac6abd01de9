/*
 * Applies a fetched profile list to the local player and then hands the list to the caller. When
 * the call succeeded, the first profile whose player id matches the local one supplies the name
 * and image URL, and the updated player is persisted and cached. The caller's listener always gets
 * the original result and list on the main looper, even on failure.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property

class GetProfileCallback(
        private val localPlayerInfo: AuthV4.PlayerInfo,
        private val fApiName: String,
        private val listener: AuthV4.AuthV4GetProfileListener) : (ResultAPI, ArrayList<AuthV4.ProfileInfo>?) -> Unit {
    override fun invoke(result: ResultAPI, list: ArrayList<AuthV4.ProfileInfo>?) {
        if (result.isSuccess) {
            list?.let { profileInfos ->
                for (profileInfo in profileInfos) {
                    if (localPlayerInfo.playerId == profileInfo.playerId) {
                        localPlayerInfo.playerName = profileInfo.playerName
                        localPlayerInfo.playerImageUrl = profileInfo.playerImageUrl
                        val serializePlayerInfo = localPlayerInfo.serialize()
                        // If serialization yields null, the in-memory player keeps the new name
                        // and image, but nothing is saved or cached.
                        if (serializePlayerInfo != null) {
                            Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, serializePlayerInfo)
                            Property.INSTANCE.writeProperties()
                            AuthV4Impl.setPlayerInfo(localPlayerInfo)
                        }
                        break
                    }
                }
            }
        }
        AuthV4Impl.mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
            listener.onAuthV4GetProfile(result, list)
        }
    }
}
