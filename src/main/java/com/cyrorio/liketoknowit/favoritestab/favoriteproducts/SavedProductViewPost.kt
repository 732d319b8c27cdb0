/*
 * Resolves which post a saved wishlist product belongs to, loads that post with its publisher, and
 * either opens it in the viewer or passes it to a share callback. The post id comes from the wish
 * or product when either already holds one. Otherwise one network enrichment call is made, and
 * that needs the current user's auth token. Fetched posts are merged back into the shared Wish and
 * Product objects, which are mutated in place: links between wish, product and post are set, and
 * blank images are filled from the saved row. Async results and callbacks arrive on the Android
 * main thread.
 */
package com.cyrorio.liketoknowit.favoritestab.favoriteproducts

import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.consumerlists.WishlistContentIdEnrichment
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.discover.model.effectiveDisplayImageUrl
import com.cyrorio.liketoknowit.discover.model.ensureDisplayImageUrlFromDetails
import com.cyrorio.liketoknowit.ltkviewer.compose.PendingViewerPostV3
import com.cyrorio.liketoknowit.ltkviewer.compose.PendingViewerSavedProductHydration
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.ShareUtilities
import com.cyrorio.liketoknowit.utilities.mappers.toPostV3
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * Opens or shares the post behind a saved product: resolves the post id locally or through
 * [com.cyrorio.liketoknowit.consumerlists.WishlistContentIdEnrichment], fetches the post with its
 * publisher, then posts [LtkSelectedEvent] or hands the post to the share callback.
 */
object SavedProductViewPost {

    /**
     * The wish's id wins over the product's, and a blank id counts as missing; for example,
     * wish.ltkId "  " with product.ltkId "abc" gives "abc", and two null or blank ids give null.
     */
    internal fun resolvePostId(wish: Wish, product: Product): String? =
            wish.ltkId?.takeIf { it.isNotBlank() }
                    ?: product.ltkId?.takeIf { it.isNotBlank() }

    internal fun ltkWithPublisherForViewPost(wish: Wish, product: Product): LtkWithPublisher {
        // A cached post on the wish is reused only while a post id can still be resolved;
        // otherwise a new stub replaces it below.
        wish.ltkWithPublisher?.let { lwp ->
            if (resolvePostId(wish, product) != null) {
                product.wish = wish
                hydrateSavedProductImagesForViewer(lwp, product)
                return lwp
            }
        }
        // With no id the stub gets an empty id, which postLtkSelected later refuses to post.
        val postId = resolvePostId(wish, product) ?: ""
        val ltk = Ltk(postId)
        val productId = product.id.takeIf { it.isNotBlank() }
        // listOfNotNull leaves productIds empty when the product id is blank, rather than holding
        // a blank entry.
        ltk.productIds = listOfNotNull(productId)
        val products = mutableListOf(product)
        ltk.products = products
        val lwp = LtkWithPublisher().apply {
            this.ltk = ltk
            this.products = ltk.products
        }
        // The stub is cached on the wish, so a later call that has a resolvable id returns it
        // through the shortcut above.
        wish.ltkWithPublisher = lwp
        product.wish = wish
        hydrateSavedProductImagesForViewer(lwp, product)
        return lwp
    }

    /**
     * Resolve a post id (locally or via enrichment), fetch the post, then fire [LtkSelectedEvent].
     */
    internal fun openViewPost(
            wish: Wish,
            product: Product,
            ltksRepository: LtksRepository,
            onOpened: () -> Unit = {},
            onUnavailable: () -> Unit = {},
    ) {
        // When the id is known locally, onResolved runs at once on the caller's thread; after
        // enrichment it runs on the main thread.
        resolvePostIdAsync(wish, product, onUnavailable) { postId, resolvedProduct ->
            fetchPostAndNavigate(
                    postId = postId,
                    wish = wish,
                    savedProduct = resolvedProduct,
                    ltksRepository = ltksRepository,
                    onOpened = onOpened,
                    onUnavailable = onUnavailable,
            )
        }
    }

    /**
     * Resolve post + publisher for in-app share (same post-image flow as [openViewPost]).
     */
    internal fun shareSavedProduct(
            wish: Wish,
            product: Product,
            ltksRepository: LtksRepository,
            onShareReady: (LtkWithPublisher) -> Unit,
            onUnavailable: () -> Unit = {},
    ) {
        // Uses the same id resolution as openViewPost, but the fetch step never falls back to a
        // stub, because sharing needs a real share URL.
        resolvePostIdAsync(wish, product, onUnavailable) { postId, resolvedProduct ->
            fetchPostAndShare(
                    postId = postId,
                    wish = wish,
                    savedProduct = resolvedProduct,
                    ltksRepository = ltksRepository,
                    onShareReady = onShareReady,
                    onUnavailable = onUnavailable,
            )
        }
    }

