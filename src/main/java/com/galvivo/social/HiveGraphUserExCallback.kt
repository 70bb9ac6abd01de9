/*
 * Turns a finished UserEx reply into a ResultAPI, the reply itself and an optional parsed profile,
 * then passes all three to the caller.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.UserEx
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

/**
 *    HiveGraphUserExCallback
 *    <p> Hive Graph UserEx CallBack</p>
 *    1. user profile, only on success
 */
internal class HiveGraphUserExCallback(private val callback: (ResultAPI, UserEx, SocialHive.ProfileHive?) -> Unit) :
        (UserEx) -> Unit {
    override fun invoke(it: UserEx) {
        // The content JSON is read and parsed only when the response reports success; on failure
        // the profile argument is null.
        val profile = if (it.response.isSuccess) { HiveGraph.toProfileHive(it.response.contentJSONObject) } else { null }
        callback.invoke(HiveGraph.toResultAPI(it.response), it, profile)
    }
}
