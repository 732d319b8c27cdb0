/*
 * Where opening the daily edit chat leads: a new conversation seeded with prompt and display text,
 * or an existing thread by its id.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit

internal sealed interface DailyEditChatRoute {
    data class NewConversation(
        val prompt: String,
        val display: String,
    ) : DailyEditChatRoute

    data class ExistingThread(
        val threadId: String,
    ) : DailyEditChatRoute
}
