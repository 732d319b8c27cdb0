/*
 * Collects followed-publisher emissions for an LtkViewerFragment and applies them to that
 * fragment. Null emissions are skipped, and a matching publisher updates the toolbar button, then
 * the fragment's follow callback, then any followMoreFragment.
 */
package com.cyrorio.liketoknowit.ltkviewer

import com.cyrorio.liketoknowit.publishers.model.Publisher
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/* Only reacts when the followed publisher is the one shown in the viewer */

class PublisherFollowCollector(private val owner: LtkViewerFragment) :
    FlowCollector<Publisher?> {
    override suspend fun emit(publisher: Publisher?) {
        publisher?.let { followedPublisher ->
            owner.run {
                Timber.d("x+x: follow publisher: ${followedPublisher.profile.displayName}")
                // A null follower profile id is ignored here. A null viewer publisher id makes the
                // case-insensitive equals return false, so nothing changes until the viewer's
                // publisher is known.
                if (followedPublisher.follower?.profileId != null
                    && followedPublisher.profile.id
                        .equals(viewerLtkWithPublisher?.publisher?.profile?.id, true)
                ) {
                    setToolbarFollowButton(followedPublisher)
                    onPublisherFollowed(followedPublisher)
                    followMoreFragment?.followed(followedPublisher)
                }
            }
        }
    }
}
