/*
 * Describes one serializable chat message and derives display facts from its optional fields.
 * messageType picks a category by precedence. formattedTime turns the UTC publish timestamp into a
 * short readable label, and yields an empty string when the value is absent or unparsable.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import kotlinx.serialization.Serializable

@Serializable
data class ChatMessage(
    val id: String,
    val caption: String? = null,
    val profileId: String? = null,
    val publishedAt: String? = null,
    val heroImage: String? = null,
    val heroImageWidth: Int = 0,
    val heroImageHeight: Int = 0,
    val videoMediaId: String? = null,
    val shareUrl: String? = null,
    val mediaObjectIds: List<String> = emptyList(),
    val commentCount: Int = 0
) {
    val messageType: ChatMessageType
        get() = when {
            videoMediaId != null -> ChatMessageType.VIDEO
            heroImage != null -> ChatMessageType.IMAGE
            caption?.contains("http") == true -> ChatMessageType.LINK
            else -> ChatMessageType.TEXT
        }

    val hasMedia: Boolean
        get() = heroImage != null || videoMediaId != null

    val formattedTime: String
        get() {
            if (publishedAt == null) return ""
            // Tries the millisecond UTC pattern first, then falls back to whole seconds. The
            // display formatter has no zone set, so the output uses the device's default zone.
            return try {
                val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                formatter.timeZone = TimeZone.getTimeZone("UTC")
                val date = formatter.parse(publishedAt)
                if (date != null) {
                    val displayFormatter = SimpleDateFormat("MMM d, h:mm a", Locale.US)
                    displayFormatter.format(date)
                } else ""
            } catch (_: Exception) {
                try {
                    val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
                    formatter.timeZone = TimeZone.getTimeZone("UTC")
                    val date = formatter.parse(publishedAt)
                    if (date != null) {
                        val displayFormatter = SimpleDateFormat("MMM d, h:mm a", Locale.US)
                        displayFormatter.format(date)
                    } else ""
                } catch (_: Exception) {
                    ""
                }
            }
        }
}
