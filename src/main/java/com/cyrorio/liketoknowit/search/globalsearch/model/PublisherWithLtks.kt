package com.cyrorio.liketoknowit.search.globalsearch.model

import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.MediaObject
import com.cyrorio.liketoknowit.publishers.model.Publisher

/**
 * A creator found by search with a few of their LTKs and the media those show.
 */
data class PublisherWithLtks(
    val publisher: Publisher,
    val ltks: List<Ltk>,
    val mediaObjects: List<MediaObject>,
)
