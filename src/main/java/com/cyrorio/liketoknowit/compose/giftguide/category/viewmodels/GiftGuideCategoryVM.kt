/*
 * Builds the carousels of the gift guide categories page, one per recipient category in
 * ConfigSettings. fetchData fills ConfigSettings.giftGuideCategories from the repository when the
 * config holds no recipients, then calls back. loadData reads whatever recipients the config holds
 * at call time, so it only picks up fetched categories when it runs after fetchData's onDone.
 * loadData fetches each category's guides on the IO scope and builds a GiftGuidesCarouselVM for
 * every category that has some. It then swaps the whole list into giftGuidesCarouselVMs on the
 * main scope, where it also sets isLoaded and hides the global loading indicator.
 */
package com.cyrorio.liketoknowit.compose.giftguide.category.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.LifecycleOwner

import com.cyrorio.liketoknowit.appeventtracking.TrackingInfo
import com.cyrorio.liketoknowit.compose.giftguide.giftguidescarousel.viewmodels.GiftGuidesCarouselVM
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

import common.ConfigSettings
import common.CoroutineScope
import common.Repo

import kotlinx.coroutines.launch

import models.GiftGuide
import models.GiftGuideCategory

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

/**
 * The gift guide categories page: one carousel of gift guides per recipient category of the
 * config, in the config's order, each titled with the category and opening its browse page.
 */
class GiftGuideCategoryVM : KoinComponent {
    /**
     * Resolved by Koin on first use, because inject() is a lazy delegate.
     */
    private val repo: Repo by inject()

    /**
     * A snapshot list, so composables reading it recompose when loadData replaces its contents; it
     * is only written from the main scope.
     */
    val giftGuidesCarouselVMs: SnapshotStateList<GiftGuidesCarouselVM> = mutableStateListOf()
    /**
     * Reset to false at the start of every loadData and set back to true only after the new
     * carousels are in place.
     */
    val isLoaded = mutableStateOf(false)
    /**
     * Nothing in this class resets it to false, so once the reveal is marked complete it stays
     * complete across reloads.
     */
    private val isInitialGiftGuideCategoryRevealComplete = mutableStateOf(false)

    /** Whether the initial skeleton was taken down; the state itself, so a read recomposes. */
    fun isInitialGiftGuideCategoryRevealComplete(): MutableState<Boolean> = isInitialGiftGuideCategoryRevealComplete

    /** True once the carousels are loaded or the initial reveal completed. */
    fun isInitialGiftGuideCategoryRevealContentReady(): Boolean =
        isInitialGiftGuideCategoryRevealComplete.value || isLoaded.value

    /** Marks the initial reveal as finished. */
    fun markInitialGiftGuideCategoryRevealComplete() {
        isInitialGiftGuideCategoryRevealComplete.value = true
    }

    /**
     * Makes sure the config's gift guide categories are there (fetched when the config has none),
     * then runs [onDone], off the main thread.
     */
    fun fetchData(onDone: () -> Unit) {
        // onDone is invoked on this same IO coroutine, so a caller that updates UI state from it
        // has to move to the main thread itself.
        CoroutineScope.ioScope.launch {
            // A null list and an empty list both trigger the fetch; if the response has no data,
            // the config keeps its old value.
            if (ConfigSettings.giftGuideCategories.recipients.isNullOrEmpty()) {
                repo.fetchGiftGuideCategories(useCacheFeatureFlag = IsFeatureFlag.useNetworkCache()).data?.let {
                    ConfigSettings.giftGuideCategories = it
                }
            }
            // Reached whether or not the fetch returned data, but not when the repository call
            // throws, because nothing here catches it.
            onDone()
        }
    }

    /**
     * Rebuilds every carousel from the config's current categories; the screen shows nothing new
     * until all categories have been tried.
     */
    fun loadData(owner: LifecycleOwner) {
        isLoaded.value = false
        // The categories are read on the calling thread before the launch, so a config change
        // during the load does not affect this run.
        val categories = ConfigSettings.giftGuideCategories.recipients.orEmpty()
        CoroutineScope.ioScope.launch {
            // Categories are fetched one after another and keep their config order; mapNotNull
            // drops the ones that yield no carousel. For example, with three categories where the
            // second returns no guides, two carousels result, the first's and then the third's.
            val carousels = categories.mapNotNull { category ->
                try {
                    val giftGuides = repo.fetchAllGiftGuidesByCategory(
                        category = category,
                        useCacheFeatureFlag = IsFeatureFlag.useNetworkCache(),
                        isSkinny = true
                    ).data ?: emptyList()
                    // A null response counts as an empty list, so the category is skipped rather
                    // than shown as an empty carousel.
                    if (giftGuides.isEmpty()) null else carouselFor(category, giftGuides, owner)
                } catch (e: Exception) {
                    // Only logs and returns null, so one failing category costs just its own
                    // carousel while the others still load.
                    Timber.e(e, "gift guides of category %s failed", category.key)
                    null
                }
            }
            // Compose state is mutated on the main scope, not on the IO coroutine that built the
            // list.
            CoroutineScope.mainScope.launch {
                // Clearing before adding makes a reload replace the previous carousels instead of
                // appending duplicates.
                giftGuidesCarouselVMs.clear()
                giftGuidesCarouselVMs.addAll(carousels)
                isLoaded.value = true
                ScreenNavigation.hideLoading()
            }
        }
    }

    /**
     * A category with no displayText gets an empty title, and every carousel gets a view-all link.
     */
    private fun carouselFor(category: GiftGuideCategory, giftGuides: List<GiftGuide>, owner: LifecycleOwner) =
        GiftGuidesCarouselVM(
            giftGuides = giftGuides,
            giftGuidesProducts = giftGuides.mapIndexed { index, giftGuide -> productsOf(giftGuide, index) },
            owner = owner,
            titleText = category.displayText ?: "",
            category = category,
            showViewAll = true
        )

    /** A gift guide's products as the carousel shows them, each with the guide as its post. */
    private fun productsOf(giftGuide: GiftGuide, index: Int): List<LtkWithProduct> {
        // One publisher and one LtkWithPublisher are built per guide and shared by all of that
        // guide's product entries; index is the guide's position in its category.
        val publisher = Publisher(ProfileLegacy.fromNewProfile(giftGuide.profile))
        val ltkWithPublisher = LtkWithPublisher().fromGiftGuide(giftGuide, publisher, index)
        // One entry per product slot. A product that fromGiftGuideProduct returns null for becomes
        // an empty Product(), so the list length always equals giftGuide.products.size; for
        // example, a guide with 4 products yields 4 entries.
        return giftGuide.products.indices.map { productIndex ->
            LtkWithProduct(ltkWithPublisher, Product().fromGiftGuideProduct(giftGuide, productIndex) ?: Product())
        }
    }

    companion object {
        /**
         * Serves as the page path, giving "/page/gift-guide-categories", and fills the other three
         * tracking fields.
         */
        const val trackingName: String = "gift-guide-categories"

        val trackingInfo = TrackingInfo(
            "/page/$trackingName",
            trackingName,
            trackingName,
            trackingName
        )
    }
}
