/*
 * Maps a user-modify response onto ProfileListener.onProfile, always with a null profile.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.UserModify
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

class SetMyProfileCallback(_listener: SocialHive.ProfileListener) : ((ResultAPI, UserModify) -> Unit) {
    private val listener: SocialHive.ProfileListener = _listener
    override fun invoke(resultApi: ResultAPI, userModify: UserModify) {
        // Success builds a fresh Success result with an empty message; failure keeps only the
        // server message, under SocialHIVEResponseFailSetMyProfile.
        if (resultApi.isSuccess) {
            listener.onProfile(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, ""), null)
        } else {
            listener.onProfile(ResultAPI(ResultAPI.Code.SocialHIVEResponseFailSetMyProfile, resultApi.message), null)
        }
    }
}
