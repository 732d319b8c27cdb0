package com.cyrorio.liketoknowit.publisher_flow.brandinsights

import applicationstorage.ApplicationStorage
import models.creatoranalytics.modern.AdvertiserStatsResponse
import models.creatoranalytics.modern.FixedDateRange
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Debug-only helpers that bypass network and gating to exercise Brand Insights UI.
 *
 * - [isFakeStatsEnabled]: return a fake [AdvertiserStatsResponse] for immediate value display.
 * - [isForceEligibleEnabled]: bypass commission-profile eligibility gating.
 *
 * Whenever either toggle is off (or storage is unavailable) these return null / false and all
 * callers fall through to real behavior.
 */
internal object BrandInsightsDebug : KoinComponent {
    /**
     * Resolved lazily on first access, so a missing Koin definition throws only when a toggle is
     * read.
     */
    private val applicationStorage: ApplicationStorage by inject()

    /**
     * Any failure resolving storage, including Koin not being started, yields null so every toggle
     * reads as off.
     */
    private fun storageOrNull(): ApplicationStorage? =
        try { applicationStorage } catch (_: Throwable) { null }

    /**
     * Comparing to true treats a null debugConfig or null flag as disabled.
     */
    fun isFakeStatsEnabled(): Boolean =
        storageOrNull()?.debugConfig?.fakeBrandInsightsData == true

    fun isForceEligibleEnabled(): Boolean =
        storageOrNull()?.debugConfig?.forceBrandInsightsEligible == true

    /** Debug avatar URL for rendering checks, or null when fake stats are off. */
    fun debugAvatarUrlOrNull(): String? =
        if (isFakeStatsEnabled()) {
            DEBUG_AVATAR_URL
        } else {
            null
        }

    /**
     * Fixed fake stats per date range used when the debug toggle is ON.
     * Only the id and display name come from the caller; all other fields are fixed so UI
     * formatting can be verified.
     */
    fun fakeStats(advertiserId: String, advertiserName: String, range: FixedDateRange): AdvertiserStatsResponse {
        // A blank or whitespace-only name falls back to the fixed demo name so the header never
        // renders empty.
        val name = advertiserName.takeIf { it.isNotBlank() } ?: FALLBACK_NAME
        // A non-numeric advertiserId becomes 0 rather than throwing, so fake stats work for any id
        // string.
        val id = advertiserId.toLongOrNull() ?: 0L
        // Each range returns larger totals than the last, so switching ranges visibly changes
        // every value.
        return when (range) {
            FixedDateRange.WEEK -> AdvertiserStatsResponse(
                advertiserId = id, advertiserName = name, currency = "USD",
                commissions = 128.40, gmv = 1840.00, clicks = 412,
                orders = 30,
                tierName = FAKE_TIER_CODE, customCommissionRate = FAKE_COMMISSION_RATE
            )
            // Any range other than WEEK and MONTH_TO_DATE shares the largest fixed set below.
            FixedDateRange.MONTH_TO_DATE -> AdvertiserStatsResponse(
                advertiserId = id, advertiserName = name, currency = "USD",
                commissions = 305.10, gmv = 4120.00, clicks = 968,
                orders = 68,
                tierName = FAKE_TIER_CODE, customCommissionRate = FAKE_COMMISSION_RATE
            )
            else -> AdvertiserStatsResponse(
                advertiserId = id, advertiserName = name, currency = "USD",
                commissions = 612.75, gmv = 8730.00, clicks = 2043,
                orders = 142,
                tierName = FAKE_TIER_CODE, customCommissionRate = FAKE_COMMISSION_RATE
            )
        }
    }

    // Centrally configured fake commission profile values for the debug path.
    private const val FAKE_TIER_CODE = "TargetAmbassador"
    /**
     * Expressed in percent units, not a fraction: 7.0 formats as "Earn up to 7%".
     */
    private const val FAKE_COMMISSION_RATE = 7.0
    private const val FALLBACK_NAME = "Demo Brand"

    // Remote image used by debug mode to preview logo rendering.
    private const val DEBUG_AVATAR_URL =
        "https://media.example/brand_images/demo/profile_image/demo.png"
}
