package com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit

/** Daily Edit entry points, each with its raw string value. */
enum class DailyEditSurface(val rawValue: String) {
    /**
     * rawValue strings must stay stable because they are sent as surface identifiers.
     */
    DropsTile("daily_drops_tile"),
    ActivityNotification("activity_notification"),
}
