package com.cyrorio.liketoknowit.compose.globalsearch

// Default content type for lazy list items.
object NullDefaultFive : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(it: Any?): Nothing? = null
}
