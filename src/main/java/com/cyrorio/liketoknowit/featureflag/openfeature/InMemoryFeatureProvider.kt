/*
 * Serves flag values from a fixed boolean map, answering only boolean and string lookups from it
 * and returning the caller's default for every integer, double and object lookup. Each evaluation
 * is computed synchronously and carries the reason "STATIC". The lifecycle methods do nothing and
 * the event flow is empty, so no setup call is needed before evaluating. Map entries override the
 * caller's default, while keys missing from the map, such as
 * "android-1377-video-startup-optimizations" from Experiments, resolve to whatever default the
 * caller passes.
 */
package com.cyrorio.liketoknowit.featureflag.openfeature

import dev.openfeature.kotlin.sdk.EvaluationContext
import dev.openfeature.kotlin.sdk.FeatureProvider
import dev.openfeature.kotlin.sdk.Hook
import dev.openfeature.kotlin.sdk.ProviderEvaluation
import dev.openfeature.kotlin.sdk.ProviderMetadata
import dev.openfeature.kotlin.sdk.Value
import dev.openfeature.kotlin.sdk.events.OpenFeatureProviderEvents
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * Resolves flags from a Map keyed by flag name with `Boolean` values.
 * Returns the flag value, or the in-code default when the flag is absent from the map.
 */
class InMemoryFeatureProvider(
    private val flags: Map<String, Boolean> = defaultFlags
) : FeatureProvider {
    /**
     * The name is fixed, so every instance reports the same provider name whatever map it was
     * given.
     */
    override val metadata: ProviderMetadata = object : ProviderMetadata {
        override val name: String = "in-memory"
    }

    /**
     * The provider contributes no hooks of its own.
     */
    override val hooks: List<Hook<*>> = listOf()

    /**
     * Returns the constructor's map instance itself, read-only through the Map type, so callers in
     * the module see exactly what the evaluations read.
     */
    internal val flagsMap: Map<String, Boolean>
        get() = flags

    companion object {
        /**
         * Used when no map is passed. A key absent from this map is not an error, because the
         * evaluation methods fall back to the caller's default. Lookups match keys exactly,
         * spelling included.
         */
        val defaultFlags = mapOf(
            "mobile-combine-add-prestaged-header" to false,
            "android-562-allow-in-app-update" to true,
            "and-re-1379-do-not-show-price-drop" to true,
            "and-android-331-is-dlo-enabled" to true,
            "android-perf-931-new-commissions-header-for-creators-in-this-flag" to false,
            "and-re-1739-remove-mpc" to true,
            "and-re-1890-remove-mpc-from-deals" to true,
            "and-re-1891-remove-mpc-from-wishlists" to true,
            "and-re-1922-remove-mpc-with-details" to true,
            "and-re-928-show-back-in-stock-and-price-drop-alert" to true,
            "and-re-950-show-back-in-stock-and-price-drop-alert-app-wide" to true,
            "and-re-1000-show-back-in-stock-and-price-drop-alert-phase2" to true,
            "anroid-653-show-brand-profile-all-elements" to true,
            "android-812-show-brand-profile-on-auto-search-result" to true,
            "android-688-show-brand-profile-on-global-search-result" to true,
            "android-823-show-cart-shopify" to false,
            "and-and-55-show-daily-drop-avatar-on-shop-page" to true,
            "and-cc-2345-show-daily-drops" to true,
            "android-359-debug-in-release-builds" to false,
            "and-re-540-show-dual-path-attribution-ff-gate" to true,
            "and-sc-245055-show-new-sale-post-badge-flag" to true,
            "cc-2139-no-tagged-products" to true,
            "and-and-201-show-vertical-video-feed" to true,
            "post-16-publishing-flow" to true,
            "and-bs-2171-use-global-search-refinements" to false,
            "android-and-500-use-new-ltk-video-player" to true,
            "cc-2123-use-native-instead-of-web-posting-flow" to false,
            "browse-1720-use-ktor-network-cache" to true,
            "cc-1874-use-product-limits-when-adding-products" to false,
            "android-1060-openfeature-smoke" to false,
            "ltk-openfeature-launchdarkly-remote-verification" to false,
            "android-923-collabs-tab-flag" to true,
            "android-1083-new-nav-bar-flag" to false,
            "discover-search-merge" to false,
            "android-931-new-creator-shop-screen-flag" to true,
            "android-919-brand-repost-flag" to true,
            "cds-1540-watch-bandit-recommendations" to true,
            "force-low-data-mode" to false,
            "android-1547-low-data-images"           to true,
            "android-1547-low-data-video-quality"    to true,
            "android-1547-low-data-skip-deep-warm"   to true,
            "android-1547-low-data-pagination"       to true,
            "android-1547-low-data-measured-throughput" to true,
            "android-1547-low-data-skip-all-preload" to true,
            "android-1643-age-signals" to true,
            "android-1703-interest-led-onboarding" to true,
            "android-1731-daily-edit-flag" to true
        )
    }

    override fun getBooleanEvaluation(key: String, defaultValue: Boolean, context: EvaluationContext?): ProviderEvaluation<Boolean> {
        // A map entry wins over defaultValue; for example, "android-1731-daily-edit-flag" with a
        // default of false yields true.
        val value = flags[key] ?: defaultValue
        // The variant is "on" or "off" rather than the value's text, so a hook that prefers the
        // variant, as FlagEvaluationHook does, records "on" for a true result.
        val variant = if (value) "on" else "off"
        return ProviderEvaluation(value, variant, "STATIC")
    }

    override fun getStringEvaluation(key: String, defaultValue: String, context: EvaluationContext?): ProviderEvaluation<String> {
        // Reuses the boolean map as text: "force-low-data-mode" gives "false", and an absent key
        // returns defaultValue unchanged.
        val value = flags[key]?.toString() ?: defaultValue
        // The value doubles as the variant, so a reported variant always equals the returned
        // string.
        return ProviderEvaluation(value, value, "STATIC")
    }

    override fun getIntegerEvaluation(key: String, defaultValue: Int, context: EvaluationContext?): ProviderEvaluation<Int> {
        // The map holds only booleans, so numeric lookups ignore the key and return the caller's
        // default with variant "static".
        return ProviderEvaluation(defaultValue, "static", "STATIC")
    }

    override fun getDoubleEvaluation(key: String, defaultValue: Double, context: EvaluationContext?): ProviderEvaluation<Double> {
        return ProviderEvaluation(defaultValue, "static", "STATIC")
    }

    override fun getObjectEvaluation(key: String, defaultValue: Value, context: EvaluationContext?): ProviderEvaluation<Value> {
        // Object lookups likewise ignore the key and echo the caller's default.
        return ProviderEvaluation(defaultValue, "static", "STATIC")
    }

    /**
     * There is nothing to load, because the map is ready at construction.
     */
    override suspend fun initialize(initialContext: EvaluationContext?) {

    }

    /**
     * Context changes are ignored, since no evaluation here reads the context.
     */
    override suspend fun onContextSet(oldContext: EvaluationContext?, newContext: EvaluationContext) {

    }

    override fun observe(): Flow<OpenFeatureProviderEvents> {
        // The flow emits no events and completes immediately.
        return flowOf()
    }

    /**
     * There are no resources to release.
     */
    override fun shutdown() {

    }


}
