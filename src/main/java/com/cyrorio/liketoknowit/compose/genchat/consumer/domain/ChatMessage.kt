/*
 * Wraps role-tagged content with an id that is random unless given; the role is read from the
 * content, and the companion factories wrap each content kind in its matching MessageContent case.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.domain

import java.util.UUID

data class ChatMessage(
  val content: MessageContent,
  val id: UUID = UUID.randomUUID(),
) {
  val role: Role get() = content.role

  companion object {
    /**
     * Plain-text shortcut that routes through user().
     */
    fun userText(text: String, id: UUID = UUID.randomUUID()): ChatMessage =
      user(UserMessageContent.Text(text), id)

    fun user(content: UserMessageContent, id: UUID = UUID.randomUUID()): ChatMessage =
      ChatMessage(MessageContent.User(content), id)

    fun assistant(content: AssistantMessageContent, id: UUID = UUID.randomUUID()): ChatMessage =
      ChatMessage(MessageContent.Assistant(content), id)

    fun system(content: SystemMessageContent, id: UUID = UUID.randomUUID()): ChatMessage =
      ChatMessage(MessageContent.System(content), id)
  }
}
