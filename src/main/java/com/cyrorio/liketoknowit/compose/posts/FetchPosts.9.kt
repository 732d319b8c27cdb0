package com.cyrorio.liketoknowit.compose.posts

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.toMutableStateList
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.LifecycleOwner
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.carousel.viewmodels.CarouselVM
import com.cyrorio.liketoknowit.compose.following.ExactSimilarProductItemContent
import com.cyrorio.liketoknowit.compose.following.ExactSimilarProducts
import com.cyrorio.liketoknowit.compose.following.viewmodels.SimilarProductVM
import com.cyrorio.liketoknowit.compose.lazyitem.interfaces.ILazyItem
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.productcardnew.viewmodels.ProductCardXVM
import com.cyrorio.liketoknowit.compose.productcarousel.viewholders.ProductCarouselComposableViewHolder
import com.cyrorio.liketoknowit.compose.productcarousel.viewmodels.ProductCarouselVM
import com.cyrorio.liketoknowit.compose.recommendedcarousel.viewmodels.RecommendedCarouselVM
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.wishcollection.api.hydrateSavedWishStateForProducts
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import common.extensions.KotlinExtensions.nullIfEmpty
import java.util.UUID
import models.flows.followinglistflow.FollowingFollowerType
import models.flows.followinglistflow.FollowingListFlow
import org.koin.core.component.KoinComponent
import timber.log.Timber

