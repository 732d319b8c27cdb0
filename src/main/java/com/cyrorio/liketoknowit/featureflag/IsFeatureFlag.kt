/*
 * Most gates are plain lookups, evaluated on every call. A few pass whole Experiments definitions
 * to evaluate, every video start-up part follows one experiment, the low data gates are answered
 * by LowDataFlagSnapshot, and several gates are fixed constants. The two latched gates each keep a
 * nullable volatile field: null means not yet read, the first read stores the flag, and the reset
 * sets null again. returnDelimiterFeatureFlags joins the presentation string of each flag
 * getAllFlags returns; for example, with "," two on flags become one comma-separated string.
 */
package com.cyrorio.liketoknowit.featureflag

import applicationstorage.ApplicationStorage
import com.cyrorio.liketoknowit.featureflag.openfeature.Experiments
import com.cyrorio.liketoknowit.featureflag.openfeature.InMemoryFeatureProvider
import com.cyrorio.liketoknowit.featureflag.openfeature.OpenFeatureClient
import java.util.Locale
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The app's feature gates, read through [OpenFeatureClient] with the in-app defaults of
 * [InMemoryFeatureProvider.defaultFlags]. Interest-led discovery and the discover search merge are
 * latched: read once per session, so a screen never flips mid-session, until their reset is called.
 */
object IsFeatureFlag : KoinComponent {

    /** The app's stored settings; its debug config overrides some gates (e.g. the fake sale date). */
    val applicationStorage: ApplicationStorage by inject()

    /**
     * Volatile, so a value latched on one thread is seen by readers on others.
     */
    @Volatile
    private var interestLedDiscoveryLatch: Boolean? = null

    @Volatile
    private var discoverSearchMergeLatch: Boolean? = null

    /**
     * A key absent from defaultFlags falls back to false.
     */
    private fun flag(key: String): Boolean =
        OpenFeatureClient.getBooleanValue(key, InMemoryFeatureProvider.defaultFlags[key] ?: false)

    /**
     * Not latched, so it may change from one call to the next.
     */
    fun useNetworkCache(): Boolean = flag("browse-1720-use-ktor-network-cache")

    fun interestLedDiscoveryEnabled(): Boolean =
        interestLedDiscoveryLatch ?: flag("android-1703-interest-led-onboarding").also { interestLedDiscoveryLatch = it }

    fun resetInterestLedDiscoverySessionLatch() {
        // The next read evaluates the flag again and latches whatever it then gives.
        interestLedDiscoveryLatch = null
    }

    fun discoverSearchMergeEnabled(): Boolean =
        discoverSearchMergeLatch ?: flag("discover-search-merge").also { discoverSearchMergeLatch = it }

    fun resetDiscoverSearchMergeSessionLatch() {
        // Affects only later reads; values already handed out stay as they were.
        discoverSearchMergeLatch = null
    }

    fun showBrandProfileOnAutoSearchResult(): Boolean = flag("android-812-show-brand-profile-on-auto-search-result")

    fun showBrandProfileOnGlobalSearchResult(): Boolean = flag("android-688-show-brand-profile-on-global-search-result")

    fun showBrandProfileAllElements(): Boolean = flag("anroid-653-show-brand-profile-all-elements")

    /** The same as [showBrandProfileAllElements]. */
    val showBrandProfileAllElements: Boolean
        /**
         * Java sees this getter as showBrandProfileAllElementsNow(); like the function, it
         * evaluates on every read.
         */
        @JvmName("showBrandProfileAllElementsNow") get() = showBrandProfileAllElements()

    fun showBrandRepost(): Boolean = flag("android-919-brand-repost-flag")

    fun showCartShopify(): Boolean = flag("android-823-show-cart-shopify")

    fun showDailyDrops(): Boolean = flag("and-cc-2345-show-daily-drops")

    fun showDailyDropAvatarOnShop(): Boolean = flag("and-and-55-show-daily-drop-avatar-on-shop-page")

    fun showNoTaggedProductsPhrase(): Boolean = flag("cc-2139-no-tagged-products")

    fun showVerticalVideoFeed(): Boolean = flag("and-and-201-show-vertical-video-feed")

    fun useNativeInsteadOfWebPostingFlow(): Boolean = flag("cc-2123-use-native-instead-of-web-posting-flow")

