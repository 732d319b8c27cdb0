/*
 * Backs a screen that shows either the whole wish list or one wish collection, depending on
 * whether the current collection id is empty. Pages of wishes come from the repositories into the
 * inherited `result` LiveData, and responses tagged with another collection id are dropped.
 * Wishing and unwishing push responses into two internal LiveDatas, observed forever, which add or
 * remove rows in the adapter and also surface through shared flows. LTK posts are fetched with Rx
 * into `ltkResult`, and their publishers become influencer items, enriched with follower
 * statistics, that are handed to the adapter. `setAdapter` must be called before any fetch,
 * because every adapter call is null-safe and updates made without an adapter are silently lost.
 */
package com.cyrorio.liketoknowit.wishcollection

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.Meta
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.app.AppExecutors
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.app.RsViewModel
import com.cyrorio.liketoknowit.compose.following.PostEngagementTracker
import com.cyrorio.liketoknowit.database.AppDatabase
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.favoritestab.repository.FavoritesRepository
import com.cyrorio.liketoknowit.productcard.RemoveFromProductCardCarouselEvent
import com.cyrorio.liketoknowit.publishers.followers.FollowersRepository
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import com.cyrorio.liketoknowit.utilities.MathUtils
import com.cyrorio.liketoknowit.utilities.ResourceManager
import com.cyrorio.liketoknowit.wishcollection.api.CountDownToRunWithTimeout
import com.cyrorio.liketoknowit.wishcollection.api.DataRequest
import com.cyrorio.liketoknowit.wishcollection.api.DisplayName
import com.cyrorio.liketoknowit.wishcollection.busevents.AnimateHeartBeatEvent
import com.cyrorio.liketoknowit.wishcollection.busevents.WishCollectionLastItemRemovedEvent
import com.cyrorio.liketoknowit.wishcollection.delegates.ClearDataDelegate
import com.cyrorio.liketoknowit.wishcollection.model.ApiResponseWishCollection
import com.cyrorio.liketoknowit.wishcollection.model.ApiResponseWishCollectionList
import com.cyrorio.liketoknowit.wishcollection.model.ApiResponseWishList
import com.cyrorio.liketoknowit.wishcollection.model.LtksWishes
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.model.WishListMainDelta
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import com.cyrorio.liketoknowit.wishcollection.wish.WishListRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.net.HttpURLConnection
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Plays three roles: the Rx-style view model for wish-list responses, a `ClearDataDelegate` that
 * can reset the shown rows, and a Koin component whose repositories and database are injected
 * lazily on first use.
 */
class WishCollectionViewModel(application: Application) : RsViewModel<ApiResponseWishList>(application), ClearDataDelegate, KoinComponent {
    /**
     * An empty value means the whole wish list is shown; any other value selects that collection.
     * It is also overwritten by `fetchWishCollection`.
     */
    private var mWishCollectionId: String = ""
    /**
     * Written by `wishForProduct` once a wish succeeds, and written straight away by
     * `unWishForProduct`, so it holds whichever product was last wished or unwished.
     */
    var lastWishForProduct: Product? = null
    /**
     * Measured with `SystemClock.elapsedRealtime`, so it counts from boot and is not a wall-clock
     * time.
     */
    var lastWishForProductTime: Long = 0
    var lastWishForWish: Wish? = null
    private var mAdapter: WishCollectionAdapter? = null
    /**
     * Kept together with the observer below so that the forever-observer can be detached before
     * the next page is fetched, and again in `onCleared`.
     */
    private var mWishCollectionsContainingWishApiSource: MainThreadMediatorLiveData<ApiResponse<ApiResponseWishCollectionList>>? = null
    private var mWishCollectionsContainingWishObserver: WishCollectionsContainingWishObserver? = null

    private val appDatabase: AppDatabase by inject()
    private val ltksRepository: LtksRepository by inject()
    private val resourceManager: ResourceManager by inject()
    private val wishListRepository: WishListRepository by inject()
    private val followersRepository: FollowersRepository by inject()
    private val favoritesRepository: FavoritesRepository by inject()
    private val wishCollectionRepository: WishCollectionRepository by inject()

