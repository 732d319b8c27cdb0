/*
 * Maps a list index to a content type by applying the function to the message at that index.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

/**
 * Content-type adapter for chat messages.
 */
class ChatMessageContentType(
    private val contentType: (ChatMessage) -> String,
    private val items: List<ChatMessage>
) : (Int) -> String {

    override fun invoke(index: Int): String = contentType(items[index])
}
