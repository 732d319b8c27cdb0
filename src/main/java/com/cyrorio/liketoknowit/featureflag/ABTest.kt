/*
 * Every flag getter asks OpenFeatureClient anew on each read, with the InMemoryFeatureProvider
 * default, or false, as fallback, so two reads can differ. The constant treatments never change,
 * and setHyperlink copies two of them onto a link.
 */
package com.cyrorio.liketoknowit.featureflag

import com.cyrorio.liketoknowit.featureflag.openfeature.InMemoryFeatureProvider
import com.cyrorio.liketoknowit.featureflag.openfeature.OpenFeatureClient

/** The A/B test treatments, read through [OpenFeatureClient] on each access. */
object ABTest {

    /**
     * A key absent from defaultFlags falls back to false.
     */
    private fun flag(key: String): Boolean =
        OpenFeatureClient.getBooleanValue(key, InMemoryFeatureProvider.defaultFlags[key] ?: false)

    val removeMPC: Boolean get() = flag("and-re-1739-remove-mpc")

    val removeMPCFromDeals: Boolean get() = flag("and-re-1890-remove-mpc-from-deals")

    val removeMPCFromWishlists: Boolean get() = flag("and-re-1891-remove-mpc-from-wishlists")

    val removeMPCWithDetails: Boolean get() = flag("and-re-1922-remove-mpc-with-details")

    val doNotShowPriceDrop: Boolean get() = flag("and-re-1379-do-not-show-price-drop")

    val showBackInStockAndPriceDropAlert: Boolean get() = flag("and-re-928-show-back-in-stock-and-price-drop-alert")

    val showBackInStockAndPriceDropAlertAppWide: Boolean
        get() = flag("and-re-950-show-back-in-stock-and-price-drop-alert-app-wide")

    val showBackInStockAndPriceDropAlertPhase2: Boolean
        get() = flag("and-re-1000-show-back-in-stock-and-price-drop-alert-phase2")

    val showNewSalePostBadgeTreatment: Boolean get() = flag("and-sc-245055-show-new-sale-post-badge-flag")

    /** Posting goes through the creator web flow. */
    val isCreatorWeb: Boolean
        /**
         * Without the JvmName, the property's getter isCreatorWeb() would clash on the JVM with
         * the function below; both read the same flag.
         */
        @JvmName("isCreatorWebNow") get() = flag("post-16-publishing-flow")

    fun isCreatorWeb(): Boolean = isCreatorWeb

    fun isDLOEnabled(): Boolean = flag("and-android-331-is-dlo-enabled")

    /** The Favorites tab of the current app; it has no flag. */
    val showNewFavoritesTab: Boolean = true

    /**
     * Renamed because the property's getter already takes the name getShowNewFavoritesTab on the
     * JVM.
     */
    @JvmName("showNewFavoritesTabNow")
    fun getShowNewFavoritesTab(): Boolean = showNewFavoritesTab

    /** No flag; off. */
    val showProductPivot: Boolean = false

    /** No flag; off. */
    val showFavoritesCoachMarks: Boolean = false

    /** Puts the treatments that change a product click-out onto its [hyperlink]. */
    fun setHyperlink(hyperlink: com.cyrorio.liketoknowit.utilities.Hyperlink) {
        // Values go in as strings, so these two are always "true" and "false".
        hyperlink.extraParameters["show_new_favorites_tab"] = showNewFavoritesTab.toString()
        hyperlink.extraParameters["show_product_pivot"] = showProductPivot.toString()
    }
}