    /**
     * Reports exactly one outcome per call: onResolved with a non-blank id, or onUnavailable when
     * there is no token, enrichment finds no id, or enrichment fails.
     */
    private fun resolvePostIdAsync(
            wish: Wish,
            product: Product,
            onUnavailable: () -> Unit,
            onResolved: (postId: String, savedProduct: Product) -> Unit,
    ) {
        val local = resolvePostId(wish, product)
        if (!local.isNullOrBlank()) {
            onResolved(local, product)
            return
        }
        // Enrichment is an authenticated call, so without a token it is not attempted and the
        // product is reported unavailable.
        val authToken = User.getCurrentUser()?.authToken?.authorization
        if (authToken.isNullOrBlank()) {
            Timber.w("SavedProductViewPost: no auth token productId=%s", wish.productId)
            onUnavailable()
            return
        }
        // Only this one wish is sent. If the result list comes back empty, the original wish and
        // product are used to resolve the id.
        WishlistContentIdEnrichment.enrichWishesWithContentIds("", mutableListOf(wish), authToken)
                .map { enriched ->
                    val enrichedWish = enriched.firstOrNull() ?: wish
                    val mergedProduct = enrichedWish.product ?: product
                    resolvePostId(enrichedWish, mergedProduct)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { postId ->
                            val resolvedPostId = postId
                            // The mapped id may be null, for example when enrichment added
                            // nothing, so it is checked here on the main thread.
                            if (resolvedPostId.isNullOrBlank()) {
                                Timber.w("SavedProductViewPost: no post id after enrich productId=%s", wish.productId)
                                onUnavailable()
                            } else {
                                val resolvedProduct = enrichedWishProduct(wish, product)
                                onResolved(resolvedPostId, resolvedProduct)
                            }
                        },
                        { e ->
                            Timber.e(e, "SavedProductViewPost enrich failed productId=%s", wish.productId)
                            onUnavailable()
                        },
                )
    }

    /**
     * Prefers the product attached to the wish over the row's product passed in.
     */
    private fun enrichedWishProduct(wish: Wish, fallback: Product): Product = wish.product ?: fallback

    private fun fetchPostAndNavigate(
            postId: String,
            wish: Wish,
            savedProduct: Product,
            ltksRepository: LtksRepository,
            onOpened: () -> Unit,
            onUnavailable: () -> Unit,
    ) {
        // Asks for a single post; only the first element of the result is used.
        ltksRepository.fetchPostsWithPublishersRx(arrayOf(postId), true, false)
                .map { ltksWithPublisher -> ltksWithPublisher.firstOrNull() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { fetched ->
                            val post = if (fetched != null) {
                                // A found post is merged into the wish, so later taps can reuse it
                                // through ltkWithPublisherForViewPost.
                                mergeFetchedPostIntoWish(wish, savedProduct, fetched)
                            } else {
                                // An empty result still opens the viewer, using the locally built
                                // stub.
                                ltkWithPublisherForViewPost(wish, savedProduct)
                            }
                            postLtkSelected(post, savedProduct)
                            onOpened()
                        },
                        { e ->
                            Timber.w(e, "SavedProductViewPost: post fetch failed postId=%s, using stub", postId)
                            // On a network error, navigation still goes ahead with the stub, and
                            // onUnavailable is never called from this method.
                            val stub = ltkWithPublisherForViewPost(wish, savedProduct)
                            postLtkSelected(stub, savedProduct)
                            onOpened()
                        },
                )
    }

    /**
     * Unlike fetchPostAndNavigate, a missing post, an unusable share URL or a fetch error all end
     * in onUnavailable.
     */
    private fun fetchPostAndShare(
            postId: String,
            wish: Wish,
            savedProduct: Product,
            ltksRepository: LtksRepository,
            onShareReady: (LtkWithPublisher) -> Unit,
            onUnavailable: () -> Unit,
    ) {
        ltksRepository.fetchPostsWithPublishersRx(arrayOf(postId), true, false)
                .map { ltksWithPublisher -> ltksWithPublisher.firstOrNull() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { fetched ->
                            val post = fetched?.let { mergeFetchedPostIntoWish(wish, savedProduct, it) }
                            // The URL is checked after sanitizing, so a URL that the sanitizer
                            // reduces to empty also aborts the share.
                            val shareUrl = post?.ltk?.shareUrl
                            if (post != null && isUsableShareUrl(shareUrl)) {
                                onShareReady(post)
                            } else {
                                Timber.w("SavedProductViewPost: no shareUrl for postId=%s, aborting share", postId)
                                onUnavailable()
                            }
                        },
                        { e ->
                            Timber.w(e, "SavedProductViewPost: share fetch failed postId=%s", postId)
                            onUnavailable()
                        },
                )
    }

