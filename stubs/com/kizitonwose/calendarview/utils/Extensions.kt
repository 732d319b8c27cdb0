// Stand-in for the CalendarView 1.x library's date helpers (com.kizitonwose.calendarview.utils).
package com.kizitonwose.calendarview.utils

import java.time.LocalDate
import java.time.YearMonth

/** The month that this date falls in. */
val LocalDate.yearMonth: YearMonth
    get() = YearMonth.of(year, month)
