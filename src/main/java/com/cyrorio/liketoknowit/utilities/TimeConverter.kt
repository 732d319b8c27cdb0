/*
 * Parses an ISO local time and reformats it for display in US 12-hour style.
 */
package com.cyrorio.liketoknowit.utilities

import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale

object TimeConverter {
    /** A 24-hour time such as "14:05" (seconds allowed) as "2:05 PM"; the input when it doesn't parse. */
    fun getTime12HourFormat(time24: String): String = try {
        // Example: "09:30:15" gives "9:30 AM", with the seconds dropped.
        LocalTime.parse(time24).format(DateTimeFormatter.ofPattern("h:mm a", Locale.US))
    } catch (e: Exception) {
        time24
    }
}