    /**
     * A URL is usable when ShareUtilities.sanitizeShareUrl returns a non-empty string for it.
     */
    internal fun isUsableShareUrl(shareUrl: String?): Boolean =
            ShareUtilities.sanitizeShareUrl(shareUrl).isNotEmpty()

    private fun mergeFetchedPostIntoWish(wish: Wish, savedProduct: Product, fetched: LtkWithPublisher): LtkWithPublisher {
        // Looks for the saved item among the post's products, first by the saved product's id and
        // then by the wish's productId, comparing with eq.
        val linkedProduct = fetched.products?.firstOrNull { it.id.eq(savedProduct.id) }
                ?: fetched.products?.firstOrNull { it.id.eq(wish.productId) }
        if (linkedProduct != null) {
            // The post's own product object becomes the wish's product, and it takes over blank
            // images and details from the saved row.
            copySavedProductVisuals(savedProduct, linkedProduct)
            linkedProduct.wish = wish
            wish.product = linkedProduct
        } else {
            // With no match, the saved product stands in for the post's products. Copying onto
            // itself only fills its blank image URLs from its display image.
            copySavedProductVisuals(savedProduct, savedProduct)
            savedProduct.wish = wish
            wish.product = savedProduct
            // This replaces the fetched products list with a single saved product.
            fetched.products = listOf(savedProduct)
        }
        // After this the wish points at the fetched post, and the id from the server overrides any
        // id resolved earlier.
        wish.ltkWithPublisher = fetched
        wish.ltkId = fetched.ltk.id
        wish.product?.ltkId = fetched.ltk.id
        hydrateSavedProductImagesForViewer(fetched, savedProduct)
        return fetched
    }

    /**
     * Copies the saved row's image and details onto the post's products and, when the post has no
     * hero media, uses the saved image as the post's hero image.
     */
    private fun hydrateSavedProductImagesForViewer(lwp: LtkWithPublisher, savedProduct: Product) {
        // The method does nothing when the saved product has no display image or the post has no
        // product list.
        val brittleFallbackImageUrl = savedProductDisplayImageUrl(savedProduct) ?: return
        val linked = lwp.products ?: return
        for (p in linked) {
            copySavedProductVisuals(savedProduct, p, brittleFallbackImageUrl)
            p.ensureDisplayImageUrlFromDetails()
        }
        // Existing productIds are kept; only an empty or null list is rebuilt from the non-blank
        // product ids.
        if (lwp.ltk.productIds.isNullOrEmpty()) {
            lwp.ltk.productIds = linked.mapNotNull { pr -> pr.id.takeIf { it.isNotBlank() } }
        }
        // The saved image becomes the hero image only when the post has no media objects, no cover
        // photos and no video id.
        if (!hasPostHeroMedia(lwp)) {
            lwp.ltk._heroImage = brittleFallbackImageUrl
        }
        Timber.d("SavedProductViewPost: hydrated %d product image(s) postId=%s url=%s",
                linked.size, lwp.ltk.id, brittleFallbackImageUrl.take(48))
    }

    /**
     * Fills blank product and product-details image URLs with [thumbnailUrl] (also for the highlighted
     * product), then freezes each product's display image URL from its details.
     */
    internal fun applySavedProductThumbnailToProducts(
            products: List<Product>?,
            thumbnailUrl: String?,
            highlightedProductId: String? = null,
    ) {
        // A null or blank thumbnail makes the whole call a no-op, so existing images are never
        // cleared.
        val thumb = thumbnailUrl?.takeIf { it.isNotBlank() } ?: return
        products?.forEach { p ->
            if (p.imageUrl.isNullOrBlank()) {
                p.imageUrl = thumb
            }
            val pd = p.productDetails
            if (pd != null && pd.imageUrl.isNullOrBlank()) {
                pd.imageUrl = thumb
            }
        }
        // The highlighted product is matched by id with eq. Its imageUrl is filled only if it is
        // still blank.
        val hId = highlightedProductId?.takeIf { it.isNotBlank() }
        if (hId != null) {
            products?.firstOrNull { it.id.eq(hId) }?.let { hero ->
                if (hero.imageUrl.isNullOrBlank()) {
                    hero.imageUrl = thumb
                }
            }
        }
        products?.forEach { it.ensureDisplayImageUrlFromDetails() }
    }

