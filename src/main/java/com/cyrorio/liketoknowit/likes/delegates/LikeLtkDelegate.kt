/*
 * Contract a screen implements so shared rows can like and unlike posts. isDoubleTap defaults to
 * false and runWhenDone to a no-op, so callers may pass only the post and the source.
 */
package com.cyrorio.liketoknowit.likes.delegates

import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.likes.LikedSource

/**
 * Likes and unlikes LTKs for a screen; runWhenDone tells whether the server took it.
 */
interface LikeLtkDelegate {
    fun likeLtk(
        ltkWithPublisher: LtkWithPublisher,
        likedSource: LikedSource,
        isDoubleTap: Boolean = false,
        runWhenDone: (Boolean) -> Unit = {},
    )

    fun unlikeLtk(ltkWithPublisher: LtkWithPublisher, runWhenDone: (Boolean) -> Unit = {})
}
