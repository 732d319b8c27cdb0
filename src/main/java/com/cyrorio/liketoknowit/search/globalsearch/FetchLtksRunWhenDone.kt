/*
 * Passes the given publisher list unchanged to the supplied callback, on the calling thread.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import com.cyrorio.liketoknowit.search.globalsearch.model.PublisherWithLtks

private fun runWhenDone(
    runWhenDone: (List<PublisherWithLtks>) -> Unit,
    publishersWithLtks: List<PublisherWithLtks>
) {
    runWhenDone(publishersWithLtks)
}
