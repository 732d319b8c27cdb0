package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

private class GenChatCreatorsCarouselItemType(private val items: List<Any?>) :
    Function1<Int, Any?> {
    // Items share no content type; the lookup only keeps the index bounds check.
    override operator fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
