/*
 * Holds only the Follower item type and keeps no state itself; newPostCount defaults to 0 when a
 * creator has nothing new.
 */
package com.cyrorio.liketoknowit.influencercarousel.viewmodels

import com.cyrorio.liketoknowit.publishers.model.Publisher

/**
 * State of the following feed's creator carousel. Its items are [Follower]s: a followed creator
 * and how many posts of theirs are new since the carousel was last seen.
 */
class InfluencerCarouselViewModel {

    data class Follower(
        val publisher: Publisher,
        val newPostCount: Int = 0,
    )
}
