/*
 * Maps a creator row index to a content type, which is null for every index.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import com.cyrorio.liketoknowit.search.globalsearch.model.PublisherWithLtks

private class CreatorsTabItemsIndexedContentType(
    private val items: List<PublisherWithLtks>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
