package com.cyrorio.liketoknowit.compose.globalsearch

// Default content type for lazy list items.
object NullDefaultOne : (Any?) -> Nothing? {
    /**
     * Every input maps to null, so no item gets its own content type.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
