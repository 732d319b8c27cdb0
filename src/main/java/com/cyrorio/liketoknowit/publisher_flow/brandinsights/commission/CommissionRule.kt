/*
 * Models one advertiser's commission terms and derives display text: a readable tier name and, for
 * fixed rates, a percent label.
 */
package com.cyrorio.liketoknowit.publisher_flow.brandinsights.commission

import java.util.Locale

internal data class CommissionRule(
    val advertiserId: String,
    val tierCode: String,
    val rateType: String,
    val rateValue: String,
) {
  /**
   * Known tier codes use their enum display name; other codes are split at camel-case boundaries
   * instead.
   */
  val tierDisplayName: String
    get() = TierDisplayName.fromTierCode(tierCode)?.displayName
        ?: TierDisplayName.splitCamelCase(tierCode)

  val isVariableRate: Boolean
    get() = rateType == RATE_TYPE_PERCENT_ADD

  /** Commission percent for display, e.g. `3.5%` for rateValue `0.035`. */
  val commissionRateLabel: String?
    get() {
      if (isVariableRate) return null
      // A rateValue that is not numeric gives no label.
      val ratePercent = rateValue.toDoubleOrNull()?.times(100.0) ?: return null
      // Locale.US fixes the dot the trimming relies on: 0.035 gives 3.50 and then 3.5%, and 0.1
      // gives 10.00 and then 10%.
      val formatted = String.format(Locale.US, "%.2f", ratePercent)
      val trimmed =
          if (formatted.contains('.')) formatted.trimEnd('0').trimEnd('.') else formatted
      return "$trimmed%"
    }

  companion object {
    const val RATE_TYPE_PERCENT_ADD = "RATE_TYPE_PERCENT_ADD"
  }
}