    private val disposables = CompositeDisposable()
    /**
     * Holds lowercased ids, using the default locale, gathered across every page of collections
     * that contain a wish.
     */
    private val mWishCollectionIds: MutableList<String> = ArrayList()
    /**
     * Emptied by `clearData`.
     */
    private val mLtkIds: MutableList<String> = ArrayList()

    internal var wishCollectionId: String
        get() = mWishCollectionId
        set(value) {
            mWishCollectionId = value
        }

    /**
     * Re-read from the repository on every access; an empty string means no further page exists
     * for the current collection.
     */
    private val nextPageWishesInWishCollection: String
        get() = wishCollectionRepository.nextPageWishesInWishCollection(mWishCollectionId)

    /**
     * Record count used for pagination when the adapter reports none, for example when the list is
     * drawn outside the adapter.
     */
    internal var paginationRecordCount: Int = 0

    /**
     * Reused list that `updateInfluencers` fills in place and then passes to the adapter.
     */
    val influencers: MutableList<InfluencerViewHolder.Item> = mutableListOf()
    /**
     * One instance is shared by every call to `getWishesForProductDetailsId`, so callers see each
     * other's results.
     */
    var wishesSource = MainThreadMediatorLiveData<List<Wish>>(viewModelScope)

    internal fun setAdapter(adapter: WishCollectionAdapter) {
        mAdapter = adapter
    }

    /**
     * `observeForever` must run on the main thread and needs no lifecycle owner, so both observers
     * stay attached until `onCleared` removes them.
     */
    private fun setObservers() {
        unWishLiveData.observeForever(unWishSourceObserver)
        wishLiveData.observeForever(wishSourceObserver)
    }

    fun getAllWishes(): LiveData<List<Wish>> = wishListRepository.liveWishList

    /**
     * Fed by `wishForProduct`; its observer adds the new wish to the shown list.
     */
    private val wishLiveData = MainThreadMediatorLiveData<ApiResponse<WishListMainDelta>>(viewModelScope)
    /**
     * Fed by `processUnWish`; its observer removes wishes from the shown list.
     */
    private val unWishLiveData = MainThreadMediatorLiveData<ApiResponse<WishListMainDelta>>(viewModelScope)
    /**
     * With no replay, a value is lost if nobody is collecting. The single extra buffer slot lets
     * one emission wait for a slow collector.
     */
    val wishState = MutableSharedFlow<ApiResponse<WishListMainDelta>>(extraBufferCapacity = 1)
    val unWishState = MutableSharedFlow<ApiResponse<WishListMainDelta>>(extraBufferCapacity = 1)

    internal var ltkResult = MainThreadMediatorLiveData<ApiResponse<LtksWishes>>(viewModelScope)
    internal var collectionResult = MainThreadMediatorLiveData<ApiResponse<ApiResponseWishCollection>>(viewModelScope)
    internal var deleteWishCollectionResult = MainThreadMediatorLiveData<ApiResponse<String>>(viewModelScope)
    internal var deleteWishFromCollectionResult = MainThreadMediatorLiveData<ApiResponse<String>>(viewModelScope)
    private val collectionsResult = MainThreadMediatorLiveData<ApiResponse<ApiResponseWishCollectionList>>(viewModelScope)

    init {
        // Runs on Main because the observers are registered with `observeForever`.
        viewModelScope.launch(Dispatchers.Main) {
            setObservers()
        }
    }

    /**
     * Resets the adapter's wishes and the influencer row. The fields that track the current
     * collection id and last wish are left unchanged.
     */
    override fun clearData() {
        mLtkIds.clear()
        mAdapter?.clearWishes()
        influencers.clear()
        mAdapter?.updateInfluencers(influencers)
    }

    private fun isViewingWishCollection(): Boolean {
        return !isViewingWishList()
    }

    private fun isViewingWishList(): Boolean = mWishCollectionId.isEmpty()

    /**
     * Works on the disk IO executor because `isNotAWishInWishCollection` queries the database
     * synchronously. Only the first wish of the delta is considered.
     */
    private val wishSourceObserver = Observer<ApiResponse<WishListMainDelta>> { wishDelta ->
        AppExecutors.appExecutors.diskIO().execute {
            wishDelta?.data?.wishes?.getOrNull(0)?.apply {
                if (isAlreadyInList(this)) {
                    return@execute
                }
                // Inside a collection, only wishes that belong to it are added
                if (isViewingWishCollection() && isNotAWishInWishCollection(this)) {
                    // A null DAO result does not count as "not in the collection", so in that case
                    // the wish is still added.
                    return@execute
                }

                // Adding goes through `fetchLtksRx`, so the row appears only after its LTK post
                // has been looked up.
                addWish(this)
            }
        }
    }

