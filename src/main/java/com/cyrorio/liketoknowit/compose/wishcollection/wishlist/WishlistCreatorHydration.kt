/*
 * Links wish records to fetched posts and their publishers, and builds wish list rows that carry
 * this creator info. fetchLtksForWishes collects the distinct post ids from the wishes, requests
 * them in batches on the io scheduler and emits the combined posts. applyPublishersToWishList
 * takes such a post list, first links it into the wishes through attachLtksWithPublisherToWishes,
 * then maps each row to a new LtkWithProduct. The matching writes back into the shared Wish and
 * product objects, so those instances are changed in place.
 */
package com.cyrorio.liketoknowit.compose.wishcollection.wishlist

import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * Creator info for wish list rows is loaded via [LtksRepository.fetchPostsWithPublishersRx].
 */
object WishlistCreatorHydration {

    /**
     * Maximum number of post ids per repository call; for example, 250 ids become chunks of 100,
     * 100 and 50.
     */
    const val LTK_FETCH_BATCH_SIZE = 100

    /**
     * For each wish, looks for its post by ltkId first and otherwise takes the first post whose
     * products include the wish's productId, then links the wish and that product to each other.
     * Wishes with no matching post are left unchanged.
     */
    fun attachLtksWithPublisherToWishes(wishes: List<Wish>, ltksWithPublisher: List<LtkWithPublisher>) {
        if (wishes.isEmpty() || ltksWithPublisher.isEmpty()) return
        wishes.forEach { wish ->
            val postId = wish.ltkId?.takeIf { it.isNotBlank() }
            val postMatch = if (postId != null) {
                ltksWithPublisher.firstOrNull { eq(postId, it.ltk.id) }
            } else {
                null
            }
            val productMatch = ltksWithPublisher.firstOrNull { item ->
                item.products?.any { eq(wish.productId, it.id) } == true
            }
            // A match by post id wins over a match by product. If that post lacks the product, the
            // wish still gets the post and publisher, but openMatch is null, so no product link is
            // made.
            val owner = postMatch ?: productMatch ?: return@forEach
            wish.ltkWithPublisher = owner
            val products = owner.products ?: return@forEach
            val openMatch = products.firstOrNull { eq(wish.productId, it.id) } ?: return@forEach
            openMatch.wish = wish
            // An existing product on the wish is kept. The wish's ltkId is copied onto the product
            // only when the product has no ltkId.
            wish.product = wish.product ?: openMatch
            if (wish.product?.ltkId.isNullOrBlank()) {
                wish.product?.ltkId = wish.ltkId
            }
        }
    }

    /**
     * Empty rows are returned at once, without touching the wishes. Each other row is paired with
     * its wish's post, or else the first post containing the row's product. Rows with no such
     * post, or whose publisher has no profile id, are returned unchanged.
     */
    fun applyPublishersToWishList(
        wishList: List<LtkWithProduct>,
        wishes: List<Wish>,
        ltksWithPublisher: List<LtkWithPublisher>,
    ): List<LtkWithProduct> {
        if (wishList.isEmpty()) return wishList
        attachLtksWithPublisherToWishes(wishes, ltksWithPublisher)

        return wishList.map { wishRow ->
            val wish = wishes.firstOrNull { eq(it.productId, wishRow.product.id) }
            val postMatch = wish?.ltkWithPublisher ?: ltksWithPublisher.firstOrNull { item ->
                item.products?.any { eq(it.id, wishRow.product.id) } == true
            } ?: return@map wishRow

            val publisherId = postMatch.publisher?.profile?.id
            if (publisherId.isNullOrBlank()) return@map wishRow

            postMatch.products
                ?.firstOrNull { eq(it.id, wishRow.product.id) }
                ?.also {
                    // A wish already on the row's product takes precedence over the looked-up one.
                    // Afterwards the post's product and the row's product share the same wish.
                    it.wish = wishRow.product.wish ?: wish
                    wishRow.product.wish = it.wish
                }

            LtkWithProduct(postMatch, wishRow.product)
        }
    }

    /**
     * Fetches the posts referenced by the wishes in batches and emits once every batch has returned.
     */
    fun fetchLtksForWishes(
        wishes: List<Wish>,
        wishCollectionId: String,
        ltksRepository: LtksRepository,
    ): Single<List<LtkWithPublisher>> {
        // Null and blank ids are dropped and duplicates removed, so each post is requested only
        // once.
        val postIds = wishes.mapNotNull { wish ->
            wish.ltkId?.takeIf { it.isNotBlank() }
        }.distinct()
        if (postIds.isEmpty()) {
            Timber.d(
                "WishlistCreatorHydration: no post ids on %d wishes",
                wishes.size,
            )
            return Single.just(emptyList())
        }
        Timber.d(
            "WishlistCreatorHydration: fetching %d posts for creators listId=%s",
            postIds.size,
            wishCollectionId,
        )
        return fetchLtksBatched(
            postIds = postIds,
            wishCollectionId = wishCollectionId,
            ltksRepository = ltksRepository,
        )
    }

    private fun fetchLtksBatched(
        postIds: List<String>,
        wishCollectionId: String,
        ltksRepository: LtksRepository,
    ): Single<List<LtkWithPublisher>> {
        val batches = postIds.chunked(LTK_FETCH_BATCH_SIZE)
        if (batches.isEmpty()) return Single.just(emptyList())

        // Every batch is subscribed right away. Results go into one shared list, and a counter
        // tracks finished batches, so success is emitted only after the last batch returns.
        return Single.create<List<LtkWithPublisher>> { emitter ->
            val aggregated = mutableListOf<LtkWithPublisher>()
            val disposables = CompositeDisposable()
            var completed = 0
            batches.forEach { batch ->
                ltksRepository.fetchPostsWithPublishersRx(
                    batch.toTypedArray(),
                    true,
                    false,
                ).subscribeBy(
                    onSuccess = { ltks ->
                        aggregated.addAll(ltks)
                        val withPublisher = ltks.count { !it.publisher?.profile?.id.isNullOrBlank() }
                        Timber.d(
                            "WishlistCreatorHydration: batch returned %d posts (%d with publisher)",
                            ltks.size,
                            withPublisher,
                        )
                        completed++
                        maybeEmit(completed, batches, emitter, aggregated)
                    },
                    onError = { error ->
                        completed++
                        // On failure, emit whatever has been collected so far, if anything.
                        if (!emitter.isDisposed) {
                            if (aggregated.isNotEmpty()) {
                                emitter.onSuccess(aggregated)
                            } else {
                                emitter.onError(error)
                            }
                        }
                    },
                ).addTo(disposables)
            }
            // Disposing the downstream subscription also disposes every pending batch request.
            emitter.setDisposable(disposables)
        }.subscribeOn(Schedulers.io())
    }

    /**
     * With three batches, only the third completion reaches the size and emits. The isDisposed
     * check skips emitting once the downstream has been disposed.
     */
    private fun maybeEmit(
        completed: Int,
        batches: List<List<String>>,
        emitter: SingleEmitter<List<LtkWithPublisher>>,
        aggregated: MutableList<LtkWithPublisher>,
    ) {
        if (completed >= batches.size && !emitter.isDisposed) {
            emitter.onSuccess(aggregated)
        }
    }
}
