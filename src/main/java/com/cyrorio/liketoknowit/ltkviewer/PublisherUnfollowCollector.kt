/*
 * Collects unfollowed-publisher emissions for an LtkViewerFragment. Null emissions are skipped,
 * and a matching publisher updates the toolbar button, then the fragment's unfollow callback, then
 * any followMoreFragment.
 */
package com.cyrorio.liketoknowit.ltkviewer

import com.cyrorio.liketoknowit.publishers.model.Publisher
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

class PublisherUnfollowCollector(private val owner: LtkViewerFragment) :
    FlowCollector<Publisher?> {
    override suspend fun emit(publisher: Publisher?) {
        publisher?.let { unfollowedPublisher ->
            owner.run {
                Timber.d("x+x: unfollow publisher: ${unfollowedPublisher.profile.displayName}")
                // Acts only when the follower profile id is null and the profile id matches the
                // viewer's ignoring case, so ids "Ab1" and "ab1" match.
                if (unfollowedPublisher.follower?.profileId == null
                    && unfollowedPublisher.profile.id
                        .equals(viewerLtkWithPublisher?.publisher?.profile?.id, true)
                ) {
                    setToolbarFollowButton(unfollowedPublisher)
                    onPublisherUnfollowed(unfollowedPublisher)
                    followMoreFragment?.unfollowed(unfollowedPublisher)
                }
            }
        }
    }
}
