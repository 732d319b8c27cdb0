/*
 * Converts second-based timestamps to milliseconds before handing them to Android's DateUtils or
 * comparing them with a Calendar. The string form first parses an ISO time, trying several
 * formats.
 */
package com.cyrorio.liketoknowit.utilities

import android.text.format.DateUtils
import java.util.Calendar
import java.util.concurrent.TimeUnit

/*
 * Dates of the activity feed cards. A card's time is in seconds since the epoch.
 */

/** True when [createdSeconds] falls on today's date. */
fun isToday(createdSeconds: Long): Boolean = DateUtils.isToday(TimeUnit.SECONDS.toMillis(createdSeconds))

/** True when [createdSeconds] falls within the last seven days (today included). */
fun isWithinWeek(createdSeconds: Long): Boolean {
    // This is midnight six days back: seen on a Friday, it is the start of the previous Saturday,
    // so the window spans seven calendar dates.
    val weekAgo = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        add(Calendar.DAY_OF_YEAR, -6)
    }.timeInMillis
    return TimeUnit.SECONDS.toMillis(createdSeconds) >= weekAgo
}

/** How long ago this time (seconds since the epoch) was, e.g. "5 minutes ago". */
fun Long.relativeDate(): String = DateUtils.getRelativeTimeSpanString(
    TimeUnit.SECONDS.toMillis(this),
    System.currentTimeMillis(),
    DateUtils.MINUTE_IN_MILLIS,
).toString()

/** How long ago [isoDate] (an ISO-8601 time such as a post's publishedAt) was; empty when it can't be read. */
fun relativeDate(isoDate: String): String {
    // Formats are tried in order and the first that parses wins; a parse failure is caught and
    // moves on to the next format.
    val millis = listOf(DateFormat.API_DATE_FORMAT_ZONE, DateFormat.API_DATE_FORMAT, DateFormat.WISH_COUNT_DATE_FORMAT)
        .firstNotNullOfOrNull { format -> runCatching { format.parse(isoDate).time }.getOrNull() } ?: return ""
    return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()
}
