/*
 * Maps an index to the content type of the publisher at that position in items.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import com.cyrorio.liketoknowit.publishers.model.Publisher

class PublisherContentType(
    private val contentType: (Publisher) -> Any?,
    private val items: List<Publisher>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
