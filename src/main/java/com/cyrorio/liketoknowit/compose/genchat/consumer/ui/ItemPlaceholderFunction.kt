package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

class ItemPlaceholderFunction(
    private val items: List<Any>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // Index access keeps the bounds check on the item list.
        items[index]
        // Every in-range index has no placeholder.
        return null
    }
}
