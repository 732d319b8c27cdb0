/*
 * Summarizes a thread, deriving a display title and a last-activity time.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.domain

data class ChatConversationThreadSummary(
  val id: String,
  val title: String,
  val status: String,
  val createdAtMillis: Long?,
  val updatedAtMillis: Long?,
) {
  /**
   * A blank or whitespace-only title falls back to the id.
   */
  val displayTitle: String
    get() = title.trim().ifEmpty { id }

  /**
   * The update time wins, else the creation time.
   */
  val lastActivityAtMillis: Long?
    get() = updatedAtMillis ?: createdAtMillis
}
