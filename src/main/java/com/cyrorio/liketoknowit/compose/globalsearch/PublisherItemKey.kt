/*
 * Maps an index to the key of the publisher at that index in items.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import com.cyrorio.liketoknowit.publishers.model.Publisher

class PublisherItemKey(
    private val key: (Publisher) -> Any?,
    private val items: List<Publisher>
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
