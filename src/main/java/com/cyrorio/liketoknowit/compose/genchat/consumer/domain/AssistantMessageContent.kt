/*
 * Models the closed set of payloads an assistant message can carry: text, single or list
 * references by string id, URLs, and state entries for headers, tool activity and reply options.
 * Because the class is sealed, a `when` expression over it must name every subclass or add an else
 * branch.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.domain

sealed class AssistantMessageContent {
    data class Text(val text: String) : AssistantMessageContent()
    /**
     * Each entity kind has a single-id form and a list form; the list forms accept any list,
     * including an empty one or one with repeated ids.
     */
    data class Creator(val id: String) : AssistantMessageContent()
    data class Creators(val ids: List<String>) : AssistantMessageContent()
    data class Brand(val id: String) : AssistantMessageContent()
    data class Brands(val ids: List<String>) : AssistantMessageContent()
    data class Consumer(val id: String) : AssistantMessageContent()
    data class Consumers(val ids: List<String>) : AssistantMessageContent()
    data class Post(val id: String) : AssistantMessageContent()
    data class Posts(val ids: List<String>) : AssistantMessageContent()
    data class PostProduct(val id: String) : AssistantMessageContent()
    data class PostProducts(val ids: List<String>) : AssistantMessageContent()
    data class Link(val url: String) : AssistantMessageContent()
    data class Image(val url: String) : AssistantMessageContent()
    /**
     * Holds a response id, not content.
     */
    data class Feedback(val responseId: String) : AssistantMessageContent()
    /**
     * Carries only two flags and no text.
     */
    data class ResponseHeader(
        val isStreaming: Boolean,
        val isPreFirstRenderable: Boolean
    ) : AssistantMessageContent()
    data class ToolCalls(
        val isThinking: Boolean,
        val toolLines: List<String>
    ) : AssistantMessageContent()
    data class ResponseOptions(val options: List<String>) : AssistantMessageContent()
}
