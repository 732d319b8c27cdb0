/*
 * Turns a key lambda over index and item into a function of index alone.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

class ItemKeyFunction(
    private val key: ((Int, Any) -> Any),
    private val items: List<Any>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(index, items[index])
}
