/*
 * Removes every follower whose profile id equals the given id from the observable list; if none
 * match, the list is left unchanged.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.cyrorio.liketoknowit.publishers.model.Publisher

internal fun removeCreatorFollower(
    followers: SnapshotStateList<Publisher>,
    followedProfileId: String,
) {
    followers.removeAll { it.profile.id == followedProfileId }
}
