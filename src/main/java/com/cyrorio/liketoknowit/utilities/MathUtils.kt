/*
 * Formats counts for display: [reduceNumber] picks a suffix by magnitude, divides, and rounds the
 * result to one decimal with [round].
 */
package com.cyrorio.liketoknowit.utilities

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

object MathUtils {

    /** [number] shortened for display: 999, 1.2K, 34.5K, 1.2M, 3B. */
    @JvmStatic
    fun reduceNumber(number: Int): String = reduceNumber(number.toLong())

    @JvmStatic
    fun reduceNumber(number: Long): String {
        val abs = kotlin.math.abs(number)
        val (divisor, suffix) = when {
            abs >= 1_000_000_000L -> 1_000_000_000.0 to "B"
            abs >= 1_000_000L -> 1_000_000.0 to "M"
            abs >= 1_000L -> 1_000.0 to "K"
            else -> return number.toString()
        }
        // Example: 1_234 / 1000 = 1.234, rounded to 1.2, gives "1.2K"; -1_500 keeps its sign and
        // gives "-1.5K".
        val value = round((number / divisor).toFloat(), 1)
        // A whole result drops its decimal, so 45_000 gives "45K", not "45.0K".
        val text = if (value % 1f == 0f) value.toLong().toString() else String.format(Locale.US, "%.1f", value)
        return text + suffix
    }

    /** [value] rounded half up to [decimals] decimals. */
    @JvmStatic
    fun round(value: Float, decimals: Int): Float =
        BigDecimal(value.toString()).setScale(decimals, RoundingMode.HALF_UP).toFloat()
}
