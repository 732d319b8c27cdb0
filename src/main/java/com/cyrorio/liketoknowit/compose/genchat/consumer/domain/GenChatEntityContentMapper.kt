/*
 * Turns a streamed entity event's ids into assistant content: one id gives the singular case,
 * several give the plural list case, and an empty list or an event type with no mapping gives
 * null.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.domain

import com.cyrorio.liketoknowit.compose.genchat.consumer.api.StreamEvent

/**
 * Maps streamed entity events to assistant content.
 */
fun makeGenChatEntityContent(
  ids: List<String>,
  type: StreamEvent.EventType,
): AssistantMessageContent? {
  // Empty input yields no content whatever the event type.
  if (ids.isEmpty()) return null
  val single = ids.size == 1
  return when (type) {
    // For example, ["a"] gives Post("a"), while ["a","b"] gives Posts with both ids.
    StreamEvent.EventType.POST_ID ->
      if (single) AssistantMessageContent.Post(ids.first()) else AssistantMessageContent.Posts(ids.toList())
    StreamEvent.EventType.POST_PRODUCT_ID ->
      if (single) AssistantMessageContent.PostProduct(ids.first()) else AssistantMessageContent.PostProducts(ids.toList())
    StreamEvent.EventType.CREATOR_ID ->
      if (single) AssistantMessageContent.Creator(ids.first()) else AssistantMessageContent.Creators(ids.toList())
    StreamEvent.EventType.CONSUMER_ID ->
      if (single) AssistantMessageContent.Consumer(ids.first()) else AssistantMessageContent.Consumers(ids.toList())
    StreamEvent.EventType.BRAND_PROFILE_ID ->
      if (single) AssistantMessageContent.Brand(ids.first()) else AssistantMessageContent.Brands(ids.toList())
    else -> null
  }
}
