/*
 * Formats epoch millis or a Date with a DateFormat entry, and parses strings back to millis. A
 * null string fails the same way as unparsable text, with a ParseException that DateConverter
 * turns into 0.
 */
package com.cyrorio.liketoknowit.utilities

import java.text.ParseException
import java.util.Date

object DateFormatter {

    @JvmStatic
    fun getFormattedDate(timeInMillis: Long, format: DateFormat): String = format.format(Date(timeInMillis))

    @JvmStatic
    fun getFormattedDate(date: Date, format: DateFormat): String = format.format(date)

    /** The epoch millis of [date]; throws ParseException when it is null or does not parse. */
    @JvmStatic
    @Throws(ParseException::class)
    fun getTimeInMills(date: String?, format: DateFormat): Long =
        format.parse(date ?: throw ParseException("null", 0)).time

    /** The same as [getTimeInMills]. */
    @JvmStatic
    @Throws(ParseException::class)
    fun getDate(date: String?, format: DateFormat): Long = getTimeInMills(date, format)
}
