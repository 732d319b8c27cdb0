/*
 * Holds GenChat entities (posts, products, brands, publishers, creator carousels, consumer
 * profiles) in concurrent maps, keyed by a single id or by an ordered id list, along with carousel
 * scroll states. Callers read with the get functions, which return null on a miss, and store with
 * the put functions. Registering with FeedMemoryCaches links clear() to the global feed-cache
 * reset. bindWishSync starts two collectors on the main dispatcher. They write wish and unwish
 * results directly into the wish field of Product instances already held in the two product maps.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import androidx.compose.foundation.lazy.LazyListState

import com.cyrorio.liketoknowit.app.memory.FeedMemoryCaches
import com.cyrorio.liketoknowit.compose.discoverv2.CreatorWithPosts
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.wishcollection.WishCollectionViewModel
import com.cyrorio.liketoknowit.wishcollection.api.WishListFetcher
import com.cyrorio.liketoknowit.wishcollection.api.hydrateSavedWishStateForProducts

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import models.brands.response.brand.Brand
import models.brands.response.profiles.ConsumerProfile

/**
 * In-memory caches of GenChat entities, keyed by single ids or by id lists.
 * Cleared whenever FeedMemoryCaches clears its registered caches.
 */
class GenChatEntityCache(private val wishListFetcher: WishListFetcher) {
    /**
     * Separates carousels that may share the same id list, so their scroll states do not overwrite
     * each other.
     */
    enum class CarouselKind {
        Posts,
        Products,
        Creators,
        Consumers,
    }

    /**
     * As a data class it compares by kind and by list contents in order, so (Posts, ["a","b"]) and
     * (Posts, ["b","a"]) are two different keys.
     */
    private data class CarouselScrollKey(
        val kind: CarouselKind,
        val ids: List<String>,
    )

    /**
     * A batch of products together with a lookup of LtkWithPublisher entries keyed by string id,
     * stored as one value.
     */
    data class ProductsSnapshot(
        val products: List<Product>,
        val ltkById: Map<String, LtkWithPublisher>,
    )

    data class ProductSnapshot(
        val product: Product,
        val ltkWithPublisher: LtkWithPublisher?,
    )

    /**
     * Volatile so that every thread sees the flag that bindWishSync sets.
     */
    @Volatile
    private var wishSyncStarted = false

    /**
     * The lambda passed here calls clear(), so a feed-cache reset empties every map in this
     * instance.
     */
    init {
        FeedMemoryCaches.register { clear() }
    }

    /**
     * SupervisorJob keeps one failing collector from cancelling the other. Dispatchers.Main runs
     * every product mutation on the main thread.
     */
    private val syncScope = CoroutineScope(
        SupervisorJob() + Dispatchers.Main + CoroutineName("genchat-wish-sync"),
    )

    /**
     * List keys match only when they have the same elements in the same order, so callers must
     * pass ids in a stable order to get hits.
     */
    private val postsByIds = ConcurrentHashMap<List<String>, List<LtkWithPublisher>>()
    private val postById = ConcurrentHashMap<String, LtkWithPublisher>()
    /**
     * Internal rather than private, so code elsewhere in the module can read or write product
     * snapshots directly.
     */
    internal val productsByIds = ConcurrentHashMap<List<String>, ProductsSnapshot>()
    internal val productById = ConcurrentHashMap<String, ProductSnapshot>()
    private val brandsByIds = ConcurrentHashMap<List<String>, List<Brand>>()
    private val brandById = ConcurrentHashMap<String, Brand>()
    private val brandPostThumbsByBrandId = ConcurrentHashMap<String, List<LtkWithPublisher>>()
    private val publishersByIds = ConcurrentHashMap<List<String>, List<Publisher>>()
    private val publisherById = ConcurrentHashMap<String, Publisher>()
    private val creatorsWithPostsByProfileIdList =
        ConcurrentHashMap<List<String>, List<CreatorWithPosts>>()
    private val consumerProfilesByIds = ConcurrentHashMap<List<String>, List<ConsumerProfile>>()
    private val consumerProfileByUserId = ConcurrentHashMap<String, ConsumerProfile>()
    /** Carousel scroll positions, keyed by carousel kind and id list. */
    private val carouselScrollStates = ConcurrentHashMap<CarouselScrollKey, LazyListState>()

    /**
     * Returns null when this exact id list has not been stored.
     */
    fun getPosts(ids: List<String>): List<LtkWithPublisher>? = postsByIds[ids]

    fun putPosts(ids: List<String>, list: List<LtkWithPublisher>) {
        postsByIds[ids] = list
    }

    fun getPost(id: String): LtkWithPublisher? = postById[id]

    fun putPost(id: String, ltk: LtkWithPublisher) {
        postById[id] = ltk
    }

    fun getProductsSnapshot(ids: List<String>): ProductsSnapshot? = productsByIds[ids]

    fun putProductsSnapshot(ids: List<String>, snapshot: ProductsSnapshot) {
        productsByIds[ids] = snapshot
    }

    fun getProduct(id: String): ProductSnapshot? = productById[id]

    fun putProduct(id: String, snapshot: ProductSnapshot) {
        productById[id] = snapshot
    }

    fun getBrands(ids: List<String>): List<Brand>? = brandsByIds[ids]

    fun putBrands(ids: List<String>, list: List<Brand>) {
        brandsByIds[ids] = list
    }

