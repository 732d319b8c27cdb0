package com.cyrorio.liketoknowit.compose.globalsearch

import com.cyrorio.liketoknowit.search.globalsearch.model.PublisherWithLtks

internal class ItemTypeLambda(
    private val items: List<PublisherWithLtks>
) : (Int) -> Any? {
    /**
     * Every row reports a null content type, so all rows share one type.
     */
    override fun invoke(index: Int): Any? {
        // Items have no distinct content type; the lookup still checks the index.
        items[index]
        return null
    }
}
