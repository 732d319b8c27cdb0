package com.cyrorio.liketoknowit.compose.globalsearch

import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.search.globalsearch.model.PublisherWithLtks

/**
 * Forwards a creator tap to [onCreatorTapped] with the [Publisher] of [pwl].
 */
private class CreatorTapCallback(
    private val onCreatorTapped: (Publisher) -> Unit,
    private val pwl: PublisherWithLtks,
) : () -> Unit {
    /**
     * Reads pwl.publisher at tap time rather than at construction.
     */
    override fun invoke() {
        onCreatorTapped(pwl.publisher)
    }
}
