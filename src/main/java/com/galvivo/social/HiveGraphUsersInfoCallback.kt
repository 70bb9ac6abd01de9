/*
 * Converts a completed UsersInfo request into a result and a profile list built from its uid JSON
 * array, then passes result, request and list to the wrapped callback.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.UsersInfo
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

import java.util.ArrayList

class HiveGraphUsersInfoCallback(private val callback: (ResultAPI, UsersInfo, ArrayList<SocialHive.ProfileHive>) -> Unit) :
    (UsersInfo) -> Unit {
    override fun invoke(usersInfo: UsersInfo) {
        val list = ArrayList<SocialHive.ProfileHive>().apply {
            usersInfo.response.uidListJsonArray?.let { array ->
                for (i in 0 until array.length()) {
                    // Entries that are not JSON objects are dropped.
                    array.optJSONObject(i)?.let { add(HiveGraph.toProfileHive(it)) }
                }
            }
        }
        callback(
            HiveGraph.toResultAPI(usersInfo.response),
            usersInfo,
            list
        )
    }
}