    fun getBrand(id: String): Brand? = brandById[id]

    fun putBrand(id: String, brand: Brand) {
        brandById[id] = brand
    }

    fun getBrandPostThumbs(brandId: String): List<LtkWithPublisher>? =
        brandPostThumbsByBrandId[brandId]

    fun putBrandPostThumbs(brandId: String, list: List<LtkWithPublisher>) {
        brandPostThumbsByBrandId[brandId] = list
    }

    /**
     * Empty lists count as a miss on both sides: put skips storing them and get filters them out.
     * An empty fetch result is therefore never cached, and the next lookup misses again.
     */
    fun getPublishers(ids: List<String>): List<Publisher>? =
        publishersByIds[ids]?.takeIf { it.isNotEmpty() }

    fun putPublishers(ids: List<String>, list: List<Publisher>) {
        if (list.isNotEmpty()) {
            publishersByIds[ids] = list
        }
    }

    fun getPublisher(id: String): Publisher? = publisherById[id]

    fun putPublisher(id: String, publisher: Publisher) {
        publisherById[id] = publisher
    }

    /**
     * Uses the same empty-list-as-miss rule as publishers.
     */
    fun getCreatorWithPostsCarousel(ids: List<String>): List<CreatorWithPosts>? =
        creatorsWithPostsByProfileIdList[ids]?.takeIf { it.isNotEmpty() }

    fun putCreatorWithPostsCarousel(ids: List<String>, list: List<CreatorWithPosts>) {
        if (list.isNotEmpty()) {
            creatorsWithPostsByProfileIdList[ids] = list
        }
    }

    fun getConsumerProfiles(userIds: List<String>): List<ConsumerProfile>? =
        consumerProfilesByIds[userIds]

    fun putConsumerProfiles(userIds: List<String>, list: List<ConsumerProfile>) {
        consumerProfilesByIds[userIds] = list
    }

    fun getConsumerProfile(userId: String): ConsumerProfile? = consumerProfileByUserId[userId]

    fun putConsumerProfile(userId: String, profile: ConsumerProfile) {
        consumerProfileByUserId[userId] = profile
    }

    /**
     * getOrPut returns the same LazyListState for a given kind and id list, so the scroll position
     * is kept until clear() drops it.
     */
    fun scrollStateFor(kind: CarouselKind, ids: List<String>): LazyListState =
        carouselScrollStates.getOrPut(CarouselScrollKey(kind, ids)) { LazyListState() }

    /** Subscribes to wish mutation results once per cache instance. */
    internal fun bindWishSync(wishCollectionViewModel: WishCollectionViewModel) {
        // One-shot guard. Later calls return at once, even with a different view model.
        if (wishSyncStarted) return
        wishSyncStarted = true
        // Skips null or unsuccessful responses. For each returned wish, it assigns that wish to
        // every cached product whose id matches.
        syncScope.launch {
            wishCollectionViewModel.wishState.collect { response ->
                if (response?.isSuccessful != true) return@collect
                response.data?.wishes?.forEach { wish ->
                    val productId = wish.productId
                    // Wishes with a null or blank productId are skipped.
                    if (productId.isNullOrBlank()) return@forEach
                    // Assigns only when the wish id differs. A product holding wish "w1" that
                    // receives wish "w2" gets "w2"; if it receives "w1" again, it is left
                    // untouched.
                    forEachCachedProductWithId(productId) { product ->
                        if (product.wish?.id != wish.id) {
                            product.wish = wish
                        }
                    }
                }
            }
        }
        // Clears the wish on every matching cached product, whatever wish id is returned.
        syncScope.launch {
            wishCollectionViewModel.unWishState.collect { response ->
                if (response?.isSuccessful != true) return@collect
                response.data?.wishes?.forEach { wish ->
                    val productId = wish.productId
                    if (productId.isNullOrBlank()) return@forEach
                    forEachCachedProductWithId(productId) { product ->
                        if (product.wish != null) {
                            product.wish = null
                        }
                    }
                }
            }
        }
    }

    /**
     * Scans both the single-product snapshots and every list snapshot. A product id cached in
     * several places calls block once for each occurrence. Cost grows linearly with the total
     * number of cached products.
     */
    private fun forEachCachedProductWithId(productId: String, block: (Product) -> Unit) {
        productById.values.forEach { snapshot ->
            if (snapshot.product.id == productId) block(snapshot.product)
        }
        productsByIds.values.forEach { snapshot ->
            snapshot.products.forEach { product ->
                if (product.id == productId) block(product)
            }
        }
    }

    /** Seeds saved wish state on [products]. */
    suspend fun hydrateProductSavedState(products: Collection<Product>) {
        // Delegates to the fetcher's extension, which works on the given products.
        wishListFetcher.hydrateSavedWishStateForProducts(products)
    }

    /**
     * Empties all thirteen maps, scroll states included. wishSyncStarted is not reset, so the
     * collectors keep running against the emptied maps.
     */
    fun clear() {
        postsByIds.clear()
        postById.clear()
        productsByIds.clear()
        productById.clear()
        brandsByIds.clear()
        brandById.clear()
        brandPostThumbsByBrandId.clear()
        publishersByIds.clear()
        publisherById.clear()
        creatorsWithPostsByProfileIdList.clear()
        consumerProfilesByIds.clear()
        consumerProfileByUserId.clear()
        carouselScrollStates.clear()
    }
}
