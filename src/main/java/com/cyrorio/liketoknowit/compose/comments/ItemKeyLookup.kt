/*
 * Lookup by list index that applies the key function to that item.
 */
package com.cyrorio.liketoknowit.compose.comments

class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])

}
