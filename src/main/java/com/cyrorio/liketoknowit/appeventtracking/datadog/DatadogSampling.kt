/*
 * Validates remote sample rates, keeping 0 to 100 as given and replacing anything else, such as
 * 150f or NaN, with 1f.
 */
package com.cyrorio.liketoknowit.appeventtracking.datadog

object DatadogSampling {
    const val DEFAULT_SAMPLE_RATE = 1f

    fun resolve(remoteSampleRate: Float): Float {
        return if (remoteSampleRate in 0f..100f) remoteSampleRate else DEFAULT_SAMPLE_RATE
    }

    fun resolveTracing(remoteSampleRate: Float): Float = resolve(remoteSampleRate)
}
