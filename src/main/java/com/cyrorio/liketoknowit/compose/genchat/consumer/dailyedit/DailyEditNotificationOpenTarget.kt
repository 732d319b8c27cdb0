package com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit

/** Where the user should land after tapping a Daily Edit notification. */
internal sealed interface DailyEditNotificationOpenTarget {
    /**
     * A null status still means GenChat, opened without a specific entry.
     */
    data class GenChat(val status: DailyEditStatus?) : DailyEditNotificationOpenTarget
    data class Deeplink(val url: String) : DailyEditNotificationOpenTarget
}
