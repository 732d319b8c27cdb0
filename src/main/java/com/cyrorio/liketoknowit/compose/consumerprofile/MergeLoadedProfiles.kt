package com.cyrorio.liketoknowit.compose.consumerprofile

import models.brands.response.profiles.ConsumerProfile

// Appends the profiles whose lowercased userId is not yet in the target list;
// profiles without a userId are always appended.
internal fun mergeLoadedProfiles(
    isFollowing: Boolean,
    vm: ConsumerFriendsScreenVM,
    profiles: List<ConsumerProfile>,
) {
    val targetList = if (isFollowing) vm.followingList else vm.followersList
    // Seeding with the ids already listed keeps a reloaded page from duplicating entries; matching
    // ignores case.
    val seen = HashSet<String>()
    targetList.forEach {
        it.userId?.lowercase()?.let { seen.add(it) }
    }
    val toAdd = ArrayList<ConsumerProfile>()
    profiles.forEach {
        val u = it.userId?.lowercase()
        when {
            // seen.add returns false for an id already kept, so duplicates within the same page
            // are also dropped.
            u == null || seen.add(u) -> toAdd.add(it)
        }
    }
    targetList.addAll(toAdd)
}
