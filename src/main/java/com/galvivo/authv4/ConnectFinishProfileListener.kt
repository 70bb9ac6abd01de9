/*
 * Finishes a connect call once a profile lookup returns. On a successful, non-empty lookup whose
 * first profile has the local player's id, it copies that profile's name and image URL into the
 * local player, persists the serialized player and makes it the current AuthV4Impl player. In
 * every case, the connect listener, if any, is then called on the main looper with the lookup
 * result and the conflicting player.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.AuthV4.AuthV4ConnectListener
import com.galvivo.AuthV4.AuthV4GetProfileListener
import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.AuthV4.ProfileInfo
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property
import java.util.ArrayList

internal class ConnectFinishProfileListener(
    private val localPlayerInfo: PlayerInfo,
    private val fApiName: String,
    private val listener: AuthV4ConnectListener?,
    private val conflictPlayer: PlayerInfo?
) : AuthV4GetProfileListener {

    override fun onAuthV4GetProfile(result: ResultAPI, profileInfoList: ArrayList<ProfileInfo>?) {
        if (result.isSuccess && profileInfoList != null && profileInfoList.isNotEmpty()) {
            // Only the first profile is used. An empty list is skipped.
            val profileInfo = profileInfoList[0]

            // A profile for a different player id leaves both the stored and the current player
            // untouched.
            if (localPlayerInfo.playerId == profileInfo.playerId) {
                localPlayerInfo.playerName = profileInfo.playerName
                localPlayerInfo.playerImageUrl = profileInfo.playerImageUrl

                val serializedPlayerInfo = localPlayerInfo.serialize()
                Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, serializedPlayerInfo)
                Property.INSTANCE.writeProperties()
                AuthV4Impl.playerInfo = localPlayerInfo
            }
        }

        AuthV4Impl.mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
            listener?.onAuthV4Connect(result, conflictPlayer)
        }
    }
}