    fun useProductLimitsWhenAddingProducts(): Boolean = flag("cc-1874-use-product-limits-when-adding-products")

    fun newCommissionsHeaderForCreatorsInThisFlag(): Boolean =
        flag("android-perf-931-new-commissions-header-for-creators-in-this-flag")

    fun addPreStageHeaderForPresentationService(): Boolean = flag("mobile-combine-add-prestaged-header")

    fun watchBanditRecommendationsEnabled(): Boolean = flag("cds-1540-watch-bandit-recommendations")

    fun allowInAppUpdate(): Boolean = flag("android-562-allow-in-app-update")

    fun ageSignalsEnabled(): Boolean = flag("android-1643-age-signals")

    /**
     * evaluate takes a whole experiment definition from Experiments rather than a key and a
     * default.
     */
    fun dailyEditEnabled(): Boolean = OpenFeatureClient.evaluate(Experiments.dailyEdit)

    fun genChatDiscoverEntryPointsEnabled(): Boolean = OpenFeatureClient.evaluate(Experiments.genChatDiscoverEntry)

    fun launchdarklyRemoteVerification(): Boolean = OpenFeatureClient.evaluate(Experiments.launchdarklyRemoteVerification)

    /** The video start-up work as a whole; the videoStartup* parts below follow it. */
    fun videoStartupOptimizations(): Boolean = OpenFeatureClient.evaluate(Experiments.videoStartupOptimizations)

    /**
     * Each part calls videoStartupOptimizations on every read, so no part can be on while another
     * is off.
     */
    fun videoStartupInlineHandoff(): Boolean = videoStartupOptimizations()

    fun videoStartupHlsChunkless(): Boolean = videoStartupOptimizations()

    fun videoStartupPreloadManager(): Boolean = videoStartupOptimizations()

    fun videoStartupSharedBandwidthMeter(): Boolean = videoStartupOptimizations()

    fun videoStartupLegacyViewerAsync(): Boolean = videoStartupOptimizations()

    fun videoStartupFullBleedLowerBuffer(): Boolean = videoStartupOptimizations()

    fun videoStartupDeepWarm(): Boolean = videoStartupOptimizations()

    /**
     * Each low data gate forwards to LowDataFlagSnapshot, which decides its value.
     */
    fun forceLowDataMode(): Boolean = LowDataFlagSnapshot.forceLowDataMode()

    fun lowDataImages(): Boolean = LowDataFlagSnapshot.lowDataImages()

    fun lowDataVideoQuality(): Boolean = LowDataFlagSnapshot.lowDataVideoQuality()

    fun lowDataSkipDeepWarm(): Boolean = LowDataFlagSnapshot.lowDataSkipDeepWarm()

    fun lowDataMeasuredThroughput(): Boolean = LowDataFlagSnapshot.lowDataMeasuredThroughput()

    fun lowDataSkipAllPreload(): Boolean = LowDataFlagSnapshot.lowDataSkipAllPreload()

    /** Guest browsing has no flag; it stays off. */
    fun allowGuestAccess(): Boolean = false

    /** The country influencer carousel has no flag; it stays off. */
    fun countryInfluencerEnabledFlag(): Boolean = false

    /** A debug switch with no flag; it stays off. */
    fun debugShowAllHomeFeedBreakersAfterPostThree(): Boolean = false

    /** The alternate follow coordination has no flag; it stays off. */
    fun shouldEnableAlternateFollowCoordination(): Boolean = false

    /** The country code the content is localised for: the device's country, "US" when unset. */
    fun returnLocaleFromFeatureFlag(): String = Locale.getDefault().country.ifBlank { "US" }

    /**
     * The flags that are on, joined with [delimiterPrefix], for the presentation service. With
     * [nestedValues] every flag is listed as "key=on" or "key=off" instead; [experiments] are the
     * treatments an on flag must match.
     */
    fun returnDelimiterFeatureFlags(
        delimiterPrefix: String,
        nestedValues: Boolean = false,
        experiments: List<String> = emptyList(),
    ): String = OpenFeatureClient.getAllFlags(isOn = !nestedValues, treatments = experiments)
        .joinToString(delimiterPrefix) { it.presentationString }
}
