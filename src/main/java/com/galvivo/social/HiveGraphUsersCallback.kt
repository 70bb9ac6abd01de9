/*
 * Turns a completed Users request into a result, the request itself and a profile list, then hands
 * all three to the wrapped callback.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.Users
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

import java.util.ArrayList

class HiveGraphUsersCallback(private val callback: (ResultAPI, Users, ArrayList<SocialHive.ProfileHive>) -> Unit) :
    (Users) -> Unit {
    override fun invoke(users: Users) {
        val list = ArrayList<SocialHive.ProfileHive>().apply {
            users.response.uidListJsonArray?.let { array ->
                for (i in 0 until array.length()) {
                    // Non-object entries are skipped; a null array leaves the list empty.
                    array.optJSONObject(i)?.let { add(HiveGraph.toProfileHive(it)) }
                }
            }
        }
        callback(
            HiveGraph.toResultAPI(users.response),
            users,
            list
        )
    }
}
