package com.cyrorio.liketoknowit.compose.globalsearch

// Default content type for lazy list items.
object NullDefaultNested : (Any?) -> Nothing? {
    /**
     * Always returns null, so all items fall under one content type.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
