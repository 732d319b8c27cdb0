/*
 * Derives a creator row's key by passing the index and the creator at that index to key.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import com.cyrorio.liketoknowit.search.globalsearch.model.PublisherWithLtks

private class CreatorsTabItemsIndexedKey(
    private val key: (Int, PublisherWithLtks) -> Any,
    private val items: List<PublisherWithLtks>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
