package com.galvivo.social

import com.prilerex.hiveprotocol.logincenter.GetVid
import com.prilerex.hiveprotocol.socialapi.ProfileGetUser
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.auth.AuthNetwork

/**
 * Gives the listed profiles vids and profile images on a background thread, then reports them
 * through the listener.
 */
class FriendsExProfileCallback(private val listener: SocialHive.ProfileListener) : (ResultAPI, ArrayList<SocialHive.ProfileHive>) -> Unit {
	override fun invoke(resultAPI: ResultAPI, list: ArrayList<SocialHive.ProfileHive>) {
		if (resultAPI.isSuccess) {
			try {
				val userUids = ArrayList<String>()
				list.forEach {
					// A null uid becomes an empty string, so userUids stays index-aligned with
					// list.
					userUids.add(it.uid ?: "")
				}
				//get vids
				Thread {
					val getVid = (AuthNetwork.LoginCenter.getVid(userUids).request() as GetVid)
					if (getVid.response.isSuccess) {
						try {
							// Vids are assigned by position only when the counts match and are
							// non-zero; otherwise profiles keep their old vids.
							if (userUids.size == getVid.response.vidList.size && getVid.response.vidList.size > 0) {
								var i = 0
								do {
									//set vid
									list[i].vid = getVid.response.vidList[i]
								} while (++i < getVid.response.vidList.size)
							}
							// cache the profiles
							HiveUserCache.addProfiles(list)
						} catch (e: Exception) {
							e.printStackTrace()
							listener.onProfile(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.SocialHIVEResponseFailGetFriends, ""), list)
							return@Thread
						}
					} else {
						//api error
						listener.onProfile(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGetFriends, ""), null)
						return@Thread
					}

					var testPageCnt: Int
					// 내부적으로 Paging 을 하고, 전달받은 사용자 목록의 메타데이터를, 최종 사용자 목록의 메타데이터 컬럼으로 업데이트 합니다.
					with(SocialHiveImpl) {
						// For example 250 profiles with a page size of 100 gives 250/100+1 = 3
						// pages; an exact multiple such as 200 also gives 3.
						var pages = 1 // 반드시 1번은 요청을 합니다.
						if (list.size > profileListPageSize) {
							// 이제 페이지 처리를 시작합니다.
							pages = (list.size / profileListPageSize) + 1
						}
						testPageCnt = pages
						LoggerImpl.i("[SocialHiveImpl] getFriendsEx, uidToVidMap.size : ${list.size}")
						LoggerImpl.i("[SocialHiveImpl] getFriendsEx, uidListPages : $pages")

						var pageCnt = 0
						val pagingUids = userUids.toTypedArray()
						do {
							LoggerImpl.i("[SocialHiveImpl] getFriendsEx, pageCnt : $pageCnt")
							// Pages are cut from a copy of userUids taken before the loop, so
							// matched callbacks do not shift the page offsets.
							val targetUidList = this.getPagedUidList(pagingUids, pageCnt, this.profileListPageSize)
							LoggerImpl.vL("[SocialHiveImpl] getFriendsEx, targetUidList.size : ${targetUidList.size}")
							class ProfileMatchCallback(private val profileList: ArrayList<SocialHive.ProfileHive>, private val uidList: ArrayList<String>) : (Int, ProfileGetUser, ArrayList<SocialHive.ProfileGetUser>) -> Unit {
								override fun invoke(code: Int, profileGetUser: ProfileGetUser, profileGetUserList: ArrayList<SocialHive.ProfileGetUser>) {
									when (code) {
										0 -> {
											profileGetUserList.forEach { profile ->
												profileList.forEach {
													// Matched profiles get the image in both picture and
													// profileImageUrl, and their uid is removed from
													// uidList.
													if (it.uid.equals(profile.userId)) {
														it.picture = profile.profileImg
														it.profileImageUrl = profile.profileImg
														uidList.remove(it.uid)
													}
												}
											}
										}
										else -> {
											// A non-zero code leaves the profiles unchanged.
											return
										}
									}
								}
							}
							//전달받은 사용자들에 대한 Profile 정보를 얻어옵니다.
							with(HiveGraph) {
								profileGetUserEx(targetUidList, ProfileMatchCallback(list, userUids))
							}
						} while (++pageCnt < testPageCnt)
					}
					// This success report follows the loop; an error reported above ends the
					// thread before it.
					listener.onProfile(ResultAPI(), list)
				}.start()

			} catch (e: Throwable) {
				e.printStackTrace()
				listener.onProfile(ResultAPI(ResultAPI.UNKNOWN, ResultAPI.Code.SocialHIVEResponseFailGetFriends, ""), null)
			}
		} else {
			// This ResultAPI is built and dropped; the listener gets the original result.
			ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGetFriends, "")
			listener.onProfile(resultAPI, null)
		}
	}
}
