/*
 * Drives a gift guide content page: loadData works out which guide to show for a collection id,
 * then builds the header, footer, product grid and carousel view models from it. It looks in
 * MemoryCache first, then in the cached profile's guide list, and only then fetches from the
 * network. All UI-facing data sits in Compose state, so each bindGiftGuideUi run is picked up by
 * recomposition. fetchData resets page state and prefetches the profile's guides only when no
 * profile is cached, then calls whenDone. The three click lambdas use the caller's callbacks when
 * given and otherwise fall back to ScreenNavigation.
 */
package com.cyrorio.liketoknowit.compose.giftguide.contentpage.viewmodels

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels.FollowButtonVM
import com.cyrorio.liketoknowit.compose.giftguide.contentpage.footer.viewmodels.GiftGuideContentPageFooterVM
import com.cyrorio.liketoknowit.compose.giftguide.contentpage.header.viewmodels.GiftGuideContentPageHeaderVM
import com.cyrorio.liketoknowit.compose.giftguide.giftguidescarousel.viewmodels.GiftGuidesCarouselVM
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.productsgrid.viewmodels.VerticalProductsGridVM
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

import common.CoroutineScope
import common.Repo

import java.util.UUID
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

import memorycache.MemoryCache
import memorycache.MemoryCacheType

import models.GiftGuide
import models.Profile

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

/**
 * Constructor arguments are copied into public vars, so a caller can retarget the page before
 * calling loadData or fetchData again.
 */
