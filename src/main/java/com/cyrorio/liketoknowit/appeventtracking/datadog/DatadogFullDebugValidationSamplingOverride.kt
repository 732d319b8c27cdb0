/*
 * Lets a private preference flag force sampling to 100, but only when isEligible allows it.
 * Because isEligible returns false, resolve always returns the configured rate and enable writes
 * nothing.
 */
package com.cyrorio.liketoknowit.appeventtracking.datadog

import android.content.Context
import android.content.SharedPreferences

import androidx.core.content.edit

object DatadogFullDebugValidationSamplingOverride {
    private const val PREFERENCES = "datadog_coverage_validation"
    private const val FORCE_FULL_SAMPLING = "force_full_sampling"
    private const val FULL_SAMPLE_RATE = 100f

    fun resolve(context: Context, configuredRate: Float): Float =
        if (isEnabled(context)) FULL_SAMPLE_RATE else configuredRate

    fun enable(context: Context) {
        if (!isEligible()) {
            return
        }

        preferences(context).edit {
            putBoolean(FORCE_FULL_SAMPLING, true)
        }
    }

    /**
     * Does not check eligibility, so it removes a stored flag even when enable would refuse to set
     * one.
     */
    fun clear(context: Context) {
        preferences(context).edit {
            remove(FORCE_FULL_SAMPLING)
        }
    }

    /**
     * Both eligibility and the stored flag must hold, and a missing flag reads as false.
     */
    fun isEnabled(context: Context): Boolean =
        isEligible() && preferences(context).getBoolean(FORCE_FULL_SAMPLING, false)

    private fun isEligible(): Boolean = false

    private fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
}
