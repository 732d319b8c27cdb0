/*
 * Turns a key function taking an index and item into one taking only an index, by looking up the
 * item at that index.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import com.cyrorio.liketoknowit.search.globalsearch.model.PublisherWithLtks

private class ItemKeyLambda(
    private val key: (Int, PublisherWithLtks) -> Any,
    private val items: List<PublisherWithLtks>
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any {
        return key.invoke(
            index, items[index]

        )
    }
}
