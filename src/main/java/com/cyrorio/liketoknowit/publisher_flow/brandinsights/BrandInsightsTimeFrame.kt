package com.cyrorio.liketoknowit.publisher_flow.brandinsights

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

import models.creatoranalytics.modern.FixedDateRange

/** Time-frame selector. Each maps to a [FixedDateRange] and a display label. */
enum class BrandInsightsTimeFrame(val fixedDateRange: FixedDateRange, val displayTitle: String) {
    WEEK(FixedDateRange.WEEK, "Last 7 days"),
    MONTH(FixedDateRange.MONTH, "Last 30 days"),
    MONTH_TO_DATE(FixedDateRange.MONTH_TO_DATE, "This month");

    /**
     * Printable date range of this time frame, ending on [today].
     * [today] defaults to the current date.
     */
    fun dateRangeString(today: LocalDate = LocalDate.now()): String {
        // Ranges include today, for example today Mar 15 gives Mar 9 for WEEK and Mar 1 for
        // MONTH_TO_DATE.
        val start = when (this) {
            WEEK -> today.minusDays(6) // 7 days inclusive of today
            MONTH -> today.minusDays(29) // 30 days inclusive of today
            MONTH_TO_DATE -> today.withDayOfMonth(1)
        }
        // The separator is an en dash, giving "Mar 9, 2024 – Mar 15, 2024".
        return FORMATTER.format(start) + " \u2013 " + FORMATTER.format(today)
    }

    companion object {
        val DEFAULT = MONTH
        /**
         * The US locale keeps month abbreviations in English whatever the device locale.
         */
        private val FORMATTER = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US)
    }
}