    private val unWishSourceObserver = Observer<ApiResponse<WishListMainDelta>> { apiResponse ->
        removeWish(apiResponse?.data?.wishes.orEmpty())
    }

    override fun onCleared() {
        super.onCleared()
        wishLiveData.removeObserver(wishSourceObserver)
        unWishLiveData.removeObserver(unWishSourceObserver)
        removeWishCollectionsContainingWishObserver()
        disposables.dispose()
    }

    private fun isAlreadyInList(wish: Wish): Boolean {
        // A null adapter yields false, so the wish is treated as new.
        return mAdapter?.wishList?.any { it.product.wish?.id.eq(wish.id) } == true
    }

    private fun isNotAWishInWishCollection(wish: Wish): Boolean {
        return appDatabase.wishesCollectionsDao.getWishesCollections(mWishCollectionId, wish.id)?.isEmpty() == true
    }

    /**
     * Matches each removed wish to the adapter's selection-map keys by product id. Every matched
     * key is dropped from the map and its row removed. For example, with keys {p1, p2}, removing
     * p1 leaves {p2} and posts no event; removing p2 afterwards empties the map and posts
     * `WishCollectionLastItemRemovedEvent`.
     */
    private fun removeWish(wishesToRemove: List<Wish>) {
        if (wishesToRemove.isNotEmpty()) {
            mAdapter?.let { adapter ->
                val newMap: MutableMap<String, Boolean> = adapter.isSelectedMap.toMutableMap()
                // A wish whose product id matches no key contributes nothing, and when no wish
                // matches, the whole update is skipped.
                val keysToUnSelect = wishesToRemove.map { productId -> newMap.keys.filter { productId.productId.eq(it) } }.flatten()
                val removedWishes = mutableListOf<LtkWithProduct>()

                if (keysToUnSelect.isNotEmpty()) {
                    keysToUnSelect.forEach { productId ->
                        newMap.remove(productId)

                        adapter.getWish(productId)?.let {
                            adapter.removeWishes(listOf(it))
                            removedWishes.add(it)
                        }
                    }

                    // The carousel is notified only after all rows are removed, with the full list
                    // of removed items.
                    removeWishesFromProductCardCarousel(removedWishes)
                    adapter.setSelectedMap(newMap)

                    if (newMap.isEmpty()) {
                        MainBus.sBus.post(WishCollectionLastItemRemovedEvent(mWishCollectionId))
                    }
                }
            }
        }
    }

