/*
 * Turns a finished UserMe reply into a ResultAPI, the reply and an optional profile for the
 * caller, and stamps the profile with the stored account vid.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.UserMe
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.auth.AuthKeys
import com.galvivo.base.Property

/**
 *    HiveGraphUserMeCallback
 *    <p> Hive Graph UserMe CallBack</p>
 *    1. user profile
 */
internal class HiveGraphUserMeCallback(private val callback: (ResultAPI, UserMe, SocialHive.ProfileHive?) -> Unit) :
        (UserMe) -> Unit {
    override fun invoke(it: UserMe) {
        // On failure the profile is null and the response content is not read.
        val profile = if (it.response.isSuccess) {
                val profile = HiveGraph.toProfileHive(it.response.contentJSONObject)
                // The vid is taken from the value Property holds under AuthKeys.ACCOUNT_VID, not
                // from the parsed content.
                profile.vid = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID)
            profile
        } else {
            null
        }
        callback.invoke(HiveGraph.toResultAPI(it.response), it, profile)
    }
}
