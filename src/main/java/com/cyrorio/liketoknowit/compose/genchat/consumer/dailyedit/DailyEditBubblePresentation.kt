/*
 * Layout variants passed to DailyEditEntryBubble as presentation; the sample bubbles all use
 * CarouselTile.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit

internal enum class DailyEditBubblePresentation {
    CarouselTile,
    NotificationLeading,
}
