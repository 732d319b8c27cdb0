package com.cyrorio.liketoknowit.publisher_flow.brandinsights

import androidx.compose.runtime.mutableStateOf

import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.appeventtracking.TrackingInfo
import com.cyrorio.liketoknowit.publisher_flow.brandinsights.commission.CommissionProfileStore
import com.cyrorio.liketoknowit.publisher_flow.brandinsights.commission.CommissionRule
import com.cyrorio.liketoknowit.publisher_flow.brandinsights.commission.TierDisplayName

import common.CoroutineScope
import common.Repo
import common.models.ResponseCode

import java.util.concurrent.CancellationException

import kotlinx.coroutines.launch

import models.BrandProfile
import models.creatoranalytics.modern.AdvertiserStatsResponse

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

/**
 * Owns the per-brand stats response, loading flag, selected time frame and the fetched
 * brand profile.
 *
 * Optional `logoImageUrl` / `websiteUrl` params let a caller seed the header synchronously
 * without waiting for the profile fetch. The `tierBadgeText` / `commissionRateLabel` helpers
 * surface the brand-specific CommissionProfileStore lookup.
 */
class BrandInsightsVM(
    val advertiserId: String,
    val advertiserName: String,
    /**
     * Optional logo URL seeded by the caller. Used as the first source for the header logo.
     */
    val logoImageUrl: String? = null,
    /**
     * Optional website URL seeded by the caller. Used as the first source for the header
     * website URL.
     */
    val websiteUrl: String? = null
) : KoinComponent {
    /**
     * Resolved lazily through Koin, on the first fetch.
     */
    private val repo: Repo by inject()

    val stats = mutableStateOf<AdvertiserStatsResponse?>(null)
    val loading = mutableStateOf(false)
    val timeFrame = mutableStateOf(BrandInsightsTimeFrame.DEFAULT)

    /**
     * Fetched brand-level profile (logo / website / name). Populated async. When this resolves,
     * `resolvedName` prefers it, while `resolvedLogoUrl` / `resolvedWebsiteUrl` fall back to it
     * when the init values are missing or blank.
     */
    val profile = mutableStateOf<BrandProfile?>(null)

    /** Brand-specific commission rule, when the publisher has been assigned to this advertiser. */
    internal val commissionRule: CommissionRule?
        get() = CommissionProfileStore.commissionRule(advertiserId)

    /**
     * Header name: prefer (1) fetched profile name, then (2) stats response company name,
     * then (3) the nav-param name. The first non-blank value in that priority order wins.
     */
    val resolvedName: String
        get() = profile.value?.name?.takeIf { it.isNotBlank() }
            ?: stats.value?.advertiserName?.takeIf { it.isNotBlank() }
            ?: advertiserName

    /** Header logo: prefer (1) nav-param seed, then (2) fetched profile image. */
    fun resolvedLogoUrl(): String? =
        logoImageUrl?.takeIf { it.isNotBlank() }
            ?: profile.value?.logoImageUrl?.takeIf { it.isNotBlank() }

    /** Header website URL: prefer (1) nav-param seed, then (2) fetched profile URL. */
    fun resolvedWebsiteUrl(): String? =
        websiteUrl?.takeIf { it.isNotBlank() }
            ?: profile.value?.websiteUrl?.takeIf { it.isNotBlank() }

    /** Set once [start] has run, so repeated calls do not reload. */
    @Volatile private var started: Boolean = false

    fun start() {
        // Not atomic: two threads calling at once could both pass this check. The guard only
        // covers sequential calls.
        if (started) return
        started = true
        fetchProfile()
        refresh()
    }

    /**
     * Fetches the brand-level profile so the header can display name / logo / website even
     * when the stats endpoint returns nothing for them.
     * Fails open — a profile fetch error just means the header falls back to the
     * nav-param values.
     */
    private fun fetchProfile() {
        // A blank id would make the fetch pointless, so no request is made and the header uses the
        // nav-param values.
        if (advertiserId.isBlank()) return
        CoroutineScope.ioScope.launch {
            val fetched = try {
                repo.fetchBrandProfile(advertiserId).let {
                    it.takeIf { resp -> resp.responseCode == ResponseCode.Ok }?.data
                }
            } catch (e: CancellationException) {
                // Propagate so structured-concurrency cancellation is not swallowed.
                throw e
            } catch (t: Throwable) {
                timber.log.Timber.w(t, "BrandInsightsVM fetchBrandProfile")
                null
            }
            // Only a successful, non-null profile is published. On failure, the earlier profile
            // value (initially null) stays in place.
            if (fetched != null) {
                // Profile state is written on the main scope, like the other observable state.
                CoroutineScope.mainScope.launch {
                    profile.value = fetched
                }
            }
        }
    }

    fun selectTimeFrame(newTimeFrame: BrandInsightsTimeFrame) {
        // Re-selecting the current frame does not trigger a reload.
        if (timeFrame.value == newTimeFrame) return
        timeFrame.value = newTimeFrame
        refresh()
    }

    /**
     * Whether to render fake stats for this brand. Delegates to [BrandInsightsDebug].
     */
    val isFakeData: Boolean
        get() = BrandInsightsDebug.isFakeStatsEnabled()

    /** Incremented per stats request; only the latest request's response is applied. */
    private var statsRequestSeq: Int = 0

    fun refresh() {
        // Fake stats are set synchronously and skip the token and id checks, so they show even
        // when signed out.
        if (isFakeData) {
            stats.value = BrandInsightsDebug.fakeStats(
                advertiserId = advertiserId,
                advertiserName = advertiserName,
                range = timeFrame.value.fixedDateRange
            )
            loading.value = false
            return
        }

        // With no signed-in user or a blank token, nothing is requested and the loading flag is
        // never raised, so the screen stays on whatever stats it already has.
        val idToken = User.currentUser?.authToken?.id?.takeIf { it.isNotBlank() } ?: return
        if (advertiserId.isBlank()) return
        loading.value = true

        // Captured before launching, so a time-frame change during the request does not alter this
        // request's arguments. A response from an earlier request is ignored once a later one has
        // started.
        val requestSeq = ++statsRequestSeq
        val dateRange = timeFrame.value.fixedDateRange
        // Uses the currency of the stats already loaded, so after the first load a refresh keeps
        // that currency even when the user's region differs.
        val currency = resolveCurrency()
        CoroutineScope.ioScope.launch {
            val response = try {
                repo.modernCreatorAnalyticsRepo.fetchAdvertiserStats(
                    idToken = idToken,
                    advertiserId = advertiserId,
                    fixedDateRange = dateRange,
                    currency = currency,
                )
            } catch (e: CancellationException) {
                // Rethrow so coroutine cancellation propagates cleanly.
                throw e
            } catch (t: Throwable) {
                Timber.w(t, "BrandInsightsVM fetchAdvertiserStats")
                null
            }

            // Runs on the main scope so state writes stay on one thread. A failed, non-Ok or empty
            // response keeps the previous stats on screen, and the loading flag is cleared in
            // every case for the latest request.
            CoroutineScope.mainScope.launch {
                if (requestSeq != statsRequestSeq) return@launch
                if (response?.responseCode == ResponseCode.Ok && response.data != null) {
                    stats.value = response.data
                }
                loading.value = false
            }
        }
    }

    /**
     * Tier badge text (e.g. "Bronze"). Prefer the stored commission rule's tier, then the
     * tier name from analytics when present. Returns `null` when neither is available so
     * the header can omit the row.
     */
    fun tierBadgeText(): String? {
        // A rule with a blank tier code is ignored entirely, even if it carries a display name.
        commissionRule?.takeIf { it.tierCode.isNotBlank() }?.let {
            return it.tierDisplayName
        }
        val fromAnalytics = stats.value?.tierName?.takeIf { it.isNotBlank() }
        if (fromAnalytics != null) {
            // Known tier strings are normalised to their display name. Unknown ones are shown
            // unchanged rather than dropped.
            return TierDisplayName.fromDisplayString(fromAnalytics)?.displayName ?: fromAnalytics
        }
        return null
    }

    /**
     * User-facing commission rate summary: prefer the explicit `commissionRateLabel` string
     * from the commission rule, then fall back to the per-advertiser `customCommissionRate`
     * from the stats response.
     */
    fun commissionRateLabel(): String? =
        commissionRule?.commissionRateLabel?.let { "Earn up to $it" }
            ?: BrandInsightsFormatting.commissionRateLabelFromRate(stats.value?.customCommissionRate)

    private fun resolveCurrency(): String {
        // Order is stats currency, then the user's region currency, then USD. Blank values are
        // skipped at each step.
        stats.value?.currency?.takeIf { it.isNotBlank() }?.let { return it }
        User.currentUser?.influencerData?.region?.currency?.takeIf { it.isNotBlank() }?.let { return it }
        return DEFAULT_CURRENCY
    }

    companion object {
        /**
         * Last-resort currency when neither stats nor the user's region supply one.
         */
        private const val DEFAULT_CURRENCY: String = "USD"

        const val trackingName = "BrandInsightsScreen"
        val trackingInfo = TrackingInfo(
            trackNavigationName = "/page/brand-insights",
            viewTrackingName = "brand-insights",
            incrementPropertyName = "brand-insights",
            logNavigationEventName = "brand-insights"
        )
    }
}
