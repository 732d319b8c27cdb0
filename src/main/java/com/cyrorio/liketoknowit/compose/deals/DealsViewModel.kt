/*
 * Backs the deals screen. It loads paged deal products and deal carousels through Repo inside
 * coroutine scopes the caller supplies, parses the JSON with GsonRs and reports item counts and
 * the parsed response to a DealNotifyDelegate. The `meta` field holds the paging cursor shared by
 * areThereMoreFollowers and fetchDealProducts, so later pages depend on the previous response. The
 * navigation methods fetch LTK or publisher data first and then post an event on MainBus or hand
 * off to ShopNow. checkForFollow chains two Rx follower lookups and then runs its callback on the
 * main looper.
 */
package com.cyrorio.liketoknowit.compose.deals

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.RsViewModel
import com.cyrorio.liketoknowit.compose.deals.data.DealCarouselsResponse
import com.cyrorio.liketoknowit.compose.deals.data.DealProductsResponse
import com.cyrorio.liketoknowit.compose.deals.data.Meta
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta
import com.cyrorio.liketoknowit.discover.api.model.Products
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.discover.model.ApiResponseListLtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.discover.shopnow.ShopNow
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.notify.NotifyType
import com.cyrorio.liketoknowit.productcard.ShowProductCardCarouselEvent
import com.cyrorio.liketoknowit.publishers.PublisherSelectedEvent
import com.cyrorio.liketoknowit.publishers.PublishersRepository
import com.cyrorio.liketoknowit.publishers.followers.FollowersRepository
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.publishers.followers.model.Follower
import com.cyrorio.liketoknowit.utilities.GsonRs
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import common.Repo
import common.extensions.KotlinExtensions
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.java.KoinJavaComponent
import timber.log.Timber

/**
 * The three repositories use Koin's lazy `by inject()`, so they are resolved on first use, while
 * `repo` is resolved eagerly when the view model is built.
 */
class DealsViewModel(application: Application) : RsViewModel<DealCarouselsResponse>(application), KoinComponent {
    private val followersRepository: FollowersRepository by inject()
    private val ltksRepository: LtksRepository by inject()
    private val publishersRepository: PublishersRepository by inject()
    /**
     * Paging metadata from the last deal-products response, or null before the first page or after
     * a caller resets it through setMeta.
     */
    private var meta: Meta? = null
    val repo: Repo = KoinJavaComponent.get(Repo::class.java)

    fun getMeta(): Meta?{
        return meta
    }
    fun setMeta(meta: Meta?) {
        this.meta = meta
    }


    /**
     * Hides any open product card, fetches the LTKs behind the given products, rebuilds the
     * product list from the fetched LTKs and opens it either through ShopNow or through a carousel
     * event, depending on ABTest.removeMPCFromDeals.
     */
    fun openProductCard(
        owner: LifecycleOwner,
        product: Product,
        products: List<Product>,
        context: Context
    ) {
        ScreenNavigation.productCardXState.value.hideProductCard()
        var productSelected = product
        // A product with a null ltkId contributes an empty string, so the id array has one entry
        // per product.
        val wishLtkIds = products.map { productItem -> productItem.ltkId ?: "" }
        val apiResponseLiveData = ltksRepository.fetchLtksForWishes(
            wishLtkIds.toTypedArray(), CoroutineScope(SupervisorJob() + Dispatchers.Main)
        )
        // The observer fires for each emission while the owner is active; a null or unsuccessful
        // response shows nothing.
        apiResponseLiveData.observe(owner) {
            if (it != null && it.isSuccessful()) {
                (it.data as ApiResponseListLtkWithPublisher?)?.let { response ->
                    val ltksWithPublishers: List<LtkWithPublisher> = response.list
                    val allProducts = mutableListOf<Product?>()
                    // Pairs every LTK with every input product and adds null on a miss. For
                    // example, 2 LTKs and 3 products give 6 entries, and the nulls are filtered
                    // out below.
                    for (ltk in ltksWithPublishers) {
                        for (wish in products) {
                            allProducts.add(getProductFromLtk(wish.id, ltk))
                        }
                    }

                    // The result follows the order of the input list. A product found in several
                    // LTKs is added once per match, and each copy takes the input product's
                    // imageUrl.
                    val filteredProducts = mutableListOf<Product>()
                    for (wish in products) {
                        for (product in allProducts.filterNotNull()) {
                            if (wish.id == product.id) {
                                product.imageUrl = wish.imageUrl
                                filteredProducts.add(product)
                                // Swaps in the fetched copy, so the selected product is the same
                                // instance that sits in filteredProducts.
                                if (product.id == productSelected.id) {
                                    productSelected = product
                                }
                            }
                        }
                    }

                    if (ABTest.removeMPCFromDeals) {
                        // Each LTK is paired with its first product, or with an empty Product when
                        // it has none.
                        val ltkWithProduct: List<LtkWithProduct> =
                            ltksWithPublishers.map { LtkWithProduct(it, it.products?.firstOrNull() ?: Product()) }
                        ShopNow.onProductClick(
                            Products(filteredProducts),
                            productSelected,
                            productSelected.id,
                            ltkWithProduct,
                            null,
                            ltksWithPublishers.getOrNull(0)
                                ?: LtkWithPublisher.createFakeLtkWithPublisher()
                        )
                    } else {
                        val ltkWithProduct: List<LtkWithProduct> =
                            ltksWithPublishers.map { LtkWithProduct(it, it.products?.firstOrNull() ?: Product()) }
                        // The carousel opens at index 0 and never shows the combo toast.
                        MainBus.sBus.post(ShowProductCardCarouselEvent(
                            Products(filteredProducts),
                            product.id,
                            ltkWithProduct,
                            0,
                            showComboToast = false
                        ))
                    }
                }
            }
        }
    }

