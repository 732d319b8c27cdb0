/*
 * Renders a one-line caption that says how long ago an API date string was, with an optional
 * location in front. ShowPublishedAt parses the date, getAgo sorts the elapsed seconds into a
 * minute, hour, day, week, month or year bucket, and getAgoText builds either a short form such as
 * "3h" or a full phrase from string resources. A month counts as 31 days and a year as 365 days.
 */
package com.cyrorio.liketoknowit.compose.brands

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.galnerel.runway.foundations.RunwayTypography
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.utilities.DateFormat
import com.cyrorio.liketoknowit.utilities.DateFormatter
import org.joda.time.DateTime

const val SECONDS_PER_MINUTE = 60L
const val SECONDS_PER_HOUR = 60 * 60L
const val SECONDS_PER_DAY = 24 * 60 * 60L
const val SECONDS_PER_WEEK = 7 * 24 * 60 * 60L
const val SECONDS_PER_MONTH = 31 * 24 * 60 * 60L
const val SECONDS_PER_YEAR = 365 * 24 * 60 * 60L
/**
 * Each range is half-open, so exactly 3600 seconds falls in hours, not minutes. Negative elapsed
 * times (a date in the future) and times of 100 years or more match no range.
 */
val minutesRange = 0 until SECONDS_PER_HOUR
val hoursRange = SECONDS_PER_HOUR until SECONDS_PER_DAY
val daysRange = SECONDS_PER_DAY until SECONDS_PER_WEEK
val weeksRange = SECONDS_PER_WEEK until SECONDS_PER_MONTH
val monthsRange = SECONDS_PER_MONTH until SECONDS_PER_YEAR
val yearsRange = SECONDS_PER_YEAR until SECONDS_PER_YEAR * 100

const val aMinute = 60L
const val anHour = aMinute * aMinute
const val aDay = 24 * anHour
const val aWeek = 7 * aDay
const val aMonth = 31 * aDay
const val aYear = 365 * aDay

@Composable
fun ShowPublishedAt(
    apiDate: String?,
    abbreviated: Boolean = false,
    color: Color = Color.White,
    paddingValues: PaddingValues = PaddingValues(),
    location: String? = null,
) {
    val context: Context = LocalContext.current
    apiDate?.let {
        // The result is remembered per date string, so parsing reruns only when apiDate changes.
        // If parsing fails, the current time is used, which shows as the smallest minute bucket.
        val publishedTime = remember(it) {
            try {
                DateFormatter.getTimeInMills(it, DateFormat.API_DATE_FORMAT)
            } catch (e: Exception) {
                System.currentTimeMillis()
            }
        }
        // This is recomputed against the clock on every recomposition; only the parsed timestamp
        // is cached.
        var ago = getAgo(publishedTime, abbreviated, context)
        // With both parts present the text becomes "location · ago". With only a location, the
        // location alone is shown. Otherwise the blank text stays empty.
        if (ago.isNotBlank() && !location.isNullOrBlank()) {
            ago = "$location \u00b7 $ago"
        } else if(ago.isBlank() && !location.isNullOrBlank()) {
            ago = location
        } else if(ago.isBlank()) {
            ago = ""
        }
        Text(
            text = ago,
            modifier = Modifier
                    .padding(paddingValues),
            maxLines = 1,
            style = mergeColor(RunwayTypography.caption2, color)
        )
    }
}

private fun getAgo(publishedAt: Long, abbreviated: Boolean = false, context: Context): String {
    val now = DateTime.now()
    val publishedTime = DateTime(publishedAt)
    // Integer division truncates toward zero, so 5399 ms ago counts as 5 seconds.
    val secondsAgo = (now.millis - publishedTime.millis) / 1000L
    // The first matching range wins, and its count is truncated. For example, 5400 seconds is in
    // hoursRange, and 5400 / 3600 = 1, which gives the singular hour text.
    if (secondsAgo in minutesRange) {
        return getAgoText(secondsAgo / SECONDS_PER_MINUTE,
            if (abbreviated) "m" else null,
            R.string.a_minute_ago, R.string.minutes_ago, context)
    }
    if (secondsAgo in hoursRange) {
        return getAgoText(secondsAgo / SECONDS_PER_HOUR,
            if (abbreviated) "h" else null,
            R.string.an_hour_ago, R.string.hours_ago, context)
    }
    if (secondsAgo in daysRange) {
        return getAgoText(secondsAgo / SECONDS_PER_DAY,
            if (abbreviated) "d" else null,
            R.string.a_day_ago, R.string.days_ago, context)
    }
    if (secondsAgo in weeksRange) {
        return getAgoText(secondsAgo / SECONDS_PER_WEEK,
            if (abbreviated) "w" else null,
            R.string.a_week_ago, R.string.weeks_ago, context)
    }
    if (secondsAgo in monthsRange) {
        return getAgoText(secondsAgo / SECONDS_PER_MONTH,
            if (abbreviated) "mo" else null,
            R.string.a_month_ago, R.string.months_ago, context)
    }
    if (secondsAgo in yearsRange) {
        return getAgoText(secondsAgo / SECONDS_PER_YEAR,
            if (abbreviated) "y" else null,
            R.string.a_year_ago, R.string.years_ago, context)
    }
    // Times outside every range yield an empty string, which ShowPublishedAt treats as blank.
    return ""
}

private fun getAgoText(
    numberOf: Long,
    abbreviated: String?,
    singularStringRes: Int,
    pluralStringRes: Int,
    context: Context
): String =
    if (isPlural(numberOf)) {
        abbreviated?.let {
          "${numberOf}$abbreviated ${context.getString(R.string.ago)}"
        } ?: run {
            "${context.getString(R.string.posted)} $numberOf ${context.getString(pluralStringRes)}"
        }
    } else {
        // A count of 0 also lands here, because only counts above 1 are plural. So 30 seconds,
        // which is 0 minutes, still reads as "1m" or the one-minute text.
        abbreviated?.let {
            "1$abbreviated ${context.getString(R.string.ago)}"
        } ?: run {
            "${context.getString(R.string.posted)} ${context.getString(singularStringRes)}"
        }
    }

private fun isPlural(number: Long) = number > 1
