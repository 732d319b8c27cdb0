/*
 * Turns an (index, item) key function into an index-only key lookup over the item list.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

private class GenChatCreatorsCarouselItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any =
        key.invoke(index, items[index])
}
