/*
 * Computes each index's key by calling key with the index and items[index].
 */
package com.cyrorio.liketoknowit.publisher_flow.brandinsights

class AdvertiserItemKey(private val key: (Int, Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(context: Int): Any {
        return key(context, items[context])
    }
}
