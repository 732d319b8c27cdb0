package com.cyrorio.liketoknowit.compose.creatorchat

/**
 * Item key adapter for chat messages.
 */
class ChatMessageItemKey(
    private val key: (ChatMessage) -> String?,
    private val items: List<ChatMessage>
) : (Int) -> String? {

    /**
     * Index must be within items, otherwise this throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): String? = key(items[index])
}
