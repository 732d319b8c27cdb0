package com.cyrorio.liketoknowit.compose.creatorchat

/**
 * Returns null for any item.
 */
object NullItemKey : (Any?) -> Nothing? {
    /**
     * Every item gets a null key, whatever its value.
     */
    override fun invoke(item: Any?): Nothing? = null

}
