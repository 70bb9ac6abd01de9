/*
 * Caches profiles in memory by uid, with a second map from vid to uid, so a vid lookup returns
 * whichever profile was stored last for that uid.
 */
package com.galvivo.social

import androidx.collection.ArrayMap

import com.galvivo.SocialHive

object HiveUserCache {
    private val uidToProfile: MutableMap<String, SocialHive.ProfileHive> = ArrayMap<String, SocialHive.ProfileHive>()
    private val vidToUid: MutableMap<String, String> = ArrayMap<String, String>()

    fun addProfile(profile: SocialHive.ProfileHive?) {
        profile ?: return
        // Blank or null uids are ignored; a repeated uid replaces the earlier profile.
        val uid = profile.uid?.takeIf { it.isNotBlank() } ?: return
        uidToProfile[uid] = profile
        val vid = profile.vid?.takeIf { it.isNotBlank() } ?: return
        vidToUid[vid] = uid
    }

    fun addProfiles(profileList: List<SocialHive.ProfileHive>) {
        profileList.forEach { addProfile(it) }
    }

    fun getAllUsers(): Array<SocialHive.ProfileHive> =
        uidToProfile.values.toTypedArray()

    fun getProfileByVID(vid: String): SocialHive.ProfileHive? =
        vidToUid[vid]?.let { uidToProfile[it] }
}
