/*
 * Each entry pairs a pattern with whether it is written in UTC. The patterns that write a quoted Z
 * use UTC, and the others use the device's default time zone. All of them use the US locale, so
 * digits and separators do not follow the user's language.
 */
package com.cyrorio.liketoknowit.utilities

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The date patterns the API and the trackers use. Each call makes its own SimpleDateFormat, so
 * the entries are safe to use from any thread.
 */
enum class DateFormat(private val pattern: String, private val utc: Boolean) {
    /**
     * The quoted Z is plain text, not a zone, so the time it labels is right only because the
     * formatter is set to UTC.
     */
    API_DATE_FORMAT("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", true),
    /**
     * XXX reads and writes offsets such as +02:00, or Z for UTC.
     */
    API_DATE_FORMAT_ZONE("yyyy-MM-dd'T'HH:mm:ssXXX", false),
    WISH_COUNT_DATE_FORMAT("yyyy-MM-dd'T'HH:mm:ss'Z'", true),
    AMPLITUDE_TRACKING_DATE_FORMAT("yyyy-MM-dd", false);

    fun formatter(): SimpleDateFormat = SimpleDateFormat(pattern, Locale.US).apply {
        if (utc) timeZone = TimeZone.getTimeZone("UTC")
    }

    /** Throws ParseException when [source] does not match the pattern. */
    @Throws(ParseException::class)
    fun parse(source: String): Date = formatter().parse(source) ?: throw ParseException(source, 0)

    fun format(date: Date): String = formatter().format(date)
}
