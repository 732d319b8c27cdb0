package com.cyrorio.liketoknowit.likes.model

import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher

/**
 * An LTK the user just liked or unliked, and when.
 */
class LikeUnlikeDelta(
    val ltkWithPublisher: LtkWithPublisher,
    val timestamp: Long,
)