class GiftGuideContentPageVM(
    owner: LifecycleOwner?,
    rsAccountId: String,
    collectionId: String,
    profileId: String,
    forceRefresh:Boolean = false,
    productId: String = "",
    onProductClick: (LtkWithProduct, List<LtkWithProduct>) -> Unit = { _, _ -> },
    onGiftGuideClick: ((GiftGuide, List<LtkWithProduct>) -> Unit)? = null,
    onShopClick: ((Publisher) -> Unit)? = null
) : KoinComponent {
    // Snapshot of the target ids for one load, so reassigning the public vars during a suspended
    // load cannot mix values from two requests.
    private data class GiftGuideLoadRequest(
        val collectionId: String,
        val profileId: String,
        val rsAccountId: String,
        val forceRefresh: Boolean,
        val productId: String
    )

    private val repo: Repo by inject()
    // Stays false until loadData finishes, whether it succeeds, fails or returns early, or until
    // fetchData's prefetch yields no guides.
    private val isLoaded = mutableStateOf(false)
    // Turns true only through markInitialGiftGuideContentRevealComplete, and nothing here sets it
    // back to false.
    internal val isInitialGiftGuideContentRevealComplete = mutableStateOf(false)
    val owner = owner
    var rsAccountId = rsAccountId
    var collectionId = collectionId
    var profileId = profileId
    var forceRefresh = forceRefresh
    var productId = productId
    var onProductClick = onProductClick
    var onGiftGuideClick = onGiftGuideClick
    var onShopClick = onShopClick
    // Empty until loadDataInternal resolves a guide, which replaces this reference.
    var giftGuide = GiftGuide()
    // Placeholder built from the constructor profile id; bindGiftGuideUi replaces it with one that
    // has a follow button and publisher.
    var profileVM = ProfileVM(profileId)
    // Kept as one list instance that is cleared and refilled in place, so the grid view model that
    // receives it sees later rebinds.
    var products = mutableStateListOf<LtkWithProduct>()
    var giftGuides: List<GiftGuide> = listOf()
    // Parallel to giftGuides: entry i holds the converted products of giftGuides[i], for the
    // carousel.
    var giftGuidesProducts = mutableStateListOf<List<LtkWithProduct>>()
    // Product to open in a card after binding. bindGiftGuideUi sets it on a match but never clears
    // it; only fetchData resets it to null.
    var ltkWithProduct: LtkWithProduct? = null
    // Each child view model is wrapped in state, so assigning a new instance in bindGiftGuideUi
    // recomposes the part of the page that reads it.
    var giftGuideContentPageFooterVM = mutableStateOf(GiftGuideContentPageFooterVM())
    var giftGuideContentPageHeaderVM = mutableStateOf(GiftGuideContentPageHeaderVM())
    var verticalProductsGridVM = mutableStateOf(VerticalProductsGridVM(owner = owner))
    var giftGuidesCarouselVM = mutableStateOf(GiftGuidesCarouselVM(owner = owner))
    // Reads onProductClick when clicked, not when built, so reassigning the var also affects grids
    // that already exist.
    val productClick = { ltkWithProduct: LtkWithProduct, ltksWithProduct: List<LtkWithProduct> ->
        this.onProductClick(ltkWithProduct, ltksWithProduct)
    }
    // Uses the caller's callback if one was set; otherwise it opens another content page from the
    // clicked guide's account, collection and profile ids.
    val giftGuideClick = { giftGuide: GiftGuide, products: List<LtkWithProduct> ->
        this.onGiftGuideClick?.let { clickAction ->
            clickAction(giftGuide, products)
        } ?: Unit.also {
            ScreenNavigation.showGiftGuideContentPage(
                this.owner,
                giftGuide.profile.rsAccountId.toString(),
                giftGuide.collectionId.toString(),
                giftGuide.profileId.toString()
            )
        }
    }
    // Uses the caller's shop callback if present; otherwise it navigates to the publisher's shop.
    val shopClick = { it: Publisher ->
        this.onShopClick?.let { clickAction ->
            clickAction(it)
        } ?: Unit.also { _ ->
            ScreenNavigation.showProfileShop(it)
        }
    }
    // Resolved once at construction, and only when owner is a Context; otherwise the follow button
    // text is empty.
    val giftGuideProfileFollowText = (owner as? Context)?.getString(R.string.gift_guide_header_profile_follow_button_text) ?: ""

    fun isLoaded(): MutableState<Boolean> = isLoaded
    fun isInitialGiftGuideContentRevealComplete(): MutableState<Boolean> = isInitialGiftGuideContentRevealComplete

    fun markInitialGiftGuideContentRevealComplete() {
        isInitialGiftGuideContentRevealComplete.value = true
    }

    // Content counts as ready once the reveal has already run or a load has finished, so a later
    // reload does not hide content that was already revealed.
    fun isInitialGiftGuideContentRevealContentReady(): Boolean =
        isInitialGiftGuideContentRevealComplete.value || isLoaded.value

    // Reads the current vars, not a request snapshot. True when the cached profile lists this
    // collection or a cached guide exists with a non-blank collection id.
    fun hasResolvableGiftGuide(): Boolean {
        val cachedProfile = MemoryCache.generalMemoryCache.fetchProfile(rsAccountId, profileId, false)
        if (cachedProfile?.giftGuides?.any { it.collectionId == collectionId } == true) return true
        return MemoryCache.generalMemoryCache.fetchGiftGuide(collectionId)?.let { cached ->
            !cached.collectionId.isNullOrBlank()
        } ?: false
    }

    // Prefers a guide that already has products: cached first, then the profile's; otherwise any match.
    private fun resolveGiftGuideForCollection(collectionId: String, profileGiftGuides: List<GiftGuide>): GiftGuide {
        // Example: cached guide has 0 products and the profile entry has 5, so the profile entry
        // wins. If neither has products, the cached guide wins, then the profile entry, then an
        // empty GiftGuide.
        val cachedGiftGuide = MemoryCache.generalMemoryCache.fetchGiftGuide(collectionId)
        cachedGiftGuide?.let { cached ->
            if (cached.products.isNotEmpty()) return cached
        }
        profileGiftGuides.firstOrNull { it.collectionId == collectionId && it.products.isNotEmpty() }?.let { return it }
        return cachedGiftGuide
            ?: profileGiftGuides.firstOrNull { it.collectionId == collectionId }
            ?: GiftGuide()
    }

    // Captures the vars once; all later steps use only this snapshot.
    suspend fun loadData() {
        val request = GiftGuideLoadRequest(
            collectionId = collectionId,
            profileId = profileId,
            rsAccountId = rsAccountId,
            forceRefresh = forceRefresh,
            productId = productId
        )
        try {
            // A blank collection id skips all work, but the finally block still marks the page
            // loaded and hides the loading indicator.
            if (request.collectionId.isBlank()) {
                return
            }
            loadDataInternal(request)
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (error: Exception) {
            Timber.e(error, "GiftGuideContentPageVM: loadData unexpected failure for collectionId=${request.collectionId}")
        } finally {
            // Runs on every exit, including cancellation, so the loading spinner never stays up.
            isLoaded.value = true
            ScreenNavigation.hideLoading()
        }
    }

    // Order matters: guides are cached first, then resolved, then products are bound from cache or
    // fetched, and finally the guide is resolved again against the profile that will back the UI.
    private suspend fun loadDataInternal(request: GiftGuideLoadRequest) {
        // Must run before topProfileOrNull, which reads only MemoryCache.
        ensureProfileGiftGuidesCached(request)
        val topProfile = topProfileOrNull(request)
        val profileGiftGuides = topProfile?.giftGuides.orEmpty()
        giftGuide = resolveGiftGuideForCollection(request.collectionId, profileGiftGuides)
        // When nothing resolves, a stub guide is built from the requested ids so products can
        // still be fetched by collection id; it takes a non-blank subtype from the cache if one
        // exists.
        if (giftGuide.collectionId.isNullOrBlank() && request.collectionId.isNotBlank()) {
            giftGuide = GiftGuide().apply {
                collectionId = request.collectionId
                profileId = request.profileId.takeIf { request.profileId.isNotBlank() }
                subtype = MemoryCache.generalMemoryCache.fetchGiftGuide(request.collectionId)
                    ?.subtype
                    ?.takeIf { it.isNotBlank() }
            }
        }
        if (giftGuide.collectionId.isNullOrBlank()) {
            Timber.w("GiftGuideContentPageVM: no gift guide for collectionId=${request.collectionId}")
            return
        }
        // Subtype and profile id are filled in before products are fetched or bound.
        ensureGiftGuideSubtype(giftGuide, request)
        if (giftGuide.profileId.isNullOrBlank() && request.profileId.isNotBlank()) {
            giftGuide.profileId = request.profileId
        }

        // Fast path for cached products. It returns only if binding produced rows; if conversion
        // threw and left products empty, control falls through and the guide is bound again below.
        if (giftGuide.products.isNotEmpty()) {
            // Set before binding because bindGiftGuideUi builds the carousel from the giftGuides
            // field.
            giftGuides = profileGiftGuides.takeIf { it.isNotEmpty() } ?: listOf(giftGuide)
            bindGiftGuideUi(giftGuide, topProfile, request.productId)
            if (products.isNotEmpty()) {
                Timber.d(
                    "GiftGuideContentPageVM: bound ${giftGuide.products.size} cached products " +
                        "for collectionId=${request.collectionId} subtype=${giftGuide.subtype}"
                )
                return
            }
        }

        if (giftGuide.products.isEmpty()) {
            try {
                // Runs on the IO dispatcher and honours the request's forceRefresh.
                withContext(Dispatchers.IO) {
                    giftGuide.fetchProducts(isSkinny = false, useCacheFeatureFlag = false, forceRefresh = request.forceRefresh)
                }
                // Cached only after a fetch that did not throw, so the re-resolve below and later
                // loads can find the guide with its products.
                MemoryCache.generalMemoryCache.addGiftGuide(giftGuide, isInfluencer = false)
                Timber.d(
                    "GiftGuideContentPageVM: refetched ${giftGuide.products.size} products " +
                        "for collectionId=${request.collectionId} subtype=${giftGuide.subtype} " +
                        "profileId=${giftGuide.profileId}"
                )
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (error: Exception) {
                Timber.e(error, "GiftGuideContentPageVM: fetchProducts failed for ${request.collectionId}")
            }
        }

        // Prefers the cached profile, then the guide's embedded profile, but only if that one has
        // a non-blank id.
        val profileForUi = topProfile
            ?: giftGuide.profile.takeIf { !it.id.isNullOrBlank() }
        // With no profile and no products there is nothing to render, so the page is left as it
        // was.
        if (profileForUi == null && giftGuide.products.isEmpty()) {
            Timber.w("GiftGuideContentPageVM: no profile and no products for collectionId=${request.collectionId}")
            return
        }
        // The carousel shows the profile's guides when there are any; otherwise it shows just the
        // current guide.
        giftGuides = profileForUi?.giftGuides?.takeIf { it.isNotEmpty() }
            ?: listOf(giftGuide)
        // Resolved again so the guide cached at the fetch step, now holding products, wins over a
        // profile entry with the same id but no products.
        giftGuide = resolveGiftGuideForCollection(request.collectionId, giftGuides)
        // Binding happens only for a guide with a collection id. A blank id with no products logs
        // and stops; a blank id with products binds nothing.
        if (giftGuide.collectionId.isNullOrBlank()) {
            if (giftGuide.products.isEmpty()) {
                Timber.w("GiftGuideContentPageVM: gift guide resolved but no products collectionId=${request.collectionId}")
                return
            }
        } else {
            bindGiftGuideUi(giftGuide, profileForUi, request.productId)
        }
        if (profileForUi == null && giftGuide.products.isNotEmpty()) {
            Timber.d(
                "GiftGuideContentPageVM: rendered ${giftGuide.products.size} products " +
                    "without cached profile rsAccountId=${request.rsAccountId} profileId=${request.profileId}"
            )
        }
    }

    // Fills the subtype in this order: the existing value, the cached guide, then the cached
    // profile's matching entry. It may end up null when all are blank.
    private fun ensureGiftGuideSubtype(giftGuide: GiftGuide, request: GiftGuideLoadRequest) {
        if (!giftGuide.subtype.isNullOrBlank()) {
            return
        }
        val cachedSubtype = MemoryCache.generalMemoryCache.fetchGiftGuide(request.collectionId)
            ?.subtype
            ?.takeIf { it.isNotBlank() }
        if (cachedSubtype != null) {
            giftGuide.subtype = cachedSubtype
            return
        }
        val profile = topProfileOrNull(request)
        val profileSubtype = profile?.giftGuides
            ?.firstOrNull { it.collectionId == request.collectionId }
            ?.subtype
            ?.takeIf { it.isNotBlank() }
        giftGuide.subtype = profileSubtype
    }

    // Both ids are needed to look up a profile; if either is blank this returns null without
    // touching the cache.
    private fun topProfileOrNull(request: GiftGuideLoadRequest): Profile? {
        if (request.rsAccountId.isBlank() || request.profileId.isBlank()) {
            return null
        }
        return MemoryCache.generalMemoryCache.fetchProfile(
            request.rsAccountId,
            request.profileId,
            false
        )
    }

    // Goes to the network only when both ids are present and the cache cannot already resolve the
    // collection. It always forces a refresh, and its return value is unused: later steps read
    // only MemoryCache.
    private suspend fun ensureProfileGiftGuidesCached(request: GiftGuideLoadRequest) {
        if (request.rsAccountId.isBlank() || request.profileId.isBlank()) {
            return
        }
        if (hasResolvableGiftGuide(request)) {
            return
        }
        try {
            withContext(Dispatchers.IO) {
                // A failure here is logged and loading continues with whatever is already cached.
                repo.fetchGiftGuideByProfileId(
                    request.rsAccountId,
                    useCacheFeatureFlag = IsFeatureFlag.useNetworkCache(),
                    memoryCacheType = MemoryCacheType.INFLUENCER,
                    forceRefresh = true,
                    profileId = request.profileId
                )
            }
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (error: Exception) {
            Timber.e(error, "GiftGuideContentPageVM: profile gift guides fetch failed for ${request.profileId}")
        }
    }

    // Same check as the public hasResolvableGiftGuide, but against the request snapshot rather
    // than the current vars.
    private fun hasResolvableGiftGuide(request: GiftGuideLoadRequest): Boolean {
        val cachedProfile = MemoryCache.generalMemoryCache.fetchProfile(
            request.rsAccountId,
            request.profileId,
            false
        )
        if (cachedProfile?.giftGuides?.any { it.collectionId == request.collectionId } == true) {
            return true
        }
        return MemoryCache.generalMemoryCache.fetchGiftGuide(request.collectionId)?.let { cached ->
            !cached.collectionId.isNullOrBlank()
        } ?: false
    }

    private fun bindGiftGuideUi(
        giftGuide: GiftGuide,
        topProfile: Profile?,
        highlightProductId: String
    ) {
        // Falls back to the guide's embedded profile when no cached profile is available.
        val effectiveProfile = topProfile ?: giftGuide.profile
        val publisherState = mutableStateOf(Publisher(profile = ProfileLegacy.fromNewProfile(effectiveProfile)))
        // When the profile id is null, each of the two calls makes its own random UUID, so the
        // ProfileVM id and the FollowButtonVM id may differ.
        profileVM = ProfileVM(
            effectiveProfile.id ?: UUID.randomUUID().toString(),
            mutableStateOf(true),
            mutableStateOf(true),
            mutableStateOf(false),
            followButtonVM = FollowButtonVM.create(
                effectiveProfile.id ?: UUID.randomUUID().toString(),
                isFollowButtonVisible = mutableStateOf(true),
                isMenuButtonVisible = mutableStateOf(false),
                isShareButtonVisible = mutableStateOf(false),
                publisher = publisherState
            )
        )
        profileVM.followButtonVM.horizontalNameWithFollowButtonVM.buttonText = giftGuideProfileFollowText
        // The follow button gets a lifecycle scope only when an owner exists.
        owner?.lifecycleScope?.let { lifecycleScope ->
            profileVM.followButtonVM.lifecycleScope = lifecycleScope
        }

        // Cleared first so a rebind replaces rows instead of appending. Each index i pairs the
        // guide's i-th LTK entry with its i-th product, using an empty Product when conversion
        // returns null.
        products.clear()
        try {
            giftGuide.products.indices.forEach { index ->
                val ltkWithPublisher = LtkWithPublisher().fromGiftGuide(
                    giftGuide,
                    publisherState.value,
                    index
                )
                val product = Product().fromGiftGuideProduct(giftGuide, index)
                products.add(LtkWithProduct(ltkWithPublisher, product ?: Product()))
                // Flags every product inside the new row's LTK as a gift guide product.
                products.last().ltk.products?.forEach {
                    it.isGiftGuideProduct = true
                }
                // Highlighting happens only when a product id was requested; if several rows
                // match, the last one wins.
                if (highlightProductId.isNotBlank()) {
                    if (KotlinExtensions.eq(products.last().product?.id, highlightProductId)) {
                        ltkWithProduct = products.last()
                    }
                }
            }
        } catch (error: Exception) {
            Timber.e(error, "GiftGuideContentPageVM: bind products failed for ${giftGuide.collectionId}")
        }

        // Each carousel guide uses its own embedded profile as its publisher. This loop has no
        // try/catch, so an error here reaches loadData's handler.
        giftGuidesProducts.clear()
        giftGuides.forEach { currentGiftGuide ->
            val currentGiftGuideProducts = mutableListOf<LtkWithProduct>()
            val currentGiftGuideProfile = Publisher(profile = ProfileLegacy.fromNewProfile(currentGiftGuide.profile))
            currentGiftGuide.products.indices.forEach { index ->
                val ltkWithPublisher = LtkWithPublisher().fromGiftGuide(
                    currentGiftGuide,
                    currentGiftGuideProfile,
                    index
                )
                val product = Product().fromGiftGuideProduct(currentGiftGuide, index)
                currentGiftGuideProducts.add(
                    LtkWithProduct(ltkWithPublisher, product ?: Product())
                )
            }
            giftGuidesProducts.add(currentGiftGuideProducts)
        }

        // Each state holder gets a new instance, so the header, footer, grid and carousel
        // recompose with the new data.
        giftGuideContentPageHeaderVM.value = GiftGuideContentPageHeaderVM(giftGuide, profileVM)
        giftGuideContentPageFooterVM.value = GiftGuideContentPageFooterVM(
            profileVM.followButtonVM.publisher.value,
            onClick = shopClick
        )
        verticalProductsGridVM.value = VerticalProductsGridVM(
            products,
            owner,
            onClick = productClick
        )
        giftGuidesCarouselVM.value = GiftGuidesCarouselVM(
            giftGuides,
            giftGuidesProducts,
            owner,
            onClick = giftGuideClick
        )
        // Opens the product card for the highlighted row, which may be one left over from an
        // earlier bind.
        ltkWithProduct?.let { ltkWithProduct ->
            ScreenNavigation.productCardXState.value.showProductCard(ltkWithProduct)
        }
    }

    // Resets search and load state, then, when no profile is cached, prefetches the profile's
    // guides in the background before calling whenDone.
    fun fetchData(whenDone: () -> Unit) {
        // This local shadows the giftGuides field, so the prefetch result only decides which
        // branch runs and never reaches the UI.
        var giftGuides: List<GiftGuide> = listOf()
        ltkWithProduct = null
        ScreenNavigation.globalSearchHeaderState.value.hideGlobalSearchResults()
        ScreenNavigation.globalSearchHeaderState.value.showGlobalSearch()
        isLoaded.value = false
        val cachedProfile = MemoryCache.generalMemoryCache.fetchProfile(rsAccountId, profileId, false)
        if (cachedProfile == null) {
            // Runs on the shared IO scope and is never awaited; the completion handler fires after
            // success, failure or cancellation.
            CoroutineScope.ioScope.async {
                try {
                    val data = repo.fetchGiftGuideByProfileId(
                        rsAccountId,
                        IsFeatureFlag.useNetworkCache(),
                        memoryCacheType = MemoryCacheType.INFLUENCER,
                        profileId = profileId,
                        forceRefresh = forceRefresh
                    ).data
                    // Null data becomes an empty list.
                    giftGuides = data?.map { it }.orEmpty()
                } catch (e: Exception) {
                    // A failed fetch leaves the list empty.
                }
            }.invokeOnCompletion {
                // With no guides, the page is marked loaded and the spinner hidden right away.
                // With guides, only whenDone runs, leaving isLoaded false for loadData to set.
                if (giftGuides.isEmpty()) {
                    isLoaded.value = true
                    ScreenNavigation.hideLoading()
                    whenDone()
                } else {
                    whenDone()
                }
            }
        } else {
            // With a profile already cached, no fetch is needed and whenDone runs immediately.
            whenDone()
        }
    }
}
