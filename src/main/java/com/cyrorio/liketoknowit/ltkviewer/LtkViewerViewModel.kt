/*
 * Loads the data behind a single post viewer: trending and per-publisher post pages, products and
 * product details for a post, wish records, follower state and likes. Most results go out through
 * MainThreadMediatorLiveData objects, each fed by one repository or fetcher source that is
 * detached after its first emission. The full refresh in getLtkWithPublisherData zips five RxJava
 * streams and mutates the given LtkWithPublisher in place with the merged results. It then writes
 * wish rows to the database, fetches likes, and posts both the updated object and a new page to
 * the inherited result. The inherited meta value carries the paging cursor from one per-publisher
 * call to the next.
 */
package com.cyrorio.liketoknowit.ltkviewer

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.error.ApiError
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.app.KotlinExtensions.nullIfNullInQuotes
import com.cyrorio.liketoknowit.database.AppDatabase
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.LtksViewModel
import com.cyrorio.liketoknowit.discover.api.LtksFetcher
import com.cyrorio.liketoknowit.discover.api.ProductsFetcher
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDeltaResponse
import com.cyrorio.liketoknowit.discover.api.model.Products
import com.cyrorio.liketoknowit.discover.model.ApiResponseListLtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.likes.LikesRepository
import com.cyrorio.liketoknowit.productcard.ProductDetailsRepository
import com.cyrorio.liketoknowit.productcard.model.ProductDetailsList
import com.cyrorio.liketoknowit.publishers.followers.api.FollowersFetcher
import com.cyrorio.liketoknowit.publishers.followers.api.model.Followers
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.DateFormat
import com.cyrorio.liketoknowit.utilities.DateFormatter
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import com.cyrorio.liketoknowit.wishcollection.api.WishListFetcher
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.model.WishListMainDelta
import com.cyrorio.liketoknowit.wishcollection.wish.WishListRepository
import common.extensions.KotlinExtensions.getStrippedLegacyId
import common.extensions.KotlinExtensions.nullIfBlank
import common.extensions.KotlinExtensions.toDoubleOrZero
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import models.ProductDetails
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * ViewModel whose fetch methods each return or post to LiveData. Koin supplies the repositories,
 * fetchers and database through the by inject() delegates, so each one is resolved on first
 * access.
 */
