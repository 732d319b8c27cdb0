/*
 * Holds the state behind a single-post viewer: the post as Compose state, its product matrix,
 * interest chips, comment count, follower and liker profiles, and a paged feed of the creator's
 * other posts with similar-post saves. Fetches run on CoroutineScope.ioScope and publish through
 * MutableStateFlows or the Compose state, switching to Dispatchers.Main where a withContext block
 * wraps the write. initProducts should run before loadMoreFromCreator, because it creates the
 * FetchPosts helper that carousel and image processing use; before that those calls produce no
 * carousels. Product objects are mutated in place and pushed to the matrix through
 * repaintProductMatrix, which several async paths call as data arrives.
 */
package com.cyrorio.liketoknowit.ltkviewer.compose

import com.cyrorio.liketoknowit.discover.model.Product
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import api.brands.Brands
import api.posts.Posts
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.compose.following.InterestTranslationStore
import com.cyrorio.liketoknowit.compose.following.reactions.PostReactionVM
import com.cyrorio.liketoknowit.compose.navigation.videocontent.VideoContent
import com.cyrorio.liketoknowit.compose.posts.FetchPosts
import com.cyrorio.liketoknowit.compose.productcarousel.viewmodels.ProductCarouselVM
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta
import com.cyrorio.liketoknowit.discover.model.GetProductsCallback
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.ensureDisplayImageUrlFromDetails
import com.cyrorio.liketoknowit.discover.model.mergeConsumerShopFieldsFrom
import com.cyrorio.liketoknowit.discover.model.needsRealProductImageHydration
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.SavedProductViewPost
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.likes.LikesRepository
import com.cyrorio.liketoknowit.likes.model.Like
import com.cyrorio.liketoknowit.likes.model.LikeUnlikeDelta
import com.cyrorio.liketoknowit.likes.ui.LikesViewModel
import com.cyrorio.liketoknowit.likes.ui.PostSavesCache
import com.cyrorio.liketoknowit.ltkviewer.product.model.ProductMatrixVM
import com.cyrorio.liketoknowit.publishers.blockprofile.filterBlocked
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import com.cyrorio.liketoknowit.utilities.mappers.toPostV3
import com.cyrorio.liketoknowit.wishcollection.api.WishListFetcher
import com.cyrorio.liketoknowit.wishcollection.api.hydrateSavedWishStateForProducts
import common.CoroutineScope
import common.Repo
import common.api.Api
import common.models.ResponseCode
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.rx2.await
import models.PostV3
import models.GiftGuide
import models.brands.request.UserIdsRequest
import models.brands.response.profiles.ConsumerProfile
import models.interests.Interest
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * If *all* products for the post have a null or blank `matching` value, default them to "EXACT".
 * If any product has a non-blank matching value, the list is left unchanged.
 */
internal fun List<Product>.ensureTaggedProductMatrixMatching() {
    if (isEmpty()) return
    // An empty list returns early. Example: matching values [null, ""] both become "EXACT"; [null,
    // "SIMILAR"] stays unchanged because one value is non-blank.
    val hasAny = any { !it.matching.isNullOrBlank() }
    if (hasAny) return
    for (product in this) {
        product.matching = "EXACT"
    }
}

/**
 * View model backing the LTK viewer screen.
 */
