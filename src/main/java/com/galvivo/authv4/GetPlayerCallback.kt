/*
 * Converts a finished GetPlayer response into a ResultAPI and a list of profile entries for the
 * wrapped callback. On failure the list is null. On success it holds one ProfileInfo for each JSON
 * object in the response data that can be read.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.profileapi.GetPlayer
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import org.json.JSONArray

internal class GetPlayerCallback(
    private val callback: (ResultAPI, ArrayList<AuthV4.ProfileInfo?>?) -> Unit
) : (GetPlayer) -> Unit {

    override fun invoke(authV4Protocol: GetPlayer) {
        // A null list marks a failed call, while an empty list marks a successful call that
        // returned no readable profiles.
        val profileInfoList: ArrayList<AuthV4.ProfileInfo?>? =
            if (authV4Protocol.response.isSuccess) {
                ArrayList()
            } else {
                null
            }

        if (authV4Protocol.response.isSuccess) {
            val jsonDataList: JSONArray? = authV4Protocol.response.data
            if (jsonDataList != null) {
                for (i in 0 until jsonDataList.length()) {
                    val profileInfo = AuthV4.ProfileInfo()
                    // A malformed entry is skipped rather than fatal. For example, with three
                    // objects where the second lacks player_id, getLong throws and the list ends
                    // with two entries.
                    try {
                        val jsonDataObject = jsonDataList.getJSONObject(i)
                        profileInfo.playerId = jsonDataObject.getLong("player_id")
                        // Only player_id is required here. optString does not throw when the name
                        // or image key is missing.
                        profileInfo.playerName = jsonDataObject.optString("profile_name")
                        profileInfo.playerImageUrl = jsonDataObject.optString("profile_img")
                        profileInfoList?.add(profileInfo)
                    } catch (e: Exception) {
                        LoggerImpl.w("invaild profile info. : $jsonDataList")
                    }
                }
            }
        }

        // The result comes straight from the response and does not depend on parsing, so skipped
        // entries never turn a success into a failure.
        val profileInfoResult = AuthV4Network.toResultAPI(authV4Protocol.response)
        callback.invoke(profileInfoResult, profileInfoList)
    }
}