    /**
     * Only blank or missing fields on the target are filled, so data from the server on the target
     * wins. The fallback defaults to the source's display image, or an empty string treated as
     * missing.
     */
    private fun copySavedProductVisuals(from: Product, to: Product, fallbackUrl: String = savedProductDisplayImageUrl(from) ?: "") {
        if (to.imageUrl.isNullOrBlank()) {
            to.imageUrl = from.imageUrl?.takeIf { it.isNotBlank() } ?: fallbackUrl.takeIf { it.isNotBlank() }
        }
        // When the target has no details, it takes the source's details object by reference; it
        // does not merge them field by field.
        if (to.productDetails == null && from.productDetails != null) {
            to.productDetails = from.productDetails
        } else if (to.productDetails != null && from.productDetails != null) {
            if (to.productDetails?.imageUrl.isNullOrBlank()) {
                to.productDetails?.imageUrl = from.productDetails?.imageUrl?.takeIf { it.isNotBlank() }
                        ?: fallbackUrl.takeIf { it.isNotBlank() }
            }
            if (to.productDetails?.name.isNullOrBlank()) {
                to.productDetails?.name = from.productDetails?.name
            }
            if (to.productDetails?.advertiserName.isNullOrBlank()) {
                to.productDetails?.advertiserName = from.productDetails?.advertiserName
            }
        }
        if (to.productDetailsId.isNullOrBlank()) {
            to.productDetailsId = from.productDetailsId
        }
        if (to.retailerDisplayName.isNullOrBlank()) {
            to.retailerDisplayName = from.retailerDisplayName
        }
        to.ensureDisplayImageUrlFromDetails()
    }

    /**
     * Counts as hero media any media objects, any cover photos, or a non-blank video id.
     */
    private fun hasPostHeroMedia(lwp: LtkWithPublisher): Boolean {
        if (!lwp.mediaObjects.isNullOrEmpty()) return true
        if (!lwp.coverPhotos.isNullOrEmpty()) return true
        return lwp.ltk.videoMediaId?.isNotBlank() == true
    }

    /**
     * The product's effective display image is used first; the wish is consulted only when that
     * yields null.
     */
    internal fun savedProductDisplayImageUrl(product: Product, wish: Wish? = null): String? {
        val r = product.effectiveDisplayImageUrl()
        if (r != null) return r
        // Falls back to an image URL built from the wish's product details id.
        return wish?.productDetailsId?.takeIf { it.isNotBlank() }?.let { "https://images.shop.example/img?v=1&p=$it" }
    }

    /**
     * Posts nothing when the post id is blank, which can happen with a stub built without any id.
     */
    private fun postLtkSelected(lwp: LtkWithPublisher, savedProduct: Product) {
        val resolvedPostId = lwp.ltk.id
        if (resolvedPostId.isBlank()) {
            Timber.w("SavedProductViewPost: refusing empty post id")
            return
        }
        // The post is hydrated again here because the stub and merge paths reach this method with
        // different image states.
        hydrateSavedProductImagesForViewer(lwp, savedProduct)
        val savedProductList = savedProductDisplayImageUrl(savedProduct)
        // Both pending viewer stores are keyed by the post id and are filled before the event is
        // posted.
        PendingViewerSavedProductHydration.set(resolvedPostId, savedProductList)
        val v3 = lwp.toPostV3()
        // The converted post takes the saved image as hero only under the same no-media rule used
        // when hydrating.
        if (!hasPostHeroMedia(lwp) && !savedProductList.isNullOrBlank()) {
            v3.heroImage = savedProductList
        }
        PendingViewerPostV3.set(resolvedPostId, v3)
        // Used only for logging: true when the post has its own media or a saved image is
        // available.
        val allHeroInputs = hasPostHeroMedia(lwp) || !savedProductList.isNullOrBlank()
        Timber.d(
            "SavedProductViewPost: LtkSelected postId=%s productId=%s showHero=%s media=%d products=%d thumb=%s",
            resolvedPostId,
            savedProduct.id,
            allHeroInputs,
            v3.mediaObjects.size,
            lwp.products?.size ?: 0,
            !savedProductList.isNullOrBlank(),
        )
        // The event carries the post, the saved product and the prepared PostV3 on the main bus.
        MainBus.sBus.post(LtkSelectedEvent(lwp, savedProduct).also { it.sourcePostV3 = v3 })
    }
}
