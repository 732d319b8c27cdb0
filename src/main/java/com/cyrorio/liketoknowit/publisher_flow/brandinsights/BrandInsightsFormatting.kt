/*
 * Turns nullable Brand Insights values into display strings with US locale formatting, returning
 * PLACEHOLDER whenever the value is null.
 */
package com.cyrorio.liketoknowit.publisher_flow.brandinsights

import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

object BrandInsightsFormatting {

    const val PLACEHOLDER = "--"

    fun formatCurrency(value: Double?, currency: String?): String {
        if (value == null) return PLACEHOLDER

        // Null or blank codes fall back to USD; an unknown code makes Currency.getInstance throw,
        // which is caught so the formatter keeps its default currency.
        val safeCurrency = currency.takeIf { !it.isNullOrBlank() } ?: DEFAULT_CURRENCY
        val formatter = NumberFormat.getCurrencyInstance(Locale.US).apply {
            maximumFractionDigits = 2
            try {
                this.currency = Currency.getInstance(safeCurrency)
            } catch (_: Throwable) {
                // Leave default currency format if the currency code is invalid.
            }
        }

        return formatter.format(value)
    }

    fun formatPercent(value: Double?): String {
        if (value == null) return PLACEHOLDER
        // The input is a fraction, so 0.1234 becomes "12.34%".
        return String.format(Locale.US, "%.2f%%", value * 100.0)
    }

    fun formatCount(value: Int?): String = value?.toString() ?: PLACEHOLDER

    fun commissionRateLabelFromRate(rate: Double?): String? {
        val safeRate = rate ?: return null
        if (safeRate <= 0.0) return null
        // The rate is already a percent, so 7.0 gives "Earn up to 7%" and 7.5 gives "Earn up to
        // 7.5%"; zero or negative rates return null.
        val percent = if (safeRate % 1.0 == 0.0) {
            String.format(Locale.US, "%.0f%%", safeRate)
        } else {
            String.format(Locale.US, "%s%%", trimTrailingZeros(safeRate))
        }
        return "Earn up to $percent"
    }

    private fun trimTrailingZeros(value: Double): String {
        val raw = value.toString()
        if (!raw.contains('.')) return raw
        return raw.trimEnd('0').trimEnd('.')
    }

    private const val DEFAULT_CURRENCY = "USD"
}