class LtkViewerViewModel(application: Application) :
    LtksViewModel<ApiResponseListLtkWithPublisher>(application), KoinComponent {

    /**
     * Holds the subscriptions made by getLtkWithPublisherData and fetchLikesAndComplete. It is
     * disposed in onCleared, so pending calls stop delivering once the ViewModel is cleared.
     */
    private val disposables = CompositeDisposable()
    private val appDatabase: AppDatabase by inject()
    private val ltksRepository: LtksRepository by inject()
    private val likesRepository: LikesRepository by inject()
    private val mWishListRepository: WishListRepository by inject()
    private val productDetailsRepository: ProductDetailsRepository by inject()
    private val ltksFetcher: LtksFetcher by inject()
    private val wishListFetcher: WishListFetcher by inject()
    private val followersFetcher: FollowersFetcher by inject()
    /**
     * Assigned in init from the Application rather than injected, so each ViewModel instance
     * builds its own fetcher.
     */
    private val mProductsFetcher: ProductsFetcher

    /**
     * Target of the public fetchLtksByPublisher. It is tied to viewModelScope, unlike the per-call
     * LiveData objects elsewhere, which use the caller's lifeCycleScope.
     */
    var localResult = MainThreadMediatorLiveData<ApiResponse<ApiResponseListLtkWithPublisher>>(viewModelScope)

    /**
     * Posted once per getLtkWithPublisherData run, on success and on failure alike. It carries the
     * same LtkWithPublisher instance the caller passed in, now mutated with whatever data was
     * merged before the run ended.
     */
    private val _updatedLtkWithPublisherData = MutableLiveData<LtkWithPublisher>()
    val updatedLtkWithPublisherData: LiveData<LtkWithPublisher> = _updatedLtkWithPublisherData

    init {
        mProductsFetcher = ProductsFetcher(application)
    }

    // Get Trending Ltks
    fun fetchTrendingLtks(shouldClearCachedLtks: Boolean, next: String?, lifeCycleScope: CoroutineScope): MainThreadMediatorLiveData<ApiResponse<ApiResponseListLtkWithPublisher>> {
        // A fresh LiveData is built on each call, so two page requests never share an observer.
        val trendingResult = MainThreadMediatorLiveData<ApiResponse<ApiResponseListLtkWithPublisher>>(lifeCycleScope)
        val fetchTrendingLtks = ltksRepository.fetchTrendingLtks(shouldClearCachedLtks, next, lifeCycleScope)
        // The source is removed on its first emission, so only one response is forwarded. A
        // successful response with data passes through ifNull; anything else, including a null
        // response, becomes ApiResponse.error(null).
        trendingResult.addSource(fetchTrendingLtks) { apiResponse ->
            trendingResult.removeSource(fetchTrendingLtks)
            if (apiResponse != null && apiResponse.isSuccessful && apiResponse.data != null) {
                trendingResult.postValue(ApiResponse.run { apiResponse.ifNull() })
            } else {
                trendingResult.postValue(ApiResponse.error(null))
            }
        }
        return trendingResult
    }
    fun fetchtks(ltks: List<String>, lifeCycleScope: CoroutineScope): MainThreadMediatorLiveData<ApiResponse<LtksMainDeltaResponse>> {
        // A local disposable that is cleared in both terminal callbacks, so the subscription is
        // released after its single success or error. No observeOn is applied, so the callbacks
        // run on whatever thread fetchLtksRx emits on, and results are delivered through
        // postValue.
        val disposableLtks = CompositeDisposable()
        val fetchtks = MainThreadMediatorLiveData<ApiResponse<LtksMainDeltaResponse>>(lifeCycleScope)
        ltksRepository
            .fetchLtksRx(ltks.toTypedArray(), "")
            .subscribeBy(onError = {
                fetchtks.postValue(ApiResponse.error(null))
                disposableLtks.clear()
            }, onSuccess = {
                fetchtks.postValue(ApiResponse.success(it))
                disposableLtks.clear()
            }
            ).addTo(disposableLtks)
        return fetchtks
    }

    fun fetchLtksByPublisher(publisher: Publisher, lifeCycleScope: CoroutineScope){
        // Pages forward from the inherited meta's lastId, so a second call continues after the
        // previous page. Because localResult is passed explicitly, this path never writes to the
        // inherited result.
        fetchLtksByPublisher(publisher,  meta?.lastId, lifeCycleScope, localResult)
    }

    // Get by publisher
    private fun fetchLtksByPublisher(
        publisher: Publisher,
        lastLtkId: String?,
        lifeCycleScope: CoroutineScope,
        localResult: MainThreadMediatorLiveData<ApiResponse<ApiResponseListLtkWithPublisher>>? = null
    ) {
        // Requests pages of 20. Each response's meta replaces the stored one. A null response, or
        // one without meta, therefore resets meta to null, and the next call then passes a null
        // lastLtkId.
        val fetchLtksByPublisher = ltksRepository.fetchLtksByPublisher(publisher, lastLtkId, 20, lifeCycleScope)
        (localResult ?: result).addSource(fetchLtksByPublisher) {
            (localResult ?: result).removeSource(fetchLtksByPublisher)
            meta = it?.meta
            (localResult ?: result).postValue(it)
        }
    }

    /**
     * fetchProductsAndDetailsRx() - Gets Products and Details sets them on the LtKWithPublisher
     *
     * @param ltkWithPublisher Ltk that may need Products based
     * @param runWhenDone callback that gets the ProductDetailsList for optional extra processing by
     *                    calling class
     * @param alsoGetProductDetails (Optional) If ProductDetails already exist in the
     *                              LtkWithPublisher Object then this can be set to false to force it
     *                              NOT to fetch Product Details (properties) it already has the ids
     *                              for.
     *
     * ----------------------------------------------------------------------------------------- */

    fun fetchProductsAndDetailsForLtkRx(
        ltkWithPublisher: LtkWithPublisher,
        alsoGetProductDetails: Boolean = true,
        runWhenDone: (ProductDetailsList?) -> Unit
    ) {
        // On success the callback receives the post's current products as productList. This holds
        // whichever branch of createProductsAndDetailsCall built the list, including the
        // details-fetch branch of createProductDetailsCall, which does not set productList itself.
        val dispose = CompositeDisposable()
        // If createProductsAndDetailsCallSingle returns null, the elvis runs runWhenDone(null). In
        // the branch where the callback was already called synchronously with the built list, a
        // Single that never emits is returned, so the callback is not called again.
        createProductsAndDetailsCallSingle(ltkWithPublisher, alsoGetProductDetails, runWhenDone)
            ?.subscribeBy(onError = {
                runWhenDone.invoke(null)
            }, onSuccess = {
                it.productList = ltkWithPublisher.products?.toMutableList()
                runWhenDone.invoke(it)
            })?.addTo(dispose) ?: runWhenDone.invoke(null)
    }

    /**
     * A two-stage chain on one LiveData. Products are fetched first and stored on
     * ltkWithPublisher.products. A second source is added only when alsoGetProductDetails is true
     * and some products still lack details. A null productIds list sends an empty id array.
     */
    fun fetchProductsAndDetailsForLtk(
        ltkWithPublisher: LtkWithPublisher,
        lifeCycleScope: CoroutineScope,
        alsoGetProductDetails: Boolean = true
    ): LiveData<ApiResponse<*>> {
        val productResults = MainThreadMediatorLiveData<ApiResponse<*>>(lifeCycleScope)
        val fetchProductSource = mProductsFetcher.fetchProducts(ltkWithPublisher.ltk.productIds?.toTypedArray() ?: arrayOf())

        productResults.addSource(fetchProductSource) {
            productResults.removeSource(fetchProductSource)
            if (it != null && it.isSuccessful && (it.data != null)) {
                ltkWithPublisher.products = it.data!!.products
                // Computed after products was just replaced, so the ids reflect the freshly
                // fetched products rather than any earlier list.
                val productDetailIds = ltkWithPublisher.getProductDetailsIdsForProductsWithNullDetails()

                if (alsoGetProductDetails && productDetailIds.isNotEmpty()) {
                    val fetchDetailsSource = productDetailsRepository.fetchProductDetails(productDetailIds.toTypedArray(), lifeCycleScope)

                    productResults.addSource(fetchDetailsSource) { fetchDetails ->
                        // The details source is removed on its first emission. A failed response
                        // or one without data is reported as a generic error.
                        productResults.removeSource(fetchDetailsSource)
                        if (fetchDetails != null && fetchDetails.isSuccessful && (fetchDetails.data != null)) {
                            (fetchDetails.data as ProductDetailsList).productList = (ltkWithPublisher.products?.toMutableList())
                            productResults.postValue(ApiResponse.run { fetchDetails.ifNull() })
                        } else {
                            productResults.postValue(ApiResponse.error<Any>(ApiError("api error")))
                        }
                    }

                } else {
                    // Without a details fetch, SUCCESS still carries a ProductDetailsList holding
                    // the fetched products. Its detail and price-history lists are empty rather
                    // than null.
                    val productDetailsListObject = ProductDetailsList()
                    productDetailsListObject.productList = it.data!!.products
                    productDetailsListObject.productDetails = java.util.ArrayList()
                    productDetailsListObject.priceHistories = java.util.ArrayList()
                    productResults.postValue(ApiResponse(ApiResponse.Status.SUCCESS, productDetailsListObject))
                }
            } else {
                // A failed or empty products response ends the chain here, and no details are
                // requested.
                productResults.postValue(ApiResponse.error<Any>(ApiError("api error")))
            }
        }
        return productResults
    }

    /**
     * Example: if every product already has details, no request is made and an empty
     * ProductDetailsList is posted as SUCCESS straight away. A fetched response is forwarded
     * through ifNull whether or not it succeeded.
     */
    fun fetchProductDetailsForLtk(ltkWithPublisher: LtkWithPublisher, lifeCycleScope: CoroutineScope): LiveData<ApiResponse<ProductDetailsList>> {
        val productDetailResults = MainThreadMediatorLiveData<ApiResponse<ProductDetailsList>>(lifeCycleScope)
        val productDetailIds = ltkWithPublisher.getProductDetailsIdsForProductsWithNullDetails()

        if (productDetailIds.isNotEmpty()) {
            val fetchDetailsSource = productDetailsRepository.fetchProductDetails(productDetailIds.toTypedArray(), lifeCycleScope)
            productDetailResults.addSource(fetchDetailsSource) { fetchDetails ->
                productDetailResults.removeSource(fetchDetailsSource)
                productDetailResults.postValue(ApiResponse.run { fetchDetails.ifNull() })
            }
        } else {
            val productDetailsListObject = ProductDetailsList()
            productDetailResults.postValue(ApiResponse(ApiResponse.Status.SUCCESS, productDetailsListObject))
        }
        return productDetailResults
    }

    fun getWishListForLtk(ltkWithPublisher: LtkWithPublisher, lifeCycleScope: CoroutineScope): LiveData<ApiResponse<WishListMainDelta>> {
        val wishResults = MainThreadMediatorLiveData<ApiResponse<WishListMainDelta>>(lifeCycleScope)
        // A null productIds list is sent as an empty array.
        val fetchWishSource = mWishListRepository.fetchWishListForProductIds((ltkWithPublisher.ltk.productIds ?: listOf()).toTypedArray(), lifeCycleScope)

        // If the repository returns no LiveData, no source is attached, and the returned LiveData
        // never emits.
        fetchWishSource?.let {
            wishResults.addSource(it) { wish ->
                wishResults.removeSource(fetchWishSource)
                wishResults.postValue(ApiResponse.run { wish.ifNull() })
            }
        }
        return wishResults
    }

    /**
     * Refreshes everything shown for one post. Five calls run in parallel on io threads, their
     * results are merged into ltkWithPublisher, and the post page from the combined call goes on
     * to the likes fetch. Returns at once, posting nothing, when the post has no publisher.
     */
    fun getLtkWithPublisherData(ltkWithPublisher: LtkWithPublisher) {
        ltkWithPublisher.publisher ?: return
        val publisher = ltkWithPublisher.publisher ?: Publisher(ProfileLegacy())

        // Product Details and Products
        val fetchProductsAndDetails =
            createProductsAndDetailsCallObservable(ltkWithPublisher).subscribeOn(Schedulers.io())

        // Get Wish
        val fetchWishes = wishListFetcher.fetchWishForProductsRx((ltkWithPublisher.ltk.productIds ?: listOf()).toTypedArray())?.subscribeOn(Schedulers.io())?.toObservable()
                ?: Single.just(WishListMainDelta()).toObservable()

        // Reviews
        val fetchReviews = Single.just(ApiResponseReviews()).toObservable()

        // Post
        val fetchLtksByPublisher = ltksFetcher.fetchPostsByProfileId(publisher.profile.id, meta?.lastId, 20).subscribeOn(Schedulers.io())
                .toObservable()

        // Follower
        val fetchFollowers = (followersFetcher.fetchFollowersForProfileIdsRx(listOf(publisher.profile.id).toTypedArray())?.subscribeOn(Schedulers.io()))
                ?: Single.just(Followers()).toObservable()

        //combine all the calls and return an LtksMainDelta if all API calls were successful
        val combinedAllCall = combineAllCallThenReturnLtksMainDelta(
                ltkWithPublisher,
                fetchProductsAndDetails,
                fetchWishes,
                fetchLtksByPublisher,
                fetchFollowers,
                fetchReviews).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())

        // On error, the caller's object is still posted, possibly partly mutated by steps that ran
        // before the failure, and no page is written to result. On success, likes are fetched
        // before anything is posted.
        combinedAllCall.subscribeBy(onError = {
            it.printStackTrace()
            _updatedLtkWithPublisherData.postValue(ltkWithPublisher) //this will update livedata and trigger UI update
        }, onSuccess = { ltksMainDelta ->
            fetchLikesAndComplete(ltksMainDelta, ltkWithPublisher)
        }).addTo(disposables)
    }


    /**
     * createProductsAndDetailsCall() - Gets Products and Details sets them on the LtKWithPublisher
     *
     * Methods in this class need need to call Products and Product Details details do so through
     * this one method.
     *
     * @param ltkWithPublisher Ltk that may need Products based
     * @param alsoGetProductDetails (Optional) If ProductDetails already exist in the
     *                              LtkWithPublisher Object then this can be set to false to force it
     *                              NOT to fetch Product Details (properties) it already has the ids
     *                              for.
     *
     * ----------------------------------------------------------------------------------------- */
    private fun createProductsAndDetailsCall(
        ltkWithPublisher: LtkWithPublisher,
        alsoGetProductDetails: Boolean = true,
        runWhenDone: ((ProductDetailsList) -> Unit)? = null
    ): Single<ProductDetailsList>? {
        // && binds tighter than ||, so the first branch runs when alsoGetProductDetails is true or
        // when neither products nor details are needed. Example: alsoGetProductDetails false with
        // needsProducts true goes to the products-only else branch. With both flags false, the
        // result is built from details already held.
        return (ltkWithPublisher.ltk.productIds ?: listOf()).let { productIds ->
            if (!ltkWithPublisher.needsProducts && !ltkWithPublisher.needsProductDetails || alsoGetProductDetails) {

                // Example: a post with product ids but no loaded products fetches products, then
                // details. One whose products are loaded but lack some details skips the products
                // call and goes straight to createProductDetailsCall. One with everything loaded
                // builds its result locally.
                if (ltkWithPublisher.needsProducts) {

                    // The fetched products are written to both the wrapper and the ltk. A null
                    // products field makes the !! throw inside flatMap, and RxJava routes that to
                    // onError of the returned Single.
                    val callForProductDetails = mProductsFetcher.fetchProductsRx(productIds.toTypedArray())
                            .flatMap {
                                ltkWithPublisher.products = it.products
                                ltkWithPublisher.ltk.products = it.products
                                createProductDetailsCall(it.products!!)
                            }.subscribeOn(Schedulers.io())

                    //return step
                    return@let callForProductDetails

                } else if (ltkWithPublisher.needsProductDetails) {

                    //return already filled then go autofill details
                    val callForProductDetails = Single.just(ltkWithPublisher.products ?: listOf())
                            .flatMap { products ->
                                ltkWithPublisher.products = products
                                ltkWithPublisher.ltk.products = products.toMutableList()
                                createProductDetailsCall(products)
                            }.subscribeOn(Schedulers.io())

                    //return step
                    return@let callForProductDetails
                } else {
                    //create and set product details object
                    val productDetailsList = ltkWithPublisher.products?.filter { it.hasDetails() }?.mapNotNull { it.productDetails } ?: listOf()
                    // Each held ProductDetails is converted through productDetails(). Products
                    // without details are left out of productDetails but still appear in
                    // productList.
                    val productDetails = productDetailsList.map { productDetails(it) }
                    val productDetailsObject = ProductDetailsList()
                    productDetailsObject.productList = ltkWithPublisher.products?.toMutableList()
                    productDetailsObject.productDetails = productDetails
                    // When a callback is given, the result goes to the callback right away and
                    // a Single that never emits is returned, so the callback is not called again.
                    if (runWhenDone == null) {
                        return@let Single.just(productDetailsObject)
                    } else {
                        runWhenDone.invoke(productDetailsObject)
                        return@let Single.never<ProductDetailsList>()
                    }
                }
            } else {
                // Products-only path: no details are requested, and the ProductDetailsList is
                // built from the fetched products alone.
                val callForJustProducts =
                        mProductsFetcher.fetchProductsRx(productIds.toTypedArray()).flatMap { products: Products ->
                            if (runWhenDone == null) {
                                Single.just(ProductDetailsList(null, null, products.products))
                                        .subscribeOn(Schedulers.io())
                            } else {
                                // The callback gets the products here, and the flatMap mapper
                                // returns a Single that never emits, so the chain does not call
                                // back again.
                                runWhenDone.invoke(ProductDetailsList(null, null, products.products))
                                Single.never<ProductDetailsList>()
                            }
                        }
                //return step
                return@let callForJustProducts
            }
        }
    }

    /**
     * Converts the call for the zip. A null Single becomes a single empty ProductDetailsList.
     */
    private fun createProductsAndDetailsCallObservable(ltkWithPublisher: LtkWithPublisher, alsoGetProductDetails: Boolean = true): Observable<ProductDetailsList> {
        return (createProductsAndDetailsCall(ltkWithPublisher, alsoGetProductDetails)?.toObservable()
                ?: Single.just(ProductDetailsList()).toObservable())
    }

