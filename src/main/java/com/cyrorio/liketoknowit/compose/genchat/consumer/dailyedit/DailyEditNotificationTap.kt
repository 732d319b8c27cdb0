package com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit

/**
 * Opens GenChat when a [status] is present; otherwise uses the trimmed [deeplinkUrl] when it is
 * not empty, falling back to GenChat without a status.
 */
internal fun resolveDailyEditNotificationOpenTarget(
    status: DailyEditStatus?,
    deeplinkUrl: String,
): DailyEditNotificationOpenTarget {
    // A present status always takes priority over the deeplink, even a non-blank one.
    if (status != null) {
        return DailyEditNotificationOpenTarget.GenChat(status)
    }
    // Whitespace-only URLs count as empty and fall through to GenChat.
    val trimmedUrl = deeplinkUrl.trim()
    if (trimmedUrl.isNotEmpty()) {
        return DailyEditNotificationOpenTarget.Deeplink(trimmedUrl)
    }
    return DailyEditNotificationOpenTarget.GenChat(null)
}