    /**
     * Fetches the publisher and its followers for one profile id, attaches the matching follower
     * and posts PublisherSelectedEvent for the first publisher; on error nothing is posted.
     */
    fun openCretorShop(profileId: String) {
        val compositeDisposable = CompositeDisposable()
        publishersRepository.fetchPublishersByIdsRx(arrayOf(profileId))
            .subscribeBy(onError = {
            }, onSuccess = { (publishers, followers) ->
                val announcements = updatePublishersWithFollowers(publishers.publishers, followers.followers)
                announcements.firstOrNull()?.let { MainBus.sBus.post(PublisherSelectedEvent(it)) }
            })
            .addTo(compositeDisposable)
    }

    /**
     * Matches followers to publishers by profile id, ignoring case. A publisher with no match, or
     * any publisher when followers is null, gets a null follower. The list is changed in place and
     * the same list is returned.
     */
    private fun updatePublishersWithFollowers(
        publishers: List<Publisher>,
        followers: List<Follower>?
    ): List<Publisher> {
        if (publishers.isNotEmpty()) {
            for (publisher in publishers) {
                val follower = followers?.firstOrNull { it.profileId.equals(publisher.profile.id, ignoreCase = true) }
                publisher.follower = follower
            }
        }
        return publishers
    }

    fun openLtkWithSelectedProduct(owner: LifecycleOwner, product: Product) {
        // Returns without doing anything when the product has no ltkId or the id is blank.
        val selectedLtkId: String = product.ltkId?.let { KotlinExtensions.nullIfBlank(it) } ?: return
        val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        coroutineScope.launch {
            val ltkResponse =
                ltksRepository.fetchPostsByPostIds(listOf(selectedLtkId))
            try {
                ltkResponse.data?.let {
                    // Converts the v3 posts response into LTKs with publishers; only the first LTK
                    // is used.
                    val ltkList = LtksMainDelta().fromV3PostsResponse(it).getLtksWithPublisher()
                    if (ltkList.isNotEmpty()) {
                        val ltk = ltkList[0]
                        val hotProduct: Product? = getProductFromLtk(product.id, ltk)
                        // The fetched product keeps the retailer name from the tapped product.
                        hotProduct?.retailerDisplayName = product.retailerDisplayName
                        // The event is posted only after the follow state has been looked up, so
                        // the LTK screen receives the publisher's follower when one is found.
                        checkForFollow(ltk.publisher) {
                            if (hotProduct != null) {
                                MainBus.sBus.post(
                                    LtkSelectedEvent(
                                        ltk,
                                        hotProduct
                                    )
                                )
                            } else {
                                MainBus.sBus.post(
                                    LtkSelectedEvent(
                                        ltk
                                    )
                                )
                            }
                        }
                    }
                }
            }
            catch (exception: ClassCastException){
            // Only a ClassCastException during conversion is caught; it is logged and no event is
            // posted.
            Timber.e("error : ${exception.message}")

            }
        }
    }

    private fun getProductFromLtk(
        productId: String?,
        ltkWithPublisher: LtkWithPublisher?
    ): Product? {
        // Returns null when the LTK or its product list is null, or when no product id equals
        // productId.
        return ltkWithPublisher?.products?.firstOrNull { it.id == productId }
    }

