/*
 * Finishes the extended my-profile flow after the image lookup. Code 0 copies the image URL from
 * entries whose userId matches the profile uid, then caches and reports the profile. Any other
 * code reports failure using the error message from the earlier UserMeEx response.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.ProfileGetUser
import com.prilerex.hiveprotocol.socialapi.UserMeEx
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

class MyProfileExProfileCallback(private val listener: SocialHive.ProfileListener?, private val userMeEx: UserMeEx, val profile: SocialHive.ProfileHive?) : (Int, ProfileGetUser, ArrayList<SocialHive.ProfileGetUser>) -> Unit {
	override fun invoke(code: Int, profileGetUser: ProfileGetUser, profileGetUserList: ArrayList<SocialHive.ProfileGetUser>) {
		when (code) {
			0 -> {
				profileGetUserList.forEach { profileGetUser ->
					if (profile?.uid.equals(profileGetUser.userId)) {
						profile?.picture = profileGetUser.profileImg
						profile?.profileImageUrl = profileGetUser.profileImg
					}
				}
			}
			else -> {
				listener?.onProfile(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.SocialHIVEResponseFailGetProfiles, userMeEx.response.errorMsg), null)
				return
			}
		}
		// A null profile still ends in the my-profile fail code even after a successful lookup.
		if (profile != null) {
			HiveUserCache.addProfile(profile)
			listener?.onProfile(ResultAPI(), arrayListOf(profile))
		} else {
			listener?.onProfile(ResultAPI(ResultAPI.Code.SocialHIVEResponseFailGetMyProfile, ""), null)
		}
	}
}
