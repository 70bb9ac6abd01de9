/*
 * Callback for a friends-profile request that adds a vid to each profile before handing the list
 * to a ProfileListener. On success it collects the uids, asks AuthNetwork.LoginCenter.getVid for
 * matching vids, copies them back by index, caches the profiles in HiveUserCache and reports.
 * Failures at each stage map to their own ResultAPI.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.auth.AuthNetwork

internal class FriendsProfileCallback(private val listener: SocialHive.ProfileListener) : Function2<ResultAPI, java.util.ArrayList<SocialHive.ProfileHive>, Unit> {
    override fun invoke(resultApi: ResultAPI, profileList: java.util.ArrayList<SocialHive.ProfileHive>) {
        if (resultApi.isSuccess) {
            try {
                // 각 항목의 uid로 리스트를 생성 (uid가 없으면 빈 문자열)
                val uidList: java.util.ArrayList<String> = java.util.ArrayList(profileList.map { it.uid ?: "" })
                // The listener is called from inside the getVid callback, so on this path nothing
                // is reported until that request answers.
                AuthNetwork.LoginCenter.getVid(uidList).request { vidResult ->
                    if (vidResult.response.isSuccess) {
                        try {
                            // Vids are assigned by position, so vid i must belong to uid i. If the
                            // sizes differ, for example 3 uids and 2 vids, no vid is set, but the
                            // profiles are still cached and reported as a success.
                            if (uidList.size == vidResult.response.vidList.size) {
                                for (i in 0 until vidResult.response.vidList.size) {
                                    profileList[i].vid = vidResult.response.vidList[i]
                                }
                            }
                            HiveUserCache.addProfiles(profileList)
                            listener.onProfile(resultApi, profileList)
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                            // The list is still passed here, possibly with some vids already
                            // assigned.
                            val resultFail = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.SocialHIVEResponseFailGetFriends, "")
                            listener.onProfile(resultFail, profileList)
                        }
                    } else {
                        val resultFail = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGetFriends, "")
                        listener.onProfile(resultFail, null)
                    }
                }
            } catch (exception: Throwable) {
                // Covers errors raised while building the uid list or issuing the getVid request.
                exception.printStackTrace()
                val resultFail = ResultAPI(ResultAPI.UNKNOWN, ResultAPI.Code.SocialHIVEResponseFailGetFriends, "")
                listener.onProfile(resultFail, null)
            }
        } else {
            val resultFail = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGetFriends, "")
            listener.onProfile(resultApi, null)
        }
    }
}
