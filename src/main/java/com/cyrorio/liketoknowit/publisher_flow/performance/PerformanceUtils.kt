/*
 * Provides stateless helpers that the performance screens use to turn raw stat strings and epoch
 * milliseconds into display text. The number helpers share one regex that keeps only digits and
 * dots, and formatSalesAmount chains getCurrencySymbol, isNumeric, parseNumber and formatNumber
 * together. Dates use the device locale and time zone, and today's date is shown as a localized
 * word.
 */
package com.cyrorio.liketoknowit.publisher_flow.performance

import android.content.Context
import android.text.format.DateFormat
import android.text.format.DateUtils
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.utilities.DateConverter
import common.extensions.KotlinExtensions.toDoubleOrZero
import java.text.DecimalFormat
import java.text.NumberFormat
import java.time.Instant
import java.util.Currency
import java.util.Locale

object PerformanceUtils {
    /**
     * Only one leading "$" is removed, so "$$5" becomes "$5". Any other prefix is kept.
     */
    fun removeDollar(number: String): String {
        return if (number.startsWith("\$")) {
            number.slice(1..<number.length)
        } else {
            number
        }
    }

    /**
     * Groups thousands with the locale's separator, so 1234567 becomes "1,234,567" in an English
     * locale. If the number format is not a DecimalFormat, the plain number is returned.
     */
    fun formatNumber(number: Int): String {
        return try {
            val formatter = NumberFormat.getNumberInstance(Locale.getDefault()) as DecimalFormat
            formatter.applyPattern("###,###,###")
            formatter.format(number)
        } catch (e: Exception) {
            "${number}"
        }
    }

    /**
     * The value uses the locale's currency layout with the currency set from currencyCode.
     */
    fun formatCurrency(numberString: String, currencyCode: String): String {
        try {
            val doubleValue = numberString.toDoubleOrZero()
            val formatter = NumberFormat.getCurrencyInstance(Locale.getDefault())
            formatter.currency = Currency.getInstance(currencyCode)

            return formatter.format(doubleValue)
        } catch (e: NumberFormatException) {
            return "${Currency.getInstance(currencyCode).symbol}${removeDollar(numberString)}"
        }
    }

    /**
     * Input with no digit or dot is always false, because stripping leaves an empty string. A
     * NumberFormatException is also read as false.
     */
    fun isNumeric(number: String) : Boolean {
        return try {
            number.replace(regex,"")
                .takeIf { it.isNotEmpty() }
                ?.toDoubleOrZero() != null
        } catch (e: NumberFormatException) {
            false
        }
    }
    /**
     * Initialized when the object is set up, so it is ready before any method that uses it runs.
     */
    val regex = "[^0-9.]".toRegex()

    /**
     * For example, "1,234.9 units" is stripped to "1234.9" and truncated to 1234.
     */
    fun parseNumber(number: String): Int {
        return number
            .replace(regex, "")
            .toDoubleOrZero()
            .toInt()
    }

    fun getCurrencySymbol(string: String) : String {
        // \p{Sc} matches any Unicode currency-symbol character, so "€12" gives "€".
        val regex = Regex("\\p{Sc}")
        return regex.find(string)?.value ?: ""
    }
    /**
     * Blank input gives "0". Text with a currency symbol is returned as is. Numeric text is
     * grouped with its decimals dropped, so "1234.5" becomes "1,234". Anything else is returned
     * unchanged.
     */
    fun formatSalesAmount(salesIn: String) : String {
        if (salesIn.isBlank()) {
            return "0"
        }

        if (getCurrencySymbol(salesIn).isNotEmpty()) {
            return salesIn
        }
        return if (isNumeric(salesIn)) {
            formatNumber(parseNumber(salesIn))
        }
        else {
            salesIn
        }
    }

    fun getDateAtMidnightMillis(date: String): Long {
        // Expects an ISO-8601 instant string with a zone designator and throws if the text does
        // not parse. The instant is converted as given.
        return Instant.parse(date).toEpochMilli()
    }

    fun getDateMillis(date: String): Long {
        return DateConverter.toMillis(date)
    }

    fun getLongFormattedDate(dateInMillis: Long, context: Context): String {
        // isToday compares against the current day in the device time zone.
        return if (DateUtils.isToday(dateInMillis)) {
            context.getString(R.string.today)
        } else {
            val pattern = "EEEE MMMM dd, yyyy"
            DateFormat.format(pattern, dateInMillis).toString()
        }
    }

    fun getShortFormattedDate(dateInMillis: Long, context: Context): String {
        return if (DateUtils.isToday(dateInMillis)) {
            context.getString(R.string.today)
        } else {
            // Short form, for example a weekday, month and day such as "Mon Jan 5" in an English
            // locale.
            val pattern = "EEE MMM d"
            DateFormat.format(pattern, dateInMillis).toString()
        }
    }
}
