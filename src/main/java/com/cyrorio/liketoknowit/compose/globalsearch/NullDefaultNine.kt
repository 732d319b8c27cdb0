package com.cyrorio.liketoknowit.compose.globalsearch

// Default content type for lazy list items.
object NullDefaultNine : (Any?) -> Nothing? {
    /**
     * Returns null for any input, giving every item the same content type.
     */
    override fun invoke(it: Any?): Nothing? = null
}
