/*
 * Converts between epoch millis and API date strings through DateFormatter in the UTC API pattern;
 * toMillis never throws, and it maps every failure, null included, to 0.
 */
package com.cyrorio.liketoknowit.utilities

/** API date strings (see [DateFormat.API_DATE_FORMAT]) to and from epoch millis. */
object DateConverter {

    @JvmStatic
    fun toDate(timeInMillis: Long): String = DateFormatter.getFormattedDate(timeInMillis, DateFormat.API_DATE_FORMAT)

    /** The epoch millis of [date]; 0 when it is null or does not parse. */
    @JvmStatic
    fun toMillis(date: String?): Long = try {
        DateFormatter.getTimeInMills(date, DateFormat.API_DATE_FORMAT)
    } catch (e: Exception) {
        0L
    }

    /** The same as [toMillis]. */
    @JvmStatic
    fun toTimestamp(date: String?): Long = toMillis(date)
}