/**
 * Creates a [Single] for the products and details API calls
 * @param ltkWithPublisher:  Get Products and Details sets them on the LtKWithPublisher. Methods in this class need need to call Products and Product Details details do so through this one method.
 *
 * @param alsoGetProductDetails: (Optional) If ProductDetails already exist in the LtkWithPublisher Object then this can be set to false to force it NOT to fetch Product Details (properties) it already has the ids for.
 * @param runWhenDone: Callback that gets the ProductDetailsList for optional extra processing by calling class
 * @return [Single] of the products and details API calls or null
 */
    private fun createProductsAndDetailsCallSingle(ltkWithPublisher: LtkWithPublisher,
                                                   alsoGetProductDetails: Boolean = true,
                                                   runWhenDone: ((ProductDetailsList) -> Unit)? = null
    ): Single<ProductDetailsList>? {
        // The chain, including the flatMap writes to ltkWithPublisher, runs on io threads, and
        // subscriber callbacks arrive on the main thread. A runWhenDone given here runs elsewhere,
        // though. In the locally built branch it runs synchronously while the call is being
        // created, on the caller's thread. In the products-only branch it runs inside flatMap, on
        // the thread that emitted the products.
        return createProductsAndDetailsCall(ltkWithPublisher, alsoGetProductDetails, runWhenDone)?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Only products that lack details and have a productDetailsId are requested. Example: A with
     * details, B without details but with id "d2", and C with neither give ids ["d2"], so one
     * network call is made. If no ids result, the result is built from the details already on the
     * products.
     */
    private fun createProductDetailsCall(products: List<Product>): io.reactivex.Single<ProductDetailsList> {

        val ids = products
                .mapNotNull { product -> if (product.productDetails == null) product.productDetailsId else null }

        return if (ids.isNotEmpty()) {
            productDetailsRepository
                    .fetchProductDetailsRx(ids)
                    .subscribeOn(Schedulers.io())
        } else {
            //create and set product details object
            val productDetailsList = products.mapNotNull { it.productDetails }
            val productDetails = productDetailsList.map { productDetails(it) }
            val productDetailsObject = ProductDetailsList()
            productDetailsObject.productList = products.toMutableList()
            productDetailsObject.productDetails = productDetails
            Single.just(productDetailsObject).subscribeOn(Schedulers.io())
        }
    }

    /**
     * Maps models.ProductDetails to the wishcollection ProductDetails model. percentChange,
     * minSalePrice and minPrice pass through nullIfNullInQuotes and nullIfBlank and default to
     * "0.0". The last two constructor arguments are the Double forms of minSalePrice and minPrice,
     * so a blank minPrice becomes "0.0" and 0.0. price and localPrice default to 0.0, and null
     * retailer ids are dropped.
     */
    private fun productDetails(pd1: ProductDetails) = with(pd1) {
        val percentChangeValue = percentChange.nullIfNullInQuotes().nullIfBlank() ?: "0.0"
        val minSalePriceValue = minSalePrice.nullIfNullInQuotes().nullIfBlank() ?: "0.0"
        val minPriceValue = minPrice.nullIfNullInQuotes().nullIfBlank() ?: "0.0"
        com.cyrorio.liketoknowit.wishcollection.model.ProductDetails(
                id,
                name,
                advertiserName,
                advertiserParentId,
                price ?: 0.0,
                localPrice ?: 0.0,
                currency,
                retailerId,
                ArrayList(retailerIds.filterNotNull()),
                retailers,
                catalogRetailerProductId,
                catalogRetailerProductActive,
                catalogRetailerProductUpdatedAt,
                minPriceValue,
                minSalePriceValue,
                maxPrice,
                maxSalePrice,
                hasVariants,
                available,
                percentChangeValue,
                imageUrl,
                topLevelCategory,
                backInStockDate,
                priceDropDate,
                minSalePriceValue.toDoubleOrZero(),
                minPriceValue.toDoubleOrZero())
    }

    /**
     * Observables.zip waits for one item from every source and combines them in order, and
     * Single.fromObservable takes that one item. An error in any source fails the whole call. A
     * source that completes without emitting ends the zip empty, which also fails the Single.
     */
    private fun combineAllCallThenReturnLtksMainDelta(ltkWithPublisher: LtkWithPublisher,
                                                      fetchProductsAndDetails: Observable<ProductDetailsList>,
                                                      fetchWishes: Observable<WishListMainDelta>,
                                                      fetchLtksByPublisher: Observable<LtksMainDelta>,
                                                      fetchFollowers: Observable<Followers>,
                                                      fetchReviews: Observable<ApiResponseReviews>
    ): Single<LtksMainDelta> {

        val observable = Observables.zip(
                fetchProductsAndDetails,
                fetchWishes,
                fetchLtksByPublisher,
                fetchFollowers,
                fetchReviews) {
            // Merging runs inside the zip function, upstream of observeOn(main), so the product
            // matching and the wish database insert happen off the main thread. Only the post page
            // is passed downstream.
            response, wishes, ltkDelta, followers, productReviews ->

            processCombinedCallsReturnedData(ltkWithPublisher, response, wishes, followers, productReviews)

            //return observable of LtkMainDelta (post/history)
            ltkDelta
        }

        return Single.fromObservable(observable)
    }

    private fun processCombinedCallsReturnedData(ltkWithPublisher: LtkWithPublisher,
                                                 productDetailsList: ProductDetailsList,
                                                 wishListMainDelta: WishListMainDelta,
                                                 followers: Followers,
                                                 productReviews: ApiResponseReviews) {

        productDetailsList.mergePriceHistory()

        //create a new ProductDetails object and attempt to match it to a product
        val productList = productDetailsList.productList ?: arrayListOf()
        // Details are converted with toNewProductDetails before matching. A null productList or
        // productDetails is treated as empty, so matching then changes nothing.
        val productDetails = (productDetailsList.productDetails ?: arrayListOf()).map { it.toNewProductDetails() }
        val products = matchProductDetailsToProducts(productList, productDetails, productReviews.productReviews)
        ltkWithPublisher.products = products

        //set products to LtkWithPublisher
        updateLtkProducts(ltkWithPublisher, ltkWithPublisher.products ?: listOf())

        //match wishes to products
        val wishes = wishListMainDelta.wishes ?: listOf()
        // Wishes are built from the matched list before updateLtkProducts narrowed it to the
        // post's product ids. Every matched product therefore gets a wish record, even one not
        // listed in ltk.productIds.
        addWishesToDb(wishes, products, ltkWithPublisher.ltk.id)

        //match follower to publisher
        if (ltkWithPublisher.publisher != null) {
            setFollowerOnPublisher(ltkWithPublisher.publisher!!, followers)
        }
    }

    /**
     * Keeps only products whose id equals one of ltk.productIds exactly (case-sensitive), in the
     * order of updatedProductList. Example: productIds [a, b] with products [b, c, a] gives [b,
     * a]. A null productIds list leaves no products.
     */
    private fun updateLtkProducts(ltkWithPublisher: LtkWithPublisher, updatedProductList: List<Product>) {
        val filteredProducts = ArrayList<Product>()
        updatedProductList.forEach { product ->
            ltkWithPublisher.ltk.productIds?.find { it == product.id }?.let { filteredProducts.add(product) }
        }
        ltkWithPublisher.products = filteredProducts
    }

    /**
     * Every product ends up with a wish. Matching is by case-insensitive product id; a product
     * with several matches keeps the last, but all matches are inserted. A product with no match
     * gets a new removed wish with a random UUID and both dates set to now in API format. Example:
     * products p1 and p2 with one wish for p1 insert that wish plus a removed wish for p2. Wishes
     * matching no product are not stored.
     */
    private fun addWishesToDb(wishes: List<Wish>, products: List<Product>, ltkId: String?) {
        val wishesToAdd = ArrayList<Wish>()
        products.forEach { product ->
            product.wish = null
            wishes.forEach { wish ->
                if (product.id.equals(wish.productId, true)) {
                    product.wish = wish
                    wishesToAdd.add(wish)
                }
            }
            // when a wish is null create a 'removed' wish
            if (product.wish == null) {
                val wish = Wish().apply {
                    id = UUID.randomUUID().toString()
                    removed = true
                    dateWishedFor = DateFormatter.getFormattedDate(System.currentTimeMillis(), DateFormat.API_DATE_FORMAT)
                    dateWishUpdated = dateWishedFor
                    this.ltkId = ltkId
                    productId = product.id
                    productDetailsId = product.productDetailsId
                }
                product.wish = wish
                wishesToAdd.add(wish)
            }
        }
        // Since each product adds at least one wish, the insert is skipped only when there are no
        // products.
        if (wishesToAdd.isNotEmpty()) {
            appDatabase.wishListDao.insertAll(wishesToAdd)
        }
    }

    /**
     * Mutates the given products in place and returns the same list. Details are matched by
     * stripped legacy id against the product id; reviews are matched against the product's
     * productDetailsId. find keeps the first match. A product with no match keeps its current
     * details and reviews.
     */
    private fun matchProductDetailsToProducts(products: List<Product>, productDetails: List<ProductDetails>, productReviews: List<ProductReviews> ) : List<Product> {

        products.forEach { product ->
            productDetails.find { it.id.getStrippedLegacyId().eq(product.id.getStrippedLegacyId()) }?.let {
                product.productDetails = it
            }
            productReviews.find{ it.productId.getStrippedLegacyId().eq(product.productDetailsId.getStrippedLegacyId()) }?.let {
                product.productReviews = it
            }
        }
        return products
    }

    /**
     * Compares profile ids case-insensitively, and with several matches the last one wins. A null
     * followers list leaves publisher.follower untouched.
     */
    private fun setFollowerOnPublisher(publisher: Publisher, followers: Followers) {
        if (followers.followers != null) {
            for (follower in followers.followers) {
                if (publisher.profile.id.equals(follower.profileId, true)) {
                    publisher.follower = follower
                }
            }
        }
    }

    /**
     * If the likes fetch fails, the loaded data is still posted without likes, so the UI is
     * updated.
     */
    private fun fetchLikesAndComplete(ltksMainDelta: LtksMainDelta, ltkWithPublisher: LtkWithPublisher) {
        // Likes are requested for every post id in the page and applied to the page's posts before
        // anything is published.
        val ids = ltksMainDelta.ltkIds.toList()
        val ltksToUpdate = ltksMainDelta.getLtksWithPublisher()
        likesRepository.fetchLikesForLtksRx(ids).subscribeBy(
                onError = {
                    it.printStackTrace()
                    _updatedLtkWithPublisherData.postValue(ltkWithPublisher)
                    updateResult(ltksMainDelta)
                },
                onSuccess = {
                    ltksRepository.applyLikesToLtks(ltksToUpdate, it.likes)
                    _updatedLtkWithPublisherData.postValue(ltkWithPublisher)
                    updateResult(ltksMainDelta)
                }
        ).addTo(disposables)
    }

    /**
     * Storing this page's meta moves the paging cursor read by both fetchLtksByPublisher and the
     * next getLtkWithPublisherData. The page is posted to the inherited result, not to
     * localResult.
     */
    private fun updateResult(ltksMainDelta: LtksMainDelta) {
        meta = ltksMainDelta.meta
        val results = ApiResponseListLtkWithPublisher(ltksMainDelta.getLtksWithPublisher().toMutableList())
        result.postValue(ApiResponse.success(results, meta))
    }

    /**
     * Only the disposables set is disposed here, ending the subscriptions from
     * getLtkWithPublisherData and fetchLikesAndComplete.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    private fun createProductReviewsCall(ltkWithPublisher: LtkWithPublisher): io.reactivex.Single<ApiResponseReviews>? {
        return null
    }

}