class FetchPosts(
    private val alsoFetchLikes: Boolean,
    private val alsoFetchWishes: Boolean = false,
    private val owner: LifecycleOwner,
    private val alsoHydrateAggregateLikeCounts: Boolean = true,
    private var ltkHeroImageStates: SnapshotStateList<PostState>,
) : KoinComponent {
    fun appendSimilarIfNeeded( ltkWithPublisher: LtkWithPublisher, exactSimilarProducts: ExactSimilarProducts) {
        // numOfSimilarProducts is an Int, so this comparison widens it to Float. Zero or a
        // negative count leaves the products untouched.
        if (exactSimilarProducts.numOfSimilarProducts > 0f) {
            Timber.d("recompHomeFeed: appendSimilarIfNeeded() append similar ${ltkWithPublisher.ltk.id}")
            // apply sets ltk on the shared RecommendedCarouselVM.emptyLtkWithPublisher instance
            // itself, not on a copy. Its skus list gets one blank entry per similar product, for
            // example three entries for a count of 3.
            val ltkWithPublisherSimilar =
                RecommendedCarouselVM.emptyLtkWithPublisher.apply {
                    ltk = Ltk(
                        skus = MutableList(exactSimilarProducts.numOfSimilarProducts)
                        { "" }
                    )
                }
            // A random UUID gives the placeholder its own id, so it will not clash with real
            // product ids in maps keyed by id.
            val emptyProduct = Product(
                id = UUID.randomUUID().toString(), imageUrl = exactSimilarProducts.similarProductImageUrl)
            emptyProduct.matching = "SIMILAR"
            val ltkWithProductSimilar = LtkWithProduct(
                ltkWithPublisherSimilar,
                emptyProduct
            )
            // When products is null, nothing is appended and the placeholder is dropped. Otherwise
            // the list is rebuilt with the placeholder added last.
            ltkWithPublisher.products?.let {
                ltkWithPublisher.products = it.toMutableList().apply { add(ltkWithProductSimilar.product) }
            }
        }
    }
    fun getProductCarouselState(
        ltkWithPublisher: LtkWithPublisher,
        exactSimilarProducts: ExactSimilarProducts,
        index: Int
    ) : ProductCarouselVM {
        val itemContents = getItemsContents(ltkWithPublisher, exactSimilarProducts)
        // This cast assumes every item produced by getItemsContents is an
        // ExactSimilarProductItemContent. That holds because getItemsContents builds only that
        // type.
        val ltksWithProduct =
            itemContents.map { ((it as ExactSimilarProductItemContent).state.productItemState.productVM.ltkWithProduct.value) as LtkWithProduct }
        return getProductCarouselState(itemContents, ltksWithProduct, index)
    }
    /**
     * numProducts is the caller's index. It is used both as the carousel state id and as the view
     * holder's itemId.
     */
    private fun getProductCarouselState(
        itemContents: SnapshotStateList<ILazyItem>,
        ltksWithProduct: List<LtkWithProduct>,
        numProducts: Int
    ): ProductCarouselVM =
        ProductCarouselVM(
            id = mutableStateOf(numProducts.toString()),
            carouselVM = CarouselVM(
                items = itemContents
            ),
            viewHolders = ProductCarouselComposableViewHolder.Item(
                itemId = numProducts.toString(),
                shouldFitVertically = true,
                disablePaging = true,
                ltksWithProduct = ltksWithProduct.toMutableStateList()
            )).apply {
            visible = mutableStateOf(true)
        }

    private fun getItemsContents(
        ltkWithPublisher: LtkWithPublisher,
        exactSimilarProducts: ExactSimilarProducts
    ): SnapshotStateList<ILazyItem> {
        // A null products list gives an empty state list, so the carousel renders with no items
        // rather than failing.
        return ltkWithPublisher.products?.mapIndexed { index, product ->
            getExactSimilarProductItemContent(ltkWithPublisher, exactSimilarProducts, product, index)
        }
            ?.toMutableStateList() ?: mutableStateListOf()
    }

    /**
     * A null ltkWithPublisher is replaced with a fake one both for the item state and inside the
     * click handler. The click handler builds a fresh LtkWithProduct on every click.
     */
    private fun getExactSimilarProductItemContent(ltkWithPublisher: LtkWithPublisher?, exactSimilarProducts: ExactSimilarProducts, product: Product, index: Int): ExactSimilarProductItemContent {
        return ExactSimilarProductItemContent(
            state = SimilarProductVM(
                productId = index,
                productItemState = LtkWithProduct.getProductItemVM(
                    LtkWithProduct(
                        ltkWithPublisher = ltkWithPublisher
                            ?: LtkWithPublisher.createFakeLtkWithPublisher(),
                        product = product
                    ),
                    onOpenModalClick = { _, _ ->
                        (ScreenNavigation.productCardXState.value as ProductCardXVM).showProductCard(
                            LtkWithProduct(
                                ltkWithPublisher
                                    ?: LtkWithPublisher.createFakeLtkWithPublisher(),
                                product
                            )
                        )
                    },
                    isHome = true,
                    subtitle = RsApplication.appContext.getString(R.string.exactsimilarproducts),
                    index = index
                )
                    .apply { exactSimilarProduct = true },
                onClick = { }
            ).apply {
                // These three fields are copied from exactSimilarProducts, so every item in one
                // carousel carries the same similar-product values.
                numOfSimilarProducts = exactSimilarProducts.numOfSimilarProducts
                similarProductImageUrl = exactSimilarProducts.similarProductImageUrl
                firstRelatedSale = exactSimilarProducts.firstRelatedSale
            },
            owner = owner
        )
    }

    private suspend fun fetchFollowsWishesLikes() {
        // Followers are fetched only when profiles is non-null, and profiles with a null id are
        // dropped. This step runs before the like and wish hydration and does not depend on either
        // flag.
        newActivities.profiles?.let { profiles ->
            FollowingListFlow.fetchFollowers(
                profileIds = profiles.mapNotNull { it.id },
                useNetworkCache = IsFeatureFlag.useNetworkCache(),
                follows = FollowingFollowerType.CREATOR
            )
        }
        // Read the hero states once, up front, so the like callback and the wish pass below walk
        // the same list. If the read fails under snapshot contention, both hydrations are skipped
        // for this call and follows are still fetched.
        val postsSnapshotForHydration: List<PostState>? =
            if (alsoFetchLikes || alsoFetchWishes) {
                materializeListTolerant(ltkHeroImageStates)
                    ?: run {
                        Timber.w(
                            "fetchFollowsWishesLikes: skipped likes/wishes hydration after hero-state snapshot contention",
                        )
                        null
                    }
            } else {
                null
            }
        if (alsoFetchLikes) {
            newActivities.posts?.let { posts ->
                likesViewModel.fetchLikesForLtkIdsRx(
                    ltkIdList = posts.mapNotNull { it.id },
                ) { response ->
                    response?.likes?.nullIfEmpty()?.let { delta ->
                        postsSnapshotForHydration?.forEach { post: PostState ->
                            val ltkWithPublisher =
                                post.ltkHeroImageState.value.ltkWithPublisher.value
                            // The inner lambda parameter shadows the outer delta list. Posts whose
                            // ltk id has no entry in the response keep their current like state,
                            // so a post is only ever switched to liked here, never back.
                            val like = delta.firstOrNull { delta ->
                                delta.ltkId == ltkWithPublisher.ltk.id
                            }
                            if (like != null) {
                                ltkWithPublisher.like = like
                                (post.postV3.value).hasLikedVideoImmediate = true
                                // A blank ltk id would make a useless cache key, so the saves
                                // cache is only touched for non-blank ids. The like count is
                                // overwritten only when the cache holds a count for that id.
                                ltkWithPublisher.ltk.id.takeIf { it.isNotBlank() }?.let { ltkId ->
                                    postSavesCache.setSavedFromServer(ltkId, true)
                                    postSavesCache.getCount(ltkId)?.let { apiCount ->
                                        post.postV3.value.likesCountImmediate = apiCount.toInt()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Wish hydration needs both the flag and a hero-state snapshot. A null snapshot, whether
        // from contention or from likes being off, ends the call here.
        if (!alsoFetchWishes) return
        val posts = postsSnapshotForHydration ?: return
        val productsList = posts.map { post ->
            ((post.ltkHeroImageState.value)
                .ltkWithPublisher.value.products).orEmpty()
        }.flatten()
        // Products that share an id collapse to the last one seen, so each id is hydrated once
        // even when several posts carry the same product.
        val productMap = productsList.associateBy { it.id }
        applySavedWishStateToProducts(productMap)
    }

    /**
     * The early returns on the flag and on an empty map keep this from calling the wish fetcher
     * when there is nothing to hydrate.
     */
    suspend fun hydrateWishesForPosts(posts: List<LtkWithPublisher>) {
        if (!alsoFetchWishes) return
        val productMap = snapshotProductMap(posts)
        if (productMap.isEmpty()) return
        applySavedWishStateToProducts(productMap)
    }

    /** Applies the saved wish state from the wish list to the given products. */
    private suspend fun applySavedWishStateToProducts(productMap: Map<String, Product>) {
        // This guard repeats the caller's empty check so that fetchFollowsWishesLikes is covered
        // as well.
        if (productMap.isEmpty()) return
        hydrateSavedWishStateForProducts(
            wishListFetcher = wishListFetcher,
            products = productMap.values,
        )
    }

    /**
     * When the aggregate-like flag is off, this returns without doing any work.
     */
    suspend fun refreshAggregateLikeCountsForPostIds(postIds: List<String>) {
        if (!alsoHydrateAggregateLikeCounts) return
        hydrateAggregateLikeCountsForPostIds(postIds)
    }

}
