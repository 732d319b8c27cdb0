/*
 * Builds a row key by giving the key function both the index and items[index].
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

@Suppress("KotlinConstantConditions")
class GiftGuidesItemKey(
    private val key: (index: Int, item: Any) -> Any,
    private val items: List<Any>
) : Function1<Int, Any> { override fun invoke(index: Int): Any = key(index, items[index]) }
