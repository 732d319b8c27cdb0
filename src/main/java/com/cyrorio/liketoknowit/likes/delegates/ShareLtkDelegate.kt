/*
 * Contract through which a row asks its screen to share a post.
 */
package com.cyrorio.liketoknowit.likes.delegates

import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher

/**
 * Shares an LTK.
 */
interface ShareLtkDelegate {
    fun shareLtk(ltkWithPublisher: LtkWithPublisher)
}