class LtkViewerScreenVM(
    val ltkWithPublisher: LtkWithPublisher,
    val highlightedProductId: String? = null,
    val sourceIndex: Int = 0,
    val sourcePostV3: PostV3? = null,
    /** Thumbnail of the saved product, used as hero image when the post has no images. */
    private val savedProductThumbnailUrl: String? = null,
) : KoinComponent {

    /**
     * Created by initProducts and null until then, so earlier processExternalPosts calls are
     * skipped and yield no carousels.
     */
    private var carouselHelper: FetchPosts? = null

    val videoContent = VideoContent(TRACKING_NAME)
    /**
     * neverEqualPolicy makes every write count as a change, so writing back the same PostV3 after
     * mutating it with apply, as init and fetchCommentCount do, still notifies Compose.
     */
    val postV3 = mutableStateOf(sourcePostV3 ?: ltkWithPublisher.toPostV3(), neverEqualPolicy())
    /** False until [markInitialLtkViewerRevealComplete] is called. */
    val isInitialLtkViewerRevealComplete = mutableStateOf(false)

    private val ltksRepository: LtksRepository by inject()
    private val likesRepository: LikesRepository by inject()
    private val api: Api by inject()
    internal val repo: Repo by inject()
    val postReactionVM: PostReactionVM by inject()
    private val likesViewModel: LikesViewModel by inject()
    private val wishListFetcher: WishListFetcher by inject()
    private val postSavesCache: PostSavesCache by inject()
    val productMatrixVM = ProductMatrixVM()
    /**
     * Allows only one shop-link backfill in flight; hydrateMissingShopLinks returns at once while
     * it is set.
     */
    private val isHydratingShopLinks = AtomicBoolean(false)

    init {
        // The saved-product thumbnail is only a hero-image fallback. It is written to the PostV3
        // and to the ltk model separately, each only when that object has no media objects, no
        // cover photos and no hero image.
        val spt = savedProductThumbnailUrl?.takeIf { it.isNotBlank() }
        if (spt != null &&
            postV3.value.mediaObjects.isEmpty() &&
            postV3.value.coverPhotos.isEmpty() &&
            postV3.value.heroImage.isNullOrBlank()
        ) {
            postV3.value = postV3.value.apply { heroImage = spt }
        }
        if (spt != null &&
            ltkWithPublisher.ltk.heroImage.isNullOrBlank() &&
            ltkWithPublisher.mediaObjects.isNullOrEmpty() &&
            ltkWithPublisher.coverPhotos.isNullOrEmpty()
        ) {
            ltkWithPublisher.ltk.heroImage = spt
        }
    }

    val publisher: Publisher? get() = ltkWithPublisher.publisher
    val products: List<Product>? get() = ltkWithPublisher.products
    /**
     * Empty string when the publisher, its profile or its display name is missing.
     */
    val displayName: String get() = publisher?.profile?.displayName ?: ""

    /** The post with video content — either this post (if it's a video) or the first video from more‑from‑creator. */
    val creatorVideoLtk: LtkWithPublisher?
        get() {
            if (!ltkWithPublisher.ltk.videoMediaId.isNullOrBlank()) return ltkWithPublisher
            // Only posts already loaded by loadMoreFromCreator are searched, so before the first
            // page this is null unless the post itself has a video id.
            return _moreFromCreator.value.firstOrNull { !it.ltk.videoMediaId.isNullOrBlank() }
        }

    // ── Interest chips (interest-led discovery) ─────────────────────────

    data class PostInterestChip(
        /** Interest returned for the post. */
        val interest: Interest,
        /** Display title from [InterestTranslationStore]. */
        val title: String,
    )

    private val _postInterests = MutableStateFlow<List<PostInterestChip>>(emptyList())
    /** Post interests once loaded. */
    val postInterests: StateFlow<List<PostInterestChip>> = _postInterests.asStateFlow()
    private var didLoadPostInterests = false

    /** Fetches post interests once when the feature flag is on. */
    fun loadPostInterestsIfNeeded() {
        if (!IsFeatureFlag.interestLedDiscoveryEnabled() || didLoadPostInterests) return
        // Prefers the PostV3 id when non-blank, else the ltk id; a blank ltk id passes this elvis
        // and is rejected on the next line.
        val postId = postV3.value.id?.takeIf { it.isNotBlank() } ?: ltkWithPublisher.ltk.id ?: return
        if (postId.isBlank()) return
        // Set before launching so repeated calls while the request is in flight start no second
        // fetch; reloadPostInterests clears it again on failure so a later call can retry.
        didLoadPostInterests = true
        reloadPostInterests(postId)
    }

    private fun reloadPostInterests(postId: String) {
        CoroutineScope.ioScope.launch {
            val response = try {
                repo.fetchPostInterests(postId)
            } catch (e: CancellationException) {
                throw e
            } catch (_: Throwable) {
                // Allow a later retry.
                didLoadPostInterests = false
                return@launch
            }

            // A non-Ok response is handled like a thrown error: the flag is cleared and the chips
            // stay as they were.
            if (response.responseCode != ResponseCode.Ok) {
                didLoadPostInterests = false
                return@launch
            }

            // A null data list yields an empty chip list, which is still published.
            val interests = response.data.orEmpty()
            try {
                InterestTranslationStore.refresh(interests.map { it.id })
            } catch (e: CancellationException) {
                throw e
            } catch (_: Throwable) {
                // A failed translation refresh is ignored; titles are still resolved below.
            }

            try {
                // Titles are read after the refresh attempt, so a failed refresh still publishes
                // chips with whatever title the store resolves.
                _postInterests.value = interests.map { interest ->
                    PostInterestChip(
                        interest = interest,
                        title = InterestTranslationStore.displayTitle(interest),
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Throwable) {
                // Allow a future retry.
                didLoadPostInterests = false
            }
        }
    }

    fun markInitialLtkViewerRevealComplete() {
        isInitialLtkViewerRevealComplete.value = true
    }

    /** Fetch full product details from API and update the matrix. */
    fun initProducts(owner: LifecycleOwner) {
        // The helper is bound to owner and reused by the background image pipeline below and by
        // loadMoreFromCreator.
        carouselHelper = FetchPosts(
            alsoFetchLikes = false,
            alsoFetchWishes = true,
            alsoFetchProducts = false,
            createExactSimilar = true,
            owner,
            alsoHydrateAggregateLikeCounts = true,
        )
        val initialProducts = ltkWithPublisher.products
        // Keep the tagged products backing the visible matrix.
        if (!initialProducts.isNullOrEmpty()) {
            initialProducts.ensureTaggedProductMatrixMatching()
        }
        // The matrix is initialized from the model before any paint; later repaintProductMatrix
        // calls supply its content.
        productMatrixVM.initialize(ltkWithPublisher)
        // Paint right away when the bundle already has product details or needs no product fetch.
        val fastPaint =
            initialProducts?.any { it.productDetails != null } == true ||
                (!ltkWithPublisher.needsProducts && !ltkWithPublisher.needsProductDetails)
        val shouldFastPaint = !initialProducts.isNullOrEmpty() && fastPaint
        if (shouldFastPaint) {
            repaintProductMatrix(owner, initialProducts)
        }
        // Runs whether or not the fast paint happened; it does nothing when the list is null or
        // every product already has a shop link.
        hydrateMissingShopLinks(owner, initialProducts)
        Timber.d(
            "ANDROID-1383: initProducts start — products=%d, withDetails=%d, needsProducts=%s, needsProductDetails=%s, shouldFastPaint=%s",
            initialProducts?.size ?: 0,
            initialProducts?.count { it.productDetails != null } ?: 0,
            ltkWithPublisher.needsProducts,
            ltkWithPublisher.needsProductDetails,
            shouldFastPaint,
        )
        if (initialProducts.isNullOrEmpty()) {
            Timber.d(
                "ANDROID-1405: initProducts start — empty products list, productIds=%d, awaiting getProducts hydration (likely wishlist or 'View post' surface)",
                ltkWithPublisher.ltk.productIds?.size ?: 0,
            )
        }
        if (!initialProducts.isNullOrEmpty()) {
            CoroutineScope.ioScope.launch {
                // Reads the model's product list when the coroutine runs, falling back to the
                // initial list only when the model's list is null.
                val currentProducts = ltkWithPublisher.products ?: initialProducts
                // Products without real images go through the carousel pipeline instead of wish hydration.
                val needsRealImages = currentProducts.any { it.needsRealProductImageHydration() }
                // Only one branch runs, so a post needing image hydration gets no separate wish
                // hydration call here.
                if (!needsRealImages) {
                    hydrateWishesForProducts(currentProducts)
                } else {
                    carouselHelper?.processExternalPosts(mutableListOf(ltkWithPublisher))
                }
                withContext(Dispatchers.Main) {
                    // This repaints with the latest products, falling back to currentProducts.
                    repaintProductMatrix(owner, ltkWithPublisher.products ?: currentProducts)
                }
            }
        }
        // getProducts is always called, even after a fast paint; its callbacks repaint with
        // whatever products the model holds at that point.
        ltkWithPublisher.getProducts(
            owner,
            null,
            callback = object : GetProductsCallback {
                override fun onSuccess() {
                    val products = ltkWithPublisher.products
                    Timber.d(
                        "ANDROID-1383: getProducts onSuccess — products=%d, withDetails=%d",
                        products?.size ?: 0,
                        products?.count { it.productDetails != null } ?: 0,
                    )
                    if (!products.isNullOrEmpty()) {
                        products.ensureTaggedProductMatrixMatching()
                        hydrateMissingShopLinks(owner, products)
                        repaintProductMatrix(owner, products)
                        // Wishes are hydrated here only when the initial list was empty; otherwise
                        // the coroutine above already took care of them.
                        if (initialProducts.isNullOrEmpty()) {
                            CoroutineScope.ioScope.launch {
                                hydrateWishesForProducts(products)
                            }
                        }
                    }
                }

                override fun onFailure() {
                    Timber.w("ANDROID-1383: getProducts onFailure — matrix stays with pre-fetch data")
                    // A null list leaves the matrix untouched, keeping the pre-fetch content.
                    ltkWithPublisher.products?.let { repaintProductMatrix(owner, it) }
                }
            },
        )
    }

    /** Hydrates wishlist state for a set of products. */
    internal suspend fun hydrateWishesForProducts(products: List<Product>) {
        wishListFetcher.hydrateSavedWishStateForProducts(products)
    }

    private fun hydrateMissingShopLinks(
        lifecycleOwner: LifecycleOwner,
        seedProducts: List<Product>?,
    ) {
        // Keeps products with no commissioned, commissionable or unfurl url, then their unique
        // non-blank ids. Example: A has commissionedUrl, B has no links and id "b", C has no links
        // and a null id, giving ["b"].
        val missingProductIds = seedProducts
            ?.asSequence()
            ?.filterNot { product ->
                !product.commissionedUrl.isNullOrBlank() ||
                    !product.commissionableUrl.isNullOrBlank() ||
                    !product.productDetails?.latestPrice?.unfurlUrl.isNullOrBlank()
            }
            ?.map { it.id.orEmpty() }
            ?.filter { it.isNotBlank() }
            ?.distinct()
            ?.toList()
            .orEmpty()
        if (missingProductIds.isEmpty()) return
        // If a backfill is already running, this call returns and its ids are not queued; only a
        // later call picks them up.
        if (!isHydratingShopLinks.compareAndSet(false, true)) return

        CoroutineScope.ioScope.launch {
            try {
                // Backfill commission data for products that still lack a shop link.
                val response = repo.fetchProductsByIds(
                    missingProductIds,
                    useCacheFeatureFlag = IsFeatureFlag.useNetworkCache(),
                )
                if (response.responseCode != ResponseCode.Ok) return@launch

                // Keyed by id so each fetched product can be matched back to the shown list; for
                // duplicate ids associateBy keeps the last one.
                val hydratedById = response.data
                    .orEmpty()
                    .map { Product().fromKtor(it) }
                    .associateBy { it.id }

                // Merges into the model's current list when present, so the fields land on the
                // objects the matrix shows; seedProducts is used only when that list is null.
                val targetProducts = ltkWithPublisher.products ?: seedProducts.orEmpty()
                targetProducts.forEach { product ->
                    hydratedById[product.id]?.let { product.mergeConsumerShopFieldsFrom(it) }
                }

                withContext(Dispatchers.Main) {
                    repaintProductMatrix(lifecycleOwner, targetProducts)
                }
            } catch (ce: CancellationException) {
                isHydratingShopLinks.set(false)
                throw ce
            } catch (t: Throwable) {
                Timber.w(t, "ANDROID-1861: Shop Now link hydration failed")
            } finally {
                // Runs on every exit path, including the early return on a non-Ok response, so the
                // next call can start a new backfill.
                isHydratingShopLinks.set(false)
            }
        }
    }

    /** Applies the saved-product thumbnail to [products]. */
    private fun applySavedProductThumbnail(products: List<Product>) {
        SavedProductViewPost.applySavedProductThumbnailToProducts(
            products,
            savedProductThumbnailUrl,
            highlightedProductId,
        )
    }

    /** Repaints the product matrix with [products]. */
    internal fun repaintProductMatrix(
        lifecycleOwner: LifecycleOwner,
        products: List<Product>?,
    ) {
        // Null or empty lists never reach the matrix, so an empty result keeps the previous
        // content.
        if (products.isNullOrEmpty()) return
        // The order matters: matching defaults, display image urls and the saved thumbnail are all
        // applied to the product objects before setProductContent reads them.
        products.ensureTaggedProductMatrixMatching()
        // Fill display image URLs from product details before painting.
        for (product in products) {
            product.ensureDisplayImageUrlFromDetails()
        }
        applySavedProductThumbnail(products)
        productMatrixVM.setProductContent(
            products = products,
            owner = lifecycleOwner,
            highlightedProductId = highlightedProductId,
            postV3 = postV3.value,
            source = ltkWithPublisher,
        )
    }

    // ── Comment count ───────────────────────────────────────────────────

    /** Fetch the comment count for this post from the API. */
    fun fetchCommentCount() {
        // Nothing is fetched without a non-blank ltk id.
        val postId = ltkWithPublisher.ltk.id?.takeIf { it.isNotBlank() } ?: return
        CoroutineScope.ioScope.launch {
            try {
                val response = ltksRepository.getPostsFromV3PostsWithFollowsApi(
                    includes = listOf(Posts.Companion.Includes.COMMENT_COUNTS),
                    ids = listOf(postId),
                    limit = 1,
                )
                // The count is matched by post id instead of taking the first entry; a missing
                // entry leaves the current count.
                val count = response?.commentCounts?.firstOrNull { it.postId == postId }?.commentCount
                if (count != null) {
                    withContext(Dispatchers.Main) {
                        // The same instance is written back on Main; neverEqualPolicy makes this a
                        // change Compose observes.
                        postV3.value = postV3.value.apply { commentCount = count }
                    }
                }
            } catch (_: Exception) {
                // Failures leave the current count in place.
            }
        }
    }

    // ── Social proof ────────────────────────────────────────────────────

    private val _socialProofProfiles = MutableStateFlow<List<ConsumerProfile>>(emptyList())
    /** Up to 3 follower profiles for the social proof display. */
    val socialProofProfiles: StateFlow<List<ConsumerProfile>> = _socialProofProfiles.asStateFlow()

    /**
     * Resolves up to 3 follower profiles via the follower-sample endpoint and then a
     * profile lookup. Fails silently if anything goes wrong.
     */
    fun fetchSocialProof() {
        val publisherId = publisher?.profile?.id ?: return
        CoroutineScope.ioScope.launch {
            try {
                // Fetch follower sample
                val response = api.follow.fetchCreatorShopFollowerSample(publisherId)
                val sample = response?.data ?: return@launch
                // Keeps nodes typed "user" with a non-blank id, takes at most three and returns
                // when nodes is null. Example: [user u1, non-user x, user with blank id, user u2]
                // gives [u1, u2].
                val userIds = sample.nodes
                    ?.filter { it?.type == "user" && !it.id.isNullOrBlank() }
                    ?.take(SOCIAL_PROOF_MAX_PROFILES)
                    ?.mapNotNull { it?.id }
                    ?: return@launch
                if (userIds.isEmpty()) return@launch
                // Fetch profiles for those user IDs
                val profilesResponse = Brands.fetchConsumerProfiles(UserIdsRequest(userIds), true)
                val fetched = profilesResponse.data?.filterBlocked()?.consumerProfiles.orEmpty()
                // Keys and lookups are both lowercased, so ids match regardless of case; sampled
                // ids with no returned profile are dropped.
                val fetchedByUserId = fetched.associateBy { it.userId?.lowercase() }
                // Preserve sample order
                val ordered = userIds.mapNotNull { id -> fetchedByUserId[id.lowercase()] }
                _socialProofProfiles.value = ordered
            } catch (_: Exception) {
            }
        }
    }

    internal val _postLikersProfiles = MutableStateFlow<List<ConsumerProfile>>(emptyList())
    /** Post liker profiles for the liked-by display. */
    val postLikersProfiles: StateFlow<List<ConsumerProfile>> = _postLikersProfiles.asStateFlow()

    /**
     * Resolves liker profiles for this post and then a profile lookup.
     */
    fun fetchPostLikers() {
        val postId = ltkWithPublisher.ltk.id?.takeIf { it.isNotBlank() } ?: return
        CoroutineScope.ioScope.launch {
            try {
                // Capped at the same three profiles as social proof; profiles are published in the
                // order the lookup returns them, not in liker order.
                val likerIds = ltksRepository.getPostLikerIds(postId).take(SOCIAL_PROOF_MAX_PROFILES)
                if (likerIds.isEmpty()) return@launch
                val profiles = Brands.fetchConsumerProfiles(UserIdsRequest(likerIds), true)
                    .data?.filterBlocked()?.consumerProfiles.orEmpty()
                _postLikersProfiles.value = profiles
            } catch (_: Exception) {
            }
        }
    }

    // ── Related post carousels ─────────────────────────────────────────

    internal val _relatedPostCarousels = MutableStateFlow<Map<String, ProductCarouselVM>>(emptyMap())
    /** Product carousel VMs for related posts, keyed by id. */
    val relatedPostCarousels: StateFlow<Map<String, ProductCarouselVM>> = _relatedPostCarousels.asStateFlow()

    // ── More from creator ───────────────────────────────────────────────

    internal val _moreFromCreator = MutableStateFlow<List<LtkWithPublisher>>(emptyList())
    /** More posts from the same creator (excluding the current post). */
    val moreFromCreator: StateFlow<List<LtkWithPublisher>> = _moreFromCreator.asStateFlow()

    // ── Similar posts ──────────────────────────────────────────────────

    private val _similarPosts = MutableStateFlow<List<LtkWithPublisher>>(emptyList())
    /** Similar posts from the same creator. */
    val similarPosts: StateFlow<List<LtkWithPublisher>> = _similarPosts.asStateFlow()

    /** Live save counts for similar posts. A missing entry counts as 0. */
    private val _similarPostSaveCounts = MutableStateFlow<Map<String, Int>>(emptyMap())
    /** Maps post ID → current save count, updated optimistically on toggle. */
    val similarPostSaveCounts: StateFlow<Map<String, Int>> = _similarPostSaveCounts.asStateFlow()

    /** Whether the creator has any other posts with video content. */
    private val _creatorHasVideos = MutableStateFlow(false)
    val creatorHasVideos: StateFlow<Boolean> = _creatorHasVideos.asStateFlow()

    // ── Gift guides ────────────────────────────────────────────────────

    internal val _giftGuides = MutableStateFlow<List<GiftGuide>>(emptyList())
    val giftGuides: StateFlow<List<GiftGuide>> = _giftGuides.asStateFlow()

    /** No-op. */
    fun fetchGiftGuides() {}

    // ── Pagination for more from creator ────────────────────────────────

    internal val _isLoadingMore = MutableStateFlow(false)
    val isLoadingMore: StateFlow<Boolean> = _isLoadingMore.asStateFlow()
    internal val _hasMorePages = MutableStateFlow(true)
    val hasMorePages: StateFlow<Boolean> = _hasMorePages.asStateFlow()
    private var nextCursor: String? = null

    /**
     * Loads the next page of "more from creator" posts.
     * Only loads if not already loading and there are more pages available.
     */
    fun loadMoreFromCreator() {
        // The check and the set happen on the caller's thread before launch, so another call made
        // before this one finishes returns early.
        if (_isLoadingMore.value || !_hasMorePages.value) return
        val profileId = publisher?.profile?.id ?: return
        _isLoadingMore.value = true
        CoroutineScope.ioScope.launch {
            try {
                val r = ltksRepository.getPostsFromV3PostsWithFollowsApi(
                    includes = listOf(
                        Posts.Companion.Includes.PROFILES,
                        Posts.Companion.Includes.MEDIA_OBJECTS,
                        Posts.Companion.Includes.COVER_PHOTOS,
                        Posts.Companion.Includes.MENTIONS,
                        Posts.Companion.Includes.PRODUCTS,
                        Posts.Companion.Includes.PRODUCT_REFERENCES,
                    ),
                    profiles = listOf(profileId),
                    limit = PAGE_SIZE,
                    next = nextCursor,
                )
                // A null response ends paging: hasMorePages becomes false and the cursor is left
                // unchanged.
                r ?: run {
                    withContext(Dispatchers.Main) {
                        _hasMorePages.value = false
                        _isLoadingMore.value = false
                    }
                    return@launch
                }
                val delta = LtksMainDelta().fromV3PostsResponse(r)
                val newPosts = delta.getLtksWithPublisher(false)
                // Filter out the current post
                val filtered = newPosts.filter { it.ltk.id != ltkWithPublisher.ltk.id }
                // Process for carousels
                val updatedCarousels = carouselHelper?.processExternalPosts(filtered.toMutableList()).orEmpty()
                // Fetch reaction counts
                val newIds = filtered.mapNotNull { it.ltk.id?.takeIf { id -> id.isNotBlank() } }
                if (newIds.isNotEmpty()) {
                    postReactionVM.fetchReactionCountsSuspending(newIds)
                }
                // Populate similar posts from first batch for eligible posts
                if (_similarPosts.value.isEmpty() && isPostEligibleForSimilar()) {
                    val similar = filtered.take(SIMILAR_POSTS_LIMIT)
                    _similarPosts.value = similar
                    fetchSimilarPostSaveCounts(similar)
                }
                // Detect creator video content
                if (!_creatorHasVideos.value) {
                    val hasVideos = ltkWithPublisher.ltk.videoMediaId != null ||
                        filtered.any { it.ltk.videoMediaId != null }
                    _creatorHasVideos.value = hasVideos
                }
                // Advance cursor for next page
                val cursor = r.meta?.next
                nextCursor = cursor
                // Paging stops when the cursor is null or blank, or when a page has no posts
                // besides the current one. Example: a page with only the current post and cursor
                // "x" leaves filtered empty, so morePages is false.
                val morePages = !cursor.isNullOrBlank() && filtered.isNotEmpty()
                withContext(Dispatchers.Main) {
                    // Carousels are merged by key, with later pages overwriting equal keys; null
                    // view models are filtered out before the non-null assertion.
                    _relatedPostCarousels.value = _relatedPostCarousels.value + updatedCarousels.filterValues { it != null }.mapValues { it.value!! }
                    _moreFromCreator.value = _moreFromCreator.value + filtered
                    _hasMorePages.value = morePages
                    _isLoadingMore.value = false
                }
            } catch (e: Exception) {
                // On error only the loading flag resets; hasMorePages and the cursor stay, so the
                // same page can be requested again.
                withContext(Dispatchers.Main) { _isLoadingMore.value = false }
                return@launch
            }
        }
    }

    /** Toggles save state for a similar post (liker-based save). */
    fun toggleSimilarPostSave(lwp: LtkWithPublisher) {
        val postId = lwp.ltk.id?.takeIf { it.isNotBlank() } ?: return
        val wasLiked = lwp.isLiked
        // The UI changes before the request: like, cache and count update now and are rolled back
        // in the callback if the request fails.
        if (wasLiked) {
            val originalLike = lwp.like
            val originalCount = _similarPostSaveCounts.value[postId] ?: 0
            // Optimistic: mutate in place and update cache
            lwp.like = null
            postSavesCache.markUnsaved(postId)
            // Clamped at zero. Example: a missing count (0) stays 0 on unlike; a count of 4
            // becomes 3 and goes back to 4 if the unlike fails.
            _similarPostSaveCounts.value = _similarPostSaveCounts.value + (postId to max(0, originalCount - 1))
            unlikeSimilarPostObserved(lwp) { success ->
                if (!success) {
                    lwp.like = originalLike
                    postSavesCache.markSaved(postId)
                    _similarPostSaveCounts.value = _similarPostSaveCounts.value + (postId to originalCount)
                }
            }
        } else {
            val originalCount = _similarPostSaveCounts.value[postId] ?: 0
            // Optimistic: mutate in place and update cache
            lwp.like = com.cyrorio.liketoknowit.likes.model.Like(lwp.ltk)
            postSavesCache.markSaved(postId)
            // Example: a count of 4 becomes 5 now and is restored to 4 on failure.
            _similarPostSaveCounts.value = _similarPostSaveCounts.value + (postId to originalCount + 1)
            likeSimilarPostObserved(lwp) { success, realLike ->
                if (success && realLike != null) {
                    lwp.like = realLike
                } else if (!success) {
                    lwp.like = null
                    postSavesCache.markUnsaved(postId)
                    _similarPostSaveCounts.value = _similarPostSaveCounts.value + (postId to originalCount)
                }
            }
        }
    }

    private fun likeSimilarPostObserved(lwp: LtkWithPublisher, runWhenDone: (Boolean, com.cyrorio.liketoknowit.likes.model.Like?) -> Unit) {
        val data = MainThreadMediatorLiveData<ApiResponse<LikeUnlikeDelta>>()
        val observer = object : Observer<ApiResponse<LikeUnlikeDelta>> {
            override fun onChanged(value: ApiResponse<LikeUnlikeDelta>) {
                data.removeObserver(this)
                // Reports the first emitted response: its success flag and the like on the
                // returned post, which may be null.
                runWhenDone(value.isSuccessful, value.data?.ltkWithPublisher?.like)
            }
        }
        val saveLike = likesViewModel.likeLtk(lwp, data, false, System.currentTimeMillis())
        if (saveLike != null) {
            // observeForever is not tied to a lifecycle, and LiveData requires it to be called on
            // the main thread.
            saveLike.observeForever(observer)
        } else {
            // likeLtk returned nothing → use the direct post like endpoint.
            likeSimilarPostViaPostEndpoint(lwp, runWhenDone)
        }
    }

    private fun unlikeSimilarPostObserved(lwp: LtkWithPublisher, runWhenDone: (Boolean) -> Unit) {
        val data = MainThreadMediatorLiveData<ApiResponse<LikeUnlikeDelta>>()
        val observer = object : Observer<ApiResponse<LikeUnlikeDelta>> {
            override fun onChanged(value: ApiResponse<LikeUnlikeDelta>) {
                data.removeObserver(this)
                runWhenDone(value.isSuccessful)
            }
        }
        // When unlikeLtk returns nothing, fall through to the direct post unlike endpoint.
        val unsaveLike = likesViewModel.unlikeLtk(lwp, data)
        if (unsaveLike != null) {
            unsaveLike.observeForever(observer)
        } else {
            unlikeSimilarPostViaPostEndpoint(lwp, runWhenDone)
        }
    }

    private fun likeSimilarPostViaPostEndpoint(
        lwp: LtkWithPublisher,
        runWhenDone: (Boolean, com.cyrorio.liketoknowit.likes.model.Like?) -> Unit,
    ) {
        // A blank id fails synchronously, so toggleSimilarPostSave rolls back its optimistic
        // change at once.
        val postId = lwp.ltk.id?.takeIf { it.isNotBlank() } ?: run {
            runWhenDone(false, null); return
        }
        CoroutineScope.ioScope.launch {
            // Success reports lwp.like, which is the optimistic Like toggleSimilarPostSave just
            // set, so the toggle keeps it.
            runCatching { ltksRepository.likePost(postId) }
                .onSuccess { withContext(Dispatchers.Main) { runWhenDone(true, lwp.like) } }
                .onFailure { withContext(Dispatchers.Main) { runWhenDone(false, null) } }
        }
    }

    private fun unlikeSimilarPostViaPostEndpoint(
        lwp: LtkWithPublisher,
        runWhenDone: (Boolean) -> Unit,
    ) {
        val postId = lwp.ltk.id?.takeIf { it.isNotBlank() } ?: run {
            runWhenDone(false); return
        }
        CoroutineScope.ioScope.launch {
            // On success the like is cleared again on Main before the callback, matching the
            // optimistic state.
            runCatching { ltksRepository.unLikePost(postId) }
                .onSuccess {
                    withContext(Dispatchers.Main) {
                        lwp.like = null
                        runWhenDone(true)
                    }
                }
                .onFailure { withContext(Dispatchers.Main) { runWhenDone(false) } }
        }
    }

    /** Fetches save counts and own-liker state for similar posts. */
    private suspend fun fetchSimilarPostSaveCounts(posts: List<LtkWithPublisher>) {
        // Posts with a null or blank id are skipped; nothing is fetched when none remain.
        val postIds = posts.mapNotNull { it.ltk.id?.takeIf { id -> id.isNotBlank() } }
        if (postIds.isEmpty()) return
        // Find own likes (liker-based save state)
        runCatching { likesRepository.fetchLikesForLtksRx(postIds).await() }.onSuccess {
            val likedIds = it.likes.orEmpty().map { like -> like.ltkId.lowercase() }.toSet()
            posts.forEach { lwp ->
                val postId = lwp.ltk.id ?: return@forEach
                // Ids are compared ignoring case; a matched like is stored on the post and marked
                // saved in the cache.
                val matchingLike = it.likes?.firstOrNull { like -> like.ltkId.equals(postId, ignoreCase = true) }
                if (matchingLike != null) {
                    lwp.like = matchingLike
                    postSavesCache.setSavedFromServer(postId, true)
                } else if (postId.lowercase() !in likedIds) {
                    postSavesCache.setSavedFromServer(postId, false)
                }
            }
        }
        // Fetch save counts; on failure the counts stay as they are
        val counts = runCatching { ltksRepository.getLikesCountForThePostIds(postIds) }.getOrNull() ?: return
        // Counts go into postSavesCache first and are read back through getCount, so the published
        // map holds what the cache reports, defaulting to 0.
        counts.forEach { (id, count) -> postSavesCache.putServerCount(id, count.toInt()) }
        // Merged into the existing map, so counts from earlier calls for other posts are kept.
        _similarPostSaveCounts.value = _similarPostSaveCounts.value + postIds.associateWith { postSavesCache.getCount(it) ?: 0 }
    }

    private fun isPostEligibleForSimilar(): Boolean {
        val publishedAt = postV3.value.publishedAt ?: return false
        return try {
            val fmt = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US)
            // Only the first 19 characters are parsed, dropping any fractional seconds or zone
            // suffix; both strings use the same formatter and so the same default time zone.
            // Unparseable input reaches the catch and makes the post ineligible.
            val date = fmt.parse(publishedAt.take(19))
            val cutoff = fmt.parse(SIMILAR_POSTS_DATE_CUTOFF)
            date != null && cutoff != null && date.after(cutoff)
        } catch (_: Exception) {
            false
        }
    }

    companion object {
        const val TRACKING_NAME = "single-ltk"
        private const val PAGE_SIZE = 20
        /**
         * Maximum number of creator posts taken from the first page as similar posts.
         */
        private const val SIMILAR_POSTS_LIMIT = 6
        /**
         * Caps both the follower sample in fetchSocialProof and the liker ids in fetchPostLikers.
         */
        private const val SOCIAL_PROOF_MAX_PROFILES = 3

        private const val GIFT_GUIDES_ON_POST_PAGE_ENABLED = false

        /** Similar posts are only shown for posts published after this date. */
        private const val SIMILAR_POSTS_DATE_CUTOFF = "2025-04-15T00:00:00"
    }

    fun clear() {}
}
