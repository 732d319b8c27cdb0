/*
 * Names where a daily edit is opened from; rawValue is the logged string.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit

enum class DailyEditEntryPoint(
    val rawValue: String,
) {
    DailyDropsCarousel(rawValue = "daily_drops_carousel"),
    ActivityCenterNotification(rawValue = "activity_center_notification"),
}