    fun areThereMoreFollowers():Boolean{
        // True only when meta exists and has a non-empty next cursor.
        val nextNullOrEmpty = meta?.next.isNullOrEmpty()
        return !nextNullOrEmpty
    }
    fun fetchDealProducts(
        coroutineScope: CoroutineScope,
        notifyDelegate: DealNotifyDelegate,
        retailerIds: Array<String>,
        isFromCreators:Boolean
    ){
        // Once a page has been loaded (meta is set) and it has no next cursor, the delegate is
        // told of zero new items and no request is made. Before the first page, meta is null, so
        // the fetch goes ahead with a null cursor.
        if(!areThereMoreFollowers() && meta!=null){
            notifyDelegate.notifyChange(
                NotifyType.GENERIC, 0, 0, null
            )
            return
        }
        coroutineScope.launch{
            // The cursor comes from the previous page's meta.
            val result = repo.fetchDealProducts(retailerIds,meta?.next,isFromCreators, useCacheFeatureFlag = IsFeatureFlag.useNetworkCache())
            try {
                // A non-String payload throws ClassCastException, which leads to the empty
                // notification below.
                val json = result.data as String
                val dealProductsResponse = GsonRs.gsonRs.fromJson(json, DealProductsResponse::class.java)
                // The cursor is stored before notifying, so a follow-up call made from the
                // delegate already uses the new page's cursor.
                meta = dealProductsResponse.meta
                notifyDelegate.notifyChange(
                    NotifyType.GENERIC,
                    0,
                    dealProductsResponse.dealProducts.size,
                    dealProductsResponse
                )
            }
            catch (exception:ClassCastException){
                Timber.e(exception.message)
                notifyDelegate.notifyChange(
                    NotifyType.GENERIC,
                    0,
                    0,
                    null
                )
            }

        }
    }
    /**
     * Loads one page of either creator (PROFILE) or retailer carousels, using the cursor kept in
     * the DealDataVM state.
     */
    fun fetchDeals(state:DealDataVM,coroutineScope: CoroutineScope, notifyDelegate: DealNotifyDelegate, notifyType: NotifyType){
        // When no carousels are shown yet, the stored meta is cleared so the load starts from the
        // first page.
        if(state.dealCreatorsCarousels.value.isEmpty()){
            state.metaCreators.value = null
        }
        if (state.dealRetailerCarousels.value.isEmpty())
            state.metaRetailer.value = null

        coroutineScope.launch {
            var type:String = "retailer"
            var next:String? = "";
            when(notifyType){
                NotifyType.PROFILE ->{
                    type = "profile"
                    // A refresh sends an empty cursor. Otherwise the stored next cursor is sent,
                    // which is null when no meta is stored.
                    next = if(state.isCreatorRefresh.value) "" else  state.metaCreators.value?.next
                }
                else ->{
                    next = if(state.isRetailerRefresh.value) "" else  state.metaRetailer.value?.next
                }
            }
            val response = repo.fetchDealCarousel(type,next, useCacheFeatureFlag = IsFeatureFlag.useNetworkCache() )
            try {
                val resultValue: String? = response.data
                Timber.d("carouselResponse + ${notifyType} : ${resultValue.toString()}")
                val responseVal = GsonRs.gsonRs.fromJson(resultValue, DealCarouselsResponse::class.java)
                // The reported count is the number of carousels, or 0 when parsing yields null.
                notifyDelegate.notifyChange(notifyType,  0, responseVal?.dealCarousels?.size ?: 0, responseVal)
            }
            catch (exception:java.lang.ClassCastException){
                Timber.e(exception.message)
                notifyDelegate.notifyChange(notifyType,  0, 0, null)
            }
        }
    }
    /**
     * Looks up follows for the publisher's profile and then the current user's follower record for
     * it, stores that record on the publisher and runs runAfter on the main looper. Every error
     * path, every success path, a null repository result and a null publisher each post runAfter.
     */
    private fun checkForFollow(
        publisher: Publisher?,
        runAfter: () -> Unit
    ) {
        val compositeDisposable = CompositeDisposable()
        if (publisher != null) {
            followersRepository.getFollowsForProfileIdsRx(arrayOf(publisher.profile.id))
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(Schedulers.io())
                ?.subscribeBy(onError = { throwable: Throwable? ->
                    Handler(Looper.getMainLooper()).post {
                        runAfter()
                    }
                    Timber.e(throwable)
                }, onSuccess = {
                    followersRepository.getFollowerByUserIdRx(publisher.profile.id, User.getCurrentUser()?.userId ?: "")
                        ?.subscribeOn(Schedulers.io())
                        ?.observeOn(Schedulers.io())
                        ?.subscribeBy(onError = { throwable: Throwable? ->
                            Handler(Looper.getMainLooper()).post {
                                runAfter()
                            }
                            Timber.e(throwable)
                        }, onSuccess = { follower: Follower ->
                            publisher.follower = follower
                            Handler(Looper.getMainLooper()).post { runAfter() }
                        })?.addTo(compositeDisposable)
                        ?: Handler(Looper.getMainLooper()).post { runAfter() }
                })?.addTo(compositeDisposable)
                ?: Handler(Looper.getMainLooper()).post { runAfter() }
        } else {
            Handler(Looper.getMainLooper()).post { runAfter() }
        }
    }

}