    private fun removeWishesFromProductCardCarousel(wishesToRemove: List<LtkWithProduct>) {
        // Posted on the main thread after a short delay
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            // The list is copied so that the posted event holds its own snapshot of the removed
            // items.
            val removeFromProductCardCarouselEvent = RemoveFromProductCardCarouselEvent(ArrayList(wishesToRemove), 2, false)
            MainBus.sBus.post(removeFromProductCardCarouselEvent)
        }, 100)
    }

    private fun addWish(wish: Wish) {
        // A null `ltkId` becomes an empty string, so the repository is still asked for one entry.
        val ltksToAdd = arrayOf(wish.ltkId ?: "")
        val wishes = listOf(wish)
        fetchLtksRx(mWishCollectionId, ltksToAdd, wishes, true)
    }

    /**
     * Shows loading first. If the repository returns no source, nothing is posted to
     * `collectionsResult`.
     */
    internal fun fetchAllWishCollections(cursor: String, isRefreshing: Boolean = false) {
        mAdapter?.startLoading()
        val source = wishCollectionRepository.fetchAllWishCollections(cursor, null, isRefreshing, this, viewModelScope)
            ?: return
        // The source is attached for one emission: the first response is forwarded and the source
        // detached, so later emissions from the same source are ignored.
        collectionsResult.addSource(source) { apiResponse ->
            collectionsResult.removeSource(source)
            collectionsResult.postValue(apiResponse)
        }
    }

    /**
     * The whole wish list is loaded through `fetchFavorites` with an empty first argument, and a
     * collection through its id. A null source throws `IllegalStateException` instead of returning
     * quietly.
     */
    private fun fetchWishesInWishCollection(cursor: String, isRefreshing: Boolean = false) {
        mAdapter?.startLoading()

        val source = if (isViewingWishCollection()) {
            wishCollectionRepository.fetchWishesInWishCollection(mWishCollectionId, cursor, null, isRefreshing, this, false, viewModelScope)
        } else {
            wishCollectionRepository.fetchFavorites("", cursor, null, isRefreshing, this, false, viewModelScope)
        } ?: throw IllegalStateException("fetch returned null")

        result.addSource(source) { apiResponse ->
            result.removeSource(source)

            // The payload type picks the path. A full page goes straight on, a delta is converted
            // first, and anything else, including a null response, becomes an error that carries
            // its `apiError`.
            when {
                (apiResponse?.data is ApiResponseWishList) -> processWishList(apiResponse as ApiResponse<ApiResponseWishList>)
                (apiResponse?.data is WishListMainDelta) -> processWishListMainDelta(apiResponse as ApiResponse<WishListMainDelta>)
                else -> processWishList(ApiResponse.error(apiResponse?.apiError))
            }
        }
    }

    private fun processWishListMainDelta(apiResponse: ApiResponse<WishListMainDelta>) {
        val data = apiResponse.data
        // Drops deltas meant for a different collection, for example a late response for "abc"
        // after the screen has switched to "xyz".
        if (data == null || data.wishCollectionId != mWishCollectionId) return

        val list = ApiResponseWishList(data.wishes?.toMutableList() ?: mutableListOf(), data.meta ?: Meta()).apply {
            // Stamping the current id lets the converted page pass the reference check in
            // `processWishList`.
            referenceId = mWishCollectionId
            timestamp = data.timestamp
        }
        processWishList(ApiResponse(ApiResponse.Status.SUCCESS, list))
    }

    private fun processWishList(apiResponse: ApiResponse<ApiResponseWishList>) {
        val referenceWishCollectionId = apiResponse.data?.referenceId
        // A page with no reference id is always accepted; one tagged with another collection id is
        // discarded without posting.
        if ((referenceWishCollectionId != null) && (referenceWishCollectionId != mWishCollectionId)) {
            return
        }

        result.postValue(apiResponse)
    }

    /**
     * A clean fetch starts from an empty cursor. Otherwise a page is requested only while the
     * repository still reports a next-page value.
     */
    internal fun fetchWishes(isCleanFetch: Boolean, isRefreshing: Boolean = false) {
        if (isCleanFetch) {
            fetchWishesInWishCollection("", isRefreshing)
            return
        }

        if (isThereMoreData()) {
            // The cursor is derived from the stored next page and the number of records shown so
            // far.
            fetchWishesInWishCollection(DataRequest.isThereMoreData(nextPageWishesInWishCollection, paginationShowingRecords()))
        }
    }

    /**
     * Uses the adapter's count when it is positive, otherwise `paginationRecordCount` when
     * positive, otherwise 0. For example, an adapter with 0 records and a stored count of 12 gives
     * 12, while a null adapter with a stored count of 0 gives 0.
     */
    private fun paginationShowingRecords(): Int = mAdapter?.recordCount
            .takeIf { it ?: 0 > 0 } ?: paginationRecordCount.takeIf { it > 0 } ?: 0

    internal fun deleteWishCollection(wishCollectionId: String) {
        val source = wishCollectionRepository.deleteWishCollection(wishCollectionId, viewModelScope) ?: return

        deleteWishCollectionResult.addSource(source) { apiResponse ->
            deleteWishCollectionResult.removeSource(source)

            // A 204 status reported as an error is still treated as a successful delete.
            when {
                (apiResponse?.isSuccessful == true || apiResponse?.apiError?.code == HttpURLConnection.HTTP_NO_CONTENT) -> {
                    // On success the deleted id is posted, so observers know which collection went
                    // away.
                    deleteWishCollectionResult.postValue(ApiResponse(ApiResponse.Status.SUCCESS, wishCollectionId))
                }
                else -> {
                    deleteWishCollectionResult.postValue(ApiResponse(ApiResponse.Status.ERROR, null, apiResponse?.apiError))
                }
            }
        }
    }

    internal fun deleteWishFromCollection(wishCollectionId: String, wish: Wish) {
        val source = wishCollectionRepository.deleteWishFromCollection(wishCollectionId, wish, viewModelScope) ?: return

        deleteWishFromCollectionResult.addSource(source) { apiResponse ->
            deleteWishFromCollectionResult.removeSource(source)

            // Success carries no data, and failure forwards the API error.
            when {
                (apiResponse?.isSuccessful == true) -> deleteWishFromCollectionResult.postValue(ApiResponse(ApiResponse.Status.SUCCESS))
                else -> deleteWishFromCollectionResult.postValue(ApiResponse(ApiResponse.Status.ERROR, null, apiResponse?.apiError))
            }
        }
    }

    internal fun isThereMoreData(): Boolean {
        return nextPageWishesInWishCollection.isNotEmpty()
    }

    /**
     * Detaches the previous page's observer before attaching one for this cursor. Each page's
     * observer then either requests the next page or, when no cursor remains, decrements the
     * countdown once.
     */
    private fun fetchWishCollectionsContainingWish(wish: Wish, cursor: String, productId: String, productUrl: String, countDown: CountDownToRunWithTimeout) {
        removeWishCollectionsContainingWishObserver()

        mWishCollectionsContainingWishObserver = WishCollectionsContainingWishObserver(wish, productId, productUrl, countDown)
        mWishCollectionsContainingWishApiSource = wishCollectionRepository.fetchWishCollectionsContainingWish(wish.id, cursor,
                false, null, viewModelScope)
        mWishCollectionsContainingWishApiSource?.observeForever(mWishCollectionsContainingWishObserver!!.observer)
    }

    /**
     * Only the most recent source/observer pair is detached, because each new page replaces both
     * fields.
     */
    private fun removeWishCollectionsContainingWishObserver() {
        if (mWishCollectionsContainingWishObserver != null && mWishCollectionsContainingWishApiSource != null) {
            mWishCollectionsContainingWishApiSource!!.removeObserver(mWishCollectionsContainingWishObserver!!.observer)
        }
    }

    /**
     * Both outcomes post SUCCESS to `ltkResult`. On error the LTK list is empty and the timestamp
     * is the current elapsed time, so the given wishes still reach the UI.
     */
    fun fetchLtksRx(wishCollectionId: String, ltks: Array<String>, wishes: List<Wish>, addingWish: Boolean = false) {
        val disposables = CompositeDisposable()
        // A mismatched collection id in the response is only logged; the result is still posted.
        ltksRepository.fetchLtksRx(ltks, wishCollectionId)
            .subscribeBy(
                onError = {
                    Timber.e(it, "fetchLtksRx failed for wishCollectionId=%s", wishCollectionId)
                    ltkResult.postValue(ApiResponse(ApiResponse.Status.SUCCESS, LtksWishes(emptyList(), wishes, null, addingWish, SystemClock.elapsedRealtime())))
                },
                onSuccess = { response ->
                    val ltksWishes = LtksWishes(response.ltksWithPublisher.orEmpty(), wishes, null, addingWish, response.timestamp)
                    if (!response.wishCollectionId.equals(wishCollectionId, ignoreCase = true)) {
                        Timber.w(
                            "fetchLtksRx: wishCollectionId mismatch expected=%s actual=%s; posting wishes without LTK posts",
                            wishCollectionId,
                            response.wishCollectionId
                        )
                    }
                    ltkResult.postValue(ApiResponse(ApiResponse.Status.SUCCESS, ltksWishes)) })
            .addTo(disposables)
    }

    /**
     * Results arrive through `onResult` instead of LiveData, and a failure is reported as an empty
     * list. The subscription is added to the view model's `disposables`, which `onCleared`
     * disposes.
     */
    fun fetchLtksForInfluencersRx(
        wishCollectionId: String,
        ltkIds: Array<String>,
        onResult: (List<LtkWithPublisher>) -> Unit
    ) {
        // Filter out blank IDs and deduplicate
        val filteredLtkIds = ltkIds
            .filter { it.isNotBlank() }
            .distinct()
            .toTypedArray()
        
        // For example, ["a", "", "a", "b"] is reduced to ["a", "b"]. If nothing is left, the
        // callback runs synchronously and no request is made.
        if (filteredLtkIds.isEmpty()) {
            onResult(emptyList())
            return
        }
        
        ltksRepository.fetchLtksRx(filteredLtkIds, wishCollectionId)
            .subscribeBy(
                onError = { error ->
                    Timber.e(error, "fetchLtksForInfluencersRx failed for wishCollectionId=%s", wishCollectionId)
                    onResult(emptyList())
                },
                onSuccess = { response ->
                    onResult(response.ltksWithPublisher.orEmpty())
                }
            )
            .addTo(disposables)
    }

    /**
     * Switches the current collection id as a side effect, even when it then returns early.
     */
    internal fun fetchWishCollection(
        wishCollectionId: String,
        paramResult: MainThreadMediatorLiveData<ApiResponse<ApiResponseWishCollection>>? = null,
        scope: CoroutineScope,
        runOnApiReturn: () -> Unit = { }
    ) {
        mWishCollectionId = wishCollectionId
        // An empty id means the wish list, so there is no collection to load and nothing is
        // posted. A caller-supplied LiveData takes precedence over `collectionResult`.
        val resultLiveData = if (isViewingWishList()) return else paramResult ?: collectionResult
        val source = wishCollectionRepository.fetchWishCollection(mWishCollectionId, false, false, scope)
            ?: return

        resultLiveData.addSource(source) { apiResponse ->
            resultLiveData.removeSource(source)
            // Runs before the result is posted and whatever the outcome.
            runOnApiReturn()

            when {
                // A successful response with null data is treated as a failure. The error posted
                // here carries no API error.
                apiResponse?.isSuccessful == true && apiResponse.data != null -> resultLiveData.postValue(ApiResponse(ApiResponse.Status.SUCCESS, apiResponse.data))
                else -> resultLiveData.postValue(ApiResponse.error(null))
            }
        }
    }

    internal fun updateWishCollection(wishCollectionId: String, displayName: DisplayName) {
        val source = wishCollectionRepository.updateWishCollection(wishCollectionId, displayName, viewModelScope) ?: return

        // Writes into the same `collectionResult` that `fetchWishCollection` uses by default, so
        // observers see an edit as a fresh collection load.
        collectionResult.addSource(source) { apiResponse ->
            collectionResult.removeSource(source)

            when {
                apiResponse?.isSuccessful == true && apiResponse.data != null -> collectionResult.postValue(ApiResponse(ApiResponse.Status.SUCCESS, apiResponse.data))
                else -> collectionResult.postValue(ApiResponse.error(apiResponse?.apiError))
            }
        }
    }

    /**
     * Returns null only when the repository gives no source. Any payload that is not a delta posts
     * an empty list.
     */
    fun getWishesForProductDetailsId(productDetailsId: String): MainThreadMediatorLiveData<List<Wish>>? {
        val source = wishListRepository.getWishByProductDetailsId(productDetailsId, viewModelScope) ?: return null

        wishesSource.addSource(source) { apiResponse ->
            wishesSource.removeSource(source)
            val data = (apiResponse?.data as? WishListMainDelta)?.wishes ?: listOf()
            wishesSource.postValue(data)
        }

        return wishesSource
    }

    internal fun lastWishedProduct(): Product? = lastWishForProduct

    fun wishForProduct(product: Product, addingToWishList: Boolean = false, runWhenDone: ((wish: Wish?) -> Unit) = { }) {
        // Read before the request so that the later checks see the state before this wish, not
        // after it.
        val isWishedFor = product.isWishedFor

        val source = wishListRepository.wishForProduct(product, viewModelScope)
                ?: return

        wishLiveData.addSource(source) { apiResponse ->
            wishLiveData.removeSource(source)
            // Posted unconditionally, so `wishSourceObserver` sees every response. The rest of
            // this block runs only when the delta contains at least one wish, so `runWhenDone` is
            // skipped for empty or failed responses.
            wishLiveData.postValue(apiResponse)

            if (apiResponse != null && (apiResponse.data is WishListMainDelta)) {
                val wishListMainDelta = apiResponse.data as WishListMainDelta
                val wishes = wishListMainDelta.wishes

                if (wishes?.isNotEmpty() == true) {
                    MainBus.sBus.post(AnimateHeartBeatEvent())

                    val wish = wishes[0]
                    // The first returned wish is attached to the product, and `processUnWish`
                    // later reads it back.
                    product.wish = wish

                    // Record product_saved event when a product is saved to wishlist
                    // Only record on state transition (not already saved)
                    if (!isWishedFor) {
                        product.ltkId?.takeIf { it.isNotBlank() }?.let { ltkId ->
                            PostEngagementTracker.recordProductSaved(ltkId, product.id)
                        }
                    }

                    // This reduces to `!addingToWishList || !isWishedFor`, so the date is left
                    // alone only when adding a product that was already wished.
                    if (!addingToWishList || (addingToWishList && !isWishedFor)) {
                        AppConfig.setProductLastFavoritedDate()
                    }

                    // The last-wish fields are set and the state emitted together inside one
                    // coroutine.
                    viewModelScope.launch {
                        lastWishForProduct = product
                        lastWishForWish = wish
                        lastWishForProductTime = SystemClock.elapsedRealtime()
                        wishState.emit(apiResponse)
                    }
                    runWhenDone.invoke(wish)
                }
            }
        }
    }

    /**
     * The product is recorded before the request, so it stays recorded even if the request fails.
     * If the repository returns no source, nothing else happens.
     */
    fun unWishForProduct(product: Product) {
        lastWishForProduct = product

        val disposables = CompositeDisposable()
        // On failure only `unWishState` hears about it; `unWishLiveData` is not touched, so no
        // rows are removed.
        favoritesRepository.unWishForProduct(product)?.
            subscribeBy(
                onError = {
                    Timber.e(it, "unWishForProduct failed for productId=%s", product.id)
                    viewModelScope.launch { unWishState.emit(ApiResponse.error(null)) }
                },
                onSuccess = { processUnWish(product, ApiResponse(ApiResponse.Status.SUCCESS, WishListMainDelta(), null)) })
            ?.addTo(disposables)
    }

    private fun processUnWish(product: Product, apiResponse: ApiResponse<WishListMainDelta>) {
        // Read before `product.wish` is cleared below, because the deletion notice needs it.
        val wish = product.wish
        // Goes through `unWishSourceObserver` into `removeWish`.
        unWishLiveData.postValue(apiResponse)
        viewModelScope.launch {
            lastWishForProduct = product
            unWishState.emit(ApiResponse(ApiResponse.Status.SUCCESS, WishListMainDelta()))
        }
        product.wish = null

        // Without a stored wish, build one from the product so listeners still get the deletion
        val wishToUse = if (wish == null) Wish(ltkId = product.ltkId, productId = product.id) else wish
        notifyDeleteFrom(wishToUse)
    }

    private fun notifyDeleteFrom(wish: Wish?) {
        wish ?: return

        // Emitted on IO because the repository's emit can suspend. The single DELETE_FROM entry
        // carries an empty second argument.
        viewModelScope.launch(Dispatchers.IO) {
            wishCollectionRepository.wishCollectionModified.emit(
                listOf(WishCollectionRepository.Crud.DELETE_FROM to WishCollectionRepository.WishWishList(wish, ""))
            )
        }
    }

    /**
     * Publishers are deduplicated by profile id, and all publishers with a null id collapse into
     * one entry. If statistics fail, or the repository returns nothing, the items are shown
     * without follower data, and `runWhenDone` runs after the update on every path.
     */
    fun fetchInfluencersWithStatisticsRx(ltksWithPublisher: List<LtkWithPublisher>, runWhenDone: () -> Unit) {
        val uniqueLtks = ltksWithPublisher.distinctBy { it.publisher?.profile?.id }

        // Statistics are requested on the IO scheduler, and the results are applied on the main
        // thread.
        val distinctLtksWithPublisher = checkForNewInfluencers(uniqueLtks)

        // We observe on `AndroidSchedulers.mainThread` in here.
        followersRepository.getFollowersStatisticsForInfluencers(distinctLtksWithPublisher)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeBy(
                onError = { Timber.e(it); updateInfluencers(distinctLtksWithPublisher); runWhenDone() },
                onSuccess = { updateInfluencers(it); runWhenDone() })
            ?.addTo(disposables)
            ?: run {
                // This fallback runs synchronously when there is no statistics stream.
                updateInfluencers(distinctLtksWithPublisher)
                runWhenDone()
            }
    }

    private fun checkForNewInfluencers(ltksWithPublisher: List<LtkWithPublisher>): List<InfluencerViewHolder.Item> {
        // Empties `influencers` before building, so the list stays empty until `updateInfluencers`
        // refills it.
        influencers.clear()
        val remainingInfluencers = ltksWithPublisher.toMutableList()
        val existingInfluencers = remainingInfluencers.mapNotNull { remainingInfluencer ->
            influencers.find { influencer -> influencer.publisher == remainingInfluencer.publisher }?.let {
                remainingInfluencer
            }
        }
        if (existingInfluencers.isNotEmpty()) {
            remainingInfluencers.removeAll(existingInfluencers)
        }
        return createInfluencersFromLtks(remainingInfluencers)
    }

    /**
     * LTKs without a publisher are skipped. A missing avatar or display name becomes an empty
     * string, and the follower text stays empty until it is formatted.
     */
    private fun createInfluencersFromLtks(ltksWithPublisher: List<LtkWithPublisher>): List<InfluencerViewHolder.Item> {
        return ltksWithPublisher.mapNotNull { it.publisher }.map { publisher ->
            InfluencerViewHolder.Item(publisher.profile.avatarUrl ?: "", publisher.profile.displayName ?: "", publisher, numberOfFollowersText = "")
        }
    }

    private fun updateInfluencers(newInfluencers: List<InfluencerViewHolder.Item>) {
        // Deduplicates by profile id, falling back to display name and then username when the id
        // is null or blank. For example, two items with blank ids and the display name "Ann"
        // collapse to the first one.
        val uniqueInfluencers = newInfluencers
            .distinctBy { it.publisher.profile.id.takeUnless { id -> id.isNullOrBlank() } ?: it.publisher.profile.displayName ?: it.username }

        // Formatting sets each item's follower text in place before the items are copied into
        // `influencers`.
        formatInfluencersWithFollowerCount(uniqueInfluencers)
        influencers.clear()
        influencers.addAll(uniqueInfluencers)
        mAdapter?.updateInfluencers(influencers)
    }

    private fun formatInfluencersWithFollowerCount(newInfluencers: List<InfluencerViewHolder.Item>) = newInfluencers.onEach { it.numberOfFollowersText = formatFollowers(it.numberOfFollowers) }

    /**
     * The plural form is chosen from the raw count, while the number shown is the shortened value
     * from `MathUtils.reduceNumber`.
     */
    private fun formatFollowers(count: Int) = resourceManager.getQuantityString(R.plurals.followers_count, count, MathUtils.reduceNumber(count))

    companion object {
        // Applies the same rule as the instance method to explicit inputs: (null, 5) gives 5, (3,
        // 5) gives 3, and (0, 0) gives 0.
        internal fun paginationShowingRecords(adapterRecordCount: Int?, composeRecordCount: Int): Int = adapterRecordCount
                .takeIf { it ?: 0 > 0 } ?: composeRecordCount.takeIf { it > 0 } ?: 0
    }

    /**
     * An inner class so it can reach `mWishCollectionIds` and start the next page with the same
     * wish, product values and countdown.
     */
    private inner class WishCollectionsContainingWishObserver internal constructor(wish: Wish, productId: String, productUrl: String, countDown: CountDownToRunWithTimeout) {
        val observer = Observer<ApiResponse<ApiResponseWishCollectionList>> { apiResponse ->
            val data = apiResponse.data
            if (apiResponse.isSuccessful && data != null) {
                data.wishCollections?.forEach { mWishCollectionIds.add(it.id.lowercase(Locale.getDefault())) }
            }
            // A failed or empty response has no cursor, so it ends the paging and still decrements
            // the countdown.
            val cursor = data?.meta?.next.orEmpty()

            if (cursor.isNotEmpty()) {
                // Starting the next page first detaches this observer from the current source.
                fetchWishCollectionsContainingWish(wish, cursor, productId, productUrl, countDown)
            } else {
                countDown.decrement()
            }
        }
    }
}
