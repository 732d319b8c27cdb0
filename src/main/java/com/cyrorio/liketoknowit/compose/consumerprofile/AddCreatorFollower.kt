package com.cyrorio.liketoknowit.compose.consumerprofile

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.cyrorio.liketoknowit.compose.publishers.viewmodels.CreatorsScreenVM
import com.cyrorio.liketoknowit.publishers.model.Publisher

/**
 * Adds the followed profile to the front of the locally tracked follower list unless it is
 * already present, then updates the creators screen page state.
 */
internal fun addCreatorFollower(
    followers: SnapshotStateList<Publisher>,
    followedProfile: Publisher,
    cs: CreatorsScreenVM,
) {
    // Matching by profile id keeps a repeated follow from adding a duplicate entry.
    if (followers.none { it.profile.id == followedProfile.profile.id }) {
        followers.add(0, followedProfile)
    }
    // The page state is set even when the follower was already present.
    cs.pageState.intValue = 2
}
