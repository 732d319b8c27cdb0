/*
 * Keeps a Room-backed cache of wish collections, the wishes inside them, the links between the two
 * and the favorites list in step with the server. Paged list reads go through DataRequest with one
 * of four inner DataAccess subclasses. Each subclass is bound to three maps: an all-loaded flag, a
 * count of cached records and a next cursor, keyed by an id or by the empty string. Single-item
 * calls wrap a helper's LiveData or Rx source in a MainThreadMediatorLiveData, write the cache on
 * success, and emit some changes on wishCollectionModified. Cache writes are queued on the disk
 * executor and stamped from two shared counters, mPositiveSeq and mNegativeSeq.
 */
package com.cyrorio.liketoknowit.wishcollection

import android.os.SystemClock
import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.Meta
import com.cyrorio.liketoknowit.api.SyncHelper
import com.cyrorio.liketoknowit.api.error.ApiError
import com.cyrorio.liketoknowit.app.AbstractRepository
import com.cyrorio.liketoknowit.app.AppExecutors
import com.cyrorio.liketoknowit.database.AppDatabase
import com.cyrorio.liketoknowit.utilities.DateFormat
import com.cyrorio.liketoknowit.utilities.DateFormatter
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import com.cyrorio.liketoknowit.utilities.ResourceManager
import com.cyrorio.liketoknowit.wishcollection.api.DataAccess
import com.cyrorio.liketoknowit.wishcollection.api.DataRequest
import com.cyrorio.liketoknowit.wishcollection.api.DisplayName
import com.cyrorio.liketoknowit.wishcollection.api.ShareHash
import com.cyrorio.liketoknowit.wishcollection.api.WishCollectionAddApiHelper
import com.cyrorio.liketoknowit.wishcollection.api.WishCollectionApiHelper
import com.cyrorio.liketoknowit.wishcollection.api.WishCollectionDeleteApiHelper
import com.cyrorio.liketoknowit.wishcollection.api.WishCollectionFetchApiHelper
import com.cyrorio.liketoknowit.wishcollection.api.WishCollectionGetApiHelper
import com.cyrorio.liketoknowit.wishcollection.api.WishCollectionGetWishesApiHelper
import com.cyrorio.liketoknowit.wishcollection.api.WishCollectionImageApiHelper
import com.cyrorio.liketoknowit.wishcollection.api.WishListFetcher
import com.cyrorio.liketoknowit.wishcollection.delegates.ClearDataDelegate
import com.cyrorio.liketoknowit.wishcollection.model.ApiResponseWishCollection
import com.cyrorio.liketoknowit.wishcollection.model.ApiResponseWishCollectionList
import com.cyrorio.liketoknowit.wishcollection.model.ApiResponseWishList
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.model.WishCollection
import com.cyrorio.liketoknowit.wishcollection.model.WishCollectionImageCreate
import com.cyrorio.liketoknowit.wishcollection.model.WishCollectionImageResponse
import com.cyrorio.liketoknowit.wishcollection.model.WishListMainDelta
import com.cyrorio.liketoknowit.wishcollection.model.WishesCollections
import com.cyrorio.liketoknowit.wishcollection.model.WishesCollectionsList
import com.cyrorio.liketoknowit.wishcollection.model.WithMeta
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber
import java.util.LinkedHashMap
import java.util.Locale
import java.util.UUID

/**
 * Each constructor helper serves one kind of server call. The repository wraps those calls with
 * the login check, the cache writes and the change events. It is also a KoinComponent, so
 * ResourceManager is injected lazily instead of through the constructor.
 */
class WishCollectionRepository(
    private val appDatabase: AppDatabase,
    private val wishListFetcher: WishListFetcher,
    private val wishCollectionsApiHelper: WishCollectionApiHelper,
    private val wishCollectionsAddApiHelper: WishCollectionAddApiHelper,
    private val wishCollectionsGetApiHelper: WishCollectionGetApiHelper,
    private val wishCollectionImageApiHelper: WishCollectionImageApiHelper,
    private val wishCollectionsFetchApiHelper: WishCollectionFetchApiHelper,
    private val wishCollectionsDeleteApiHelper: WishCollectionDeleteApiHelper,
    private val wishCollectionsGetWishesApiHelper: WishCollectionGetWishesApiHelper,
) : AbstractRepository(), KoinComponent {


    /**
     * clearCacheOfAllDataAndInfo resets this entry to false instead of removing it, so the key
     * stays present after a full clear.
     */
    private val mHaveAllWishCollections = LinkedHashMap<String, Boolean>() // <empty string>, hasAll   always will be single entry
    /**
     * Count of cached collections under the empty key; both list-based deleteFromCache overloads
     * lower it on the disk thread and clamp it at zero.
     */
    private val _recordsCachedWishCollections = LinkedHashMap<String, Int>() // <empty string>, records cached
    /**
     * Cursor for the next page of all collections, read and written through
     * nextPageWishCollections; an empty value means no next page is stored.
     */
    private val _nextPageWishCollections = LinkedHashMap<String, String>() // <empty string>, cursor

    /**
     * Per-collection state for wish lists. FetchFavoritesDataAccess is handed these same three
     * maps, so favorites paging state sits here under the favorites id.
     */
    private val mHaveAllWishesInWishCollection = LinkedHashMap<String, Boolean>() // wishCollectionId is <key>
    /**
     * Read through recordsCachedWishesInWishCollection, which gives 0 for an id with no entry.
     */
    private val mRecordsCachedWishesInWishCollection = LinkedHashMap<String, Int>() // wishCollectionId is <key>
    /**
     * Read through nextPageWishesInWishCollection, which gives an empty cursor for an id with no
     * entry.
     */
    private val mNextPageWishesInWishCollection = LinkedHashMap<String, String>() // wishCollectionId is <key>

    /**
     * Reverse-lookup state keyed by wish id, handed only to
     * FetchWishCollectionsContainingWishDataAccess and emptied by clearCacheOfAllDataAndInfo.
     */
    private val mHaveAllWishCollectionsContainingWish = LinkedHashMap<String, Boolean>() // wishId is <key>
    private val mRecordsCachedWishCollectionsContainingWish = LinkedHashMap<String, Int>() // wishId is <key>
    private val mNextPageWishCollectionsContainingWish = LinkedHashMap<String, String>() // wishId is <key>

    /**
     * Built with default settings, so there is no replay and no buffer. emit suspends until
     * current collectors take the value, and an event sent with no collector is dropped. Emissions
     * are launched on Dispatchers.IO in the caller's scope, so a scope cancelled before the launch
     * runs sends nothing.
     */
    val wishCollectionModified =
        MutableSharedFlow<List<Pair<Crud, WishWishList>>>() // only if something is modified

    /**
     * Kind of change carried by wishCollectionModified; this class itself emits CREATE, ADD_TO,
     * DELETE and DELETE_FROM.
     */
    enum class Crud {
        CREATE,
        ADD_TO,
        UPDATE,
        DELETE,
        DELETE_FROM,
        ADD_TO_OTHER
    }

    /**
     * Payload with untyped sides, where an empty string fills the side that has no value. CREATE
     * puts the new WishCollection in wishList and ADD_TO puts the WishesCollectionsList in wish.
     * DELETE puts the collection id in wishList, and DELETE_FROM carries the Wish plus the
     * collection id. Collectors must cast according to the Crud kind.
     */
    class WishWishList(val wish: Any, val wishList: Any)

    /**
     * Returns the stored cursor for this collection id, or an empty string when none has been
     * recorded yet.
     */
    fun nextPageWishesInWishCollection(id: String): String {
        return mNextPageWishesInWishCollection[id] ?: ""
    }

    fun recordsCachedWishesInWishCollection(id: String): Int {
        return mRecordsCachedWishesInWishCollection[id] ?: 0
    }

    /**
     * Backed by the empty-string entry of _nextPageWishCollections, the same map handed to
     * FetchAllWishCollectionsDataAccess, so both see one value.
     */
    var nextPageWishCollections: String
        get() {
            return _nextPageWishCollections[""] ?: ""
        }
        set(value) {
            _nextPageWishCollections[""] = value
        }

    /**
     * Gives 0 until a count has been stored under the empty key.
     */
    val recordsCachedWishCollections: Int get() = _recordsCachedWishCollections[""] ?: 0

    /**
     * Resets only the cursor; the all-loaded flag and the cached count keep their values.
     */
    fun clearNextPageWishCollections() {
        _nextPageWishCollections[""] = ""
    }

    /**
     * Increasing stamp for rows saved in list order; each use pre-increments, so the first value
     * from zero is 1, then 2, and so on.
     */
    var mPositiveSeq: Long = 0
    /**
     * Decreasing stamp for rows moved ahead or touched; each use pre-decrements, giving -1, -2 and
     * so on. Starting from zero, each value is below every mPositiveSeq value and below every
     * earlier negative value. It is changed both on the caller's thread and inside disk-executor
     * tasks.
     */
    var mNegativeSeq: Long = 0

    /**
     * Resolved through Koin on first access; its application() is the context handed to every
     * DataRequest.fetch call below.
     */
    private val resourceManager: ResourceManager by inject()
    /**
     * fetch all WishCollections
     *
     * @param cursor
     * @param limit
     * @param forceApi
     * @param clearDataDelegate
     * @return
     */


    internal fun fetchAllWishCollections(
        cursor: String = "",
        limit: Int? = null,
        forceApi: Boolean = false,
        clearDataDelegate: ClearDataDelegate? = null,
        lifeCycleScope: CoroutineScope
    ): MainThreadMediatorLiveData<ApiResponse<ApiResponseWishCollectionList>>? {

        // A caller that is logged out or offline gets null instead of a LiveData, so every caller
        // of these methods must handle null.
        if (!isLoggedInAndConnected()) return null

        // The empty string is both the DataAccess id and the fetch key, which ties this request to
        // the empty-key entries of the three all-collections maps.
        return DataRequest(
            FetchAllWishCollectionsDataAccess(
                "",
                clearDataDelegate
            )
        ).fetch(resourceManager.application(),
            true,
            "",
            cursor,
            limit,
            lifeCycleScope
        )

    }

    /**
     * fetch all wishCollections that have a specified wish in them
     * @param wishId
     * @param cursor
     * @param forceApi
     * @param clearDataDelegate
     * @return
     */
    internal fun fetchWishCollectionsContainingWish(
        wishId: String,
        cursor: String,
        forceApi: Boolean = false,
        clearDataDelegate: ClearDataDelegate? = null,
        lifeCycleScope: CoroutineScope
    ): MainThreadMediatorLiveData<ApiResponse<ApiResponseWishCollectionList>>? {

        if (!isLoggedInAndConnected()) return null

        // The wish id keys the reverse-lookup maps. The limit passed to fetch is 20, the value
        // that FetchWishCollectionsContainingWishDataAccess.saveToCache checks before it writes
        // links.
        return DataRequest(
            FetchWishCollectionsContainingWishDataAccess(
                wishId,
                clearDataDelegate
            )
        ).fetch(resourceManager.application(),
            true,
            wishId,
            cursor,
            20, lifeCycleScope
        )
    }

    /**
     * Fetch Favorites (all active wishes for user)
     *
     * @param id
     * @param cursor
     * @param limit
     * @param forceApi
     * @param clearDataDelegate
     * @param saveToCache
     * @return
     */
    internal fun fetchFavorites(
        id: String,
        cursor: String = "",
        limit: Int? = null,
        forceApi: Boolean = false,
        clearDataDelegate: ClearDataDelegate? = null,
        saveToCache: Boolean = true,
        lifeCycleScope: CoroutineScope
    ): MainThreadMediatorLiveData<ApiResponse<WishListMainDelta>>? {

        if (!isLoggedInAndConnected()) return null

        // The timestamp is taken when the request is built. It is copied onto every response this
        // request produces, from cache or from the server, so each response carries the time its
        // request started.
        return DataRequest(
            FetchFavoritesDataAccess(
                id,
                clearDataDelegate,
                SystemClock.elapsedRealtime(),
                saveToCache
            )
        ).fetch(resourceManager.application(),
            true,
            id,
            cursor,
            limit,
            lifeCycleScope
        )
    }

    /**
     * find all Wishes in a WishCollection
     *
     * @param wishCollectionId
     * @param cursor
     * @param limit
     * @param forceApi
     * @param clearDataDelegate
     * @param saveToCache
     * @param runWhenDone
     * @return
     */
    internal fun fetchWishesInWishCollection(
        wishCollectionId: String,
        cursor: String = "",
        limit: Int? = null,
        forceApi: Boolean = false,
        clearDataDelegate: ClearDataDelegate? = null,
        saveToCache: Boolean = true,
        lifeCycleScope: CoroutineScope,
        runWhenDone: (ApiResponseWishList) -> Unit = {}
    ): MainThreadMediatorLiveData<ApiResponse<ApiResponseWishList>>? {

        if (!isLoggedInAndConnected()) return null

        // Uses the same timestamp scheme as fetchFavorites; here the timestamp also feeds the
        // timing log in getResponseForApi. runWhenDone goes to fetch unchanged.
        return DataRequest(
            FetchWishesInWishCollectionDataAccess(
                wishCollectionId,
                clearDataDelegate,
                SystemClock.elapsedRealtime(),
                saveToCache
            )
        ).fetch(resourceManager.application(),
            true, wishCollectionId, cursor, limit, lifeCycleScope, runWhenDone
        )
    }

    /**
     * get a specific wishCollection
     * @param wishCollectionId
     * @param forceApiParam
     * @param touch
     * @return
     */
    internal fun fetchWishCollection(
        wishCollectionId: String,
        forceApiParam: Boolean = false,
        touch: Boolean = true,
        lifeCycleScope: CoroutineScope,
    ): MainThreadMediatorLiveData<ApiResponse<ApiResponseWishCollection>>? {

        if (!isLoggedInAndConnected()) return null

        // Returned to the caller at once and filled later, either from the disk-executor task or
        // from the Rx callback in fetchWishCollectionApi.
        val result = MainThreadMediatorLiveData<ApiResponse<ApiResponseWishCollection>>(lifeCycleScope)
        // the cache lookup below is skipped, the server is always asked
        val forceApi = true

        // Runs on the disk executor because the touch and getWishCollection calls query Room,
        // which rejects main-thread queries by default.
        AppExecutors.getAppExecutors().diskIO().execute {
            // The cache path needs three things: forceApi false, a positive count stored under
            // this exact id, and SyncHelper.allowToSync(3) returning false.
            if (!forceApi && (_recordsCachedWishCollections[wishCollectionId] ?: 0) > 0
                && !SyncHelper.allowToSync(3)
            ) {
                if (touch)
                    // Gives the row the next lower stamp before reading it, so the read sees the
                    // updated cAt.
                    appDatabase.wishCollectionDao.touch(wishCollectionId, --mNegativeSeq)
                val wishCollection = appDatabase.wishCollectionDao.getWishCollection(wishCollectionId)
                if (wishCollection != null) {
                    result.postValue(
                        ApiResponse(
                            ApiResponse.Status.SUCCESS,
                            ApiResponseWishCollection(wishCollection)
                        )
                    )
                    // Ends the task here so that a cache hit does not also ask the server.
                    return@execute
                }
            }
            // go to the server get the info then update cache
            fetchWishCollectionApi(
                wishCollectionId = wishCollectionId,
                save = touch,// if we touch the collection then we will update the cache
                resultSource = result,
                lifeCycleScope
            )
        }

        // The result is still empty at this point; the value arrives asynchronously.
        return result

    }

    /**
     * Asks the server for one collection through an Rx source subscribed on the IO scheduler and
     * observed on the main thread. A thrown error and a response without a collection end the same
     * way. Each builds an ERROR ApiResponse with the message "wishCollection not found" and passes
     * it to checkForGeneralNetworkServiceError together with resultSource.
     */
    private fun fetchWishCollectionApi(
        wishCollectionId: String,
        save: Boolean,
        resultSource: MainThreadMediatorLiveData<ApiResponse<ApiResponseWishCollection>>,
        lifeCycleScope: CoroutineScope,
    ) {
        // Local to this call and holding only this subscription; either callback clears it, so
        // nothing outside can cancel the request early.
        val compositeDisposable = CompositeDisposable()
        wishCollectionsGetApiHelper.getWishCollectionRx(wishCollectionId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    compositeDisposable.clear()

                    val apiResponse: ApiResponse<ApiResponseWishCollection> = ApiResponse<ApiResponseWishCollection>(
                        ApiResponse.Status.ERROR,
                        null,
                        ApiError("wishCollection not found")
                    )
                    checkForGeneralNetworkServiceError(
                        apiResponse,
                        resultSource, lifeCycleScope
                    )
                },
                onSuccess = { wishCollectionApiResponse ->
                    compositeDisposable.clear()

                    if (wishCollectionApiResponse?.wishCollection != null) {
                        val wishCollection = wishCollectionApiResponse.wishCollection
                        // With save true the collection is cached with moveToTopOfList, so it
                        // takes the next decreasing cAt. fetchWishCollection passes its touch flag
                        // as save.
                        if (save)
                            saveToCacheListOfWishCollection(listOfNotNull(wishCollection), true)
                        // Posted once the insert is queued, not once it finishes, so an observer
                        // reading the database right away may not yet see the row.
                        resultSource.postValue(
                            ApiResponse(
                                ApiResponse.Status.SUCCESS,
                                wishCollectionApiResponse
                            )
                        )
                    } else {
                        val apiResponse: ApiResponse<ApiResponseWishCollection> = ApiResponse<ApiResponseWishCollection>(
                            ApiResponse.Status.ERROR,
                            null,
                            ApiError("wishCollection not found")
                        )
                        checkForGeneralNetworkServiceError(
                            apiResponse,
                            resultSource, lifeCycleScope
                        )
                    }

                }
            ).addTo(compositeDisposable)
    }

    /**
     * create a WishCollectionImage
     * @param wishCollectionImageCreate
     * @return
     */
    internal fun createWishCollectionImage(
        wishCollectionImageCreate: WishCollectionImageCreate,
        lifeCycleScope: CoroutineScope,
    ): MainThreadMediatorLiveData<ApiResponse<WishCollectionImageResponse>>? {
        val result =
            MainThreadMediatorLiveData<ApiResponse<WishCollectionImageResponse>>(lifeCycleScope)
        // Unlike the other calls in this class, no login check runs first. A null source from the
        // helper makes the whole method return null.
        val apiSource = wishCollectionImageApiHelper.createImage(wishCollectionImageCreate)

        return apiSource?.let {
            // Only the first value is forwarded, because the source is removed before posting.
            // Nothing is written to the cache for images.
            result.addSource(
                apiSource
            ) { apiResponseWishCollectionImageResponse ->
                result.removeSource(apiSource)
                result.postValue(apiResponseWishCollectionImageResponse)
            }

            result
        }
    }

    /**
     * Create a new WishCollection
     *
     * @param displayName
     * @return
     */
    internal fun createWishCollection(
        displayName: DisplayName,
        lifeCycleScope: CoroutineScope,
    ): MainThreadMediatorLiveData<ApiResponse<ApiResponseWishCollection>>? {

        if (!isLoggedInAndConnected()) return null

        val result =
            MainThreadMediatorLiveData<ApiResponse<ApiResponseWishCollection>>(lifeCycleScope)
        val apiSource = wishCollectionsApiHelper.createWishCollection(displayName)

        return apiSource?.let {

            // Same first-value-only pattern. Success needs a non-null response that reports
            // isSuccessful and carries data; anything else goes to
            // checkForGeneralNetworkServiceError.
            result.addSource(apiSource) { apiResponse ->
                result.removeSource(apiSource)
                if (apiResponse != null && apiResponse.isSuccessful && apiResponse.data != null) {
                    val wishCollection = apiResponse.data?.wishCollection
                    if (wishCollection != null) {
                        // Saved with moveToTopOfList, so the new collection gets the next lower
                        // stamp; for example, -4 when mNegativeSeq was -3.
                        saveToCacheListOfWishCollection(listOf(wishCollection), true)
                        // The CREATE event is launched only when the response held a collection,
                        // but the response is posted in both cases.
                        lifeCycleScope.launch(Dispatchers.IO) {
                            wishCollectionModified.emit(
                                listOf(Pair(Crud.CREATE, WishWishList("", wishCollection)))
                            )
                        }
                    }

                    result.postValue(apiResponse)
                } else {
                    // call errorcheck
                    checkForGeneralNetworkServiceError(
                        apiResponse,
                        result, lifeCycleScope
                    )
                }
            }

            result
        }

    }

    /**
     * create a shared collection
     * @param hash
     * @return
     */
    fun createSharedCollection(
        hash: ShareHash,
        lifeCycleScope: CoroutineScope,
    ): MainThreadMediatorLiveData<ApiResponse<ApiResponseWishCollection>>? {

        if (!isLoggedInAndConnected()) return null

        val result =
            MainThreadMediatorLiveData<ApiResponse<ApiResponseWishCollection>>(lifeCycleScope)
        val apiSource = wishCollectionsApiHelper.createSharedCollection(hash)

        return apiSource?.let {

            // Handled like createWishCollection, except that no wishCollectionModified event is
            // emitted after the cache write.
            result.addSource(apiSource) { apiResponse ->
                result.removeSource(apiSource)
                if (apiResponse != null && apiResponse.isSuccessful && apiResponse.data != null) {
                    val wishCollection = apiResponse.data?.wishCollection
                    if (wishCollection != null) {
                        saveToCacheListOfWishCollection(listOf(wishCollection), true)
                    }

                    result.postValue(apiResponse)
                } else {
                    // call errorcheck
                    checkForGeneralNetworkServiceError(
                        apiResponse,
                        result, lifeCycleScope
                    )
                }
            }

            result
        }
    }

    /**
     * Add wishes to a specified WishCollection
     *
     * @param wishCollectionId
     * @param wishes
     * @return
     */
    internal fun addWishesToWishCollection(
        wishCollectionId: String,
        wishes: List<String>,
        lifeCycleScope: CoroutineScope,
    ): MainThreadMediatorLiveData<ApiResponse<WishesCollectionsList>>? {

        if (!isLoggedInAndConnected()) return null

        val result =
            MainThreadMediatorLiveData<ApiResponse<WishesCollectionsList>>(lifeCycleScope)
        val apiSource =
            wishCollectionsAddApiHelper.addWishesToWishCollection(wishCollectionId, wishes)
        return apiSource?.let {
            result.addSource(apiSource) { apiResponse ->

                result.removeSource(apiSource)

                if (apiResponse != null && apiResponse.isSuccessful && apiResponse.data != null) {

                    // Stores the returned link rows under this collection id and raises its cached
                    // wishesCount by their number; data!! relies on the null check above.
                    saveToCacheListOfWishesCollections(
                        wishCollectionId,
                        apiResponse.data!!.wishesCollections
                    )
                    // The payload puts the whole WishesCollectionsList in the wish slot and an
                    // empty string in the collection slot.
                    lifeCycleScope.launch(Dispatchers.IO) {
                        wishCollectionModified.emit(
                            listOf(Pair(Crud.ADD_TO, WishWishList(apiResponse.data!!, "")))
                        )
                    }

                    result.postValue(apiResponse)
                } else {
                    checkForGeneralNetworkServiceError(
                        apiResponse,
                        result, lifeCycleScope
                    )
                }
            }
            result
        }
    }

    /**
     * Delete specified wishCollection
     * @param wishCollectionId
     * @return string
     */
    internal fun deleteWishCollection(
        wishCollectionId: String,
        lifeCycleScope: CoroutineScope,
    ): MainThreadMediatorLiveData<ApiResponse<String>>? {

        if (!isLoggedInAndConnected()) return null

        val result = MainThreadMediatorLiveData<ApiResponse<String>>(lifeCycleScope)
        val apiSource = wishCollectionsDeleteApiHelper.deleteWishCollection(wishCollectionId)
        return apiSource?.let {

            result.addSource(apiSource) { apiResponse ->
                result.removeSource(apiSource)
                // Also counted as success: a non-null response whose apiError has code 204. Such a
                // response still removes the collection from cache, is posted and emits DELETE.
                if (apiResponse != null && apiResponse.isSuccessful ||
                    apiResponse != null && apiResponse.apiError != null && apiResponse.apiError?.code == 204
                ) {
                    // Queues removal of the collection row and lowers the all-collections count by
                    // one, never below zero; its link rows are left to other clears.
                    deleteFromCache(wishCollectionId)
                    result.postValue(apiResponse)
                    // Launched after the post, with a payload that carries the collection id only.
                    lifeCycleScope.launch(Dispatchers.IO) {
                        wishCollectionModified.emit(
                            listOf(Pair(Crud.DELETE, WishWishList("", wishCollectionId)))
                        )
                    }
                } else {
                    checkForGeneralNetworkServiceError(
                        apiResponse,
                        result, lifeCycleScope
                    )
                }
            }
            result
        }
    }

    /**
     * Delete wishes from specified wishCollection
     * @param wishCollectionId
     * @param wish
     * @return
     */
    internal fun deleteWishFromCollection(
        wishCollectionId: String,
        wish: Wish,
        lifeCycleScope: CoroutineScope,
    ): MainThreadMediatorLiveData<ApiResponse<String>>? {

        if (!isLoggedInAndConnected()) return null

        val result = MainThreadMediatorLiveData<ApiResponse<String>>(lifeCycleScope)
        // Both the wish id and its product id are sent to the server.
        val apiSource = wishCollectionsDeleteApiHelper.deleteWishFromCollection(
            wishCollectionId,
            wish.id,
            wish.productId
        )
        return apiSource?.let {

            result.addSource(apiSource) { apiResponse ->
                result.removeSource(apiSource)
                // Success here needs only isSuccessful; the response data is not checked.
                if (apiResponse != null && apiResponse.isSuccessful) {
                    // Queues two separate disk tasks. The first removes this collection's link row
                    // for the wish. The second removes the wish from every collection it is still
                    // linked to and lowers wishesCount for each link it finds.
                    deleteFromCache(wishCollectionId, wish.id)
                    deleteFromCacheWishFromWishCollections(wish.id)
                    result.postValue(apiResponse)
                    lifeCycleScope.launch(Dispatchers.IO) {
                        wishCollectionModified.emit(
                            listOf(Pair(Crud.DELETE_FROM, WishWishList(wish, wishCollectionId)))
                        )
                    }
                } else {
                    checkForGeneralNetworkServiceError(
                        apiResponse,
                        result, lifeCycleScope
                    )
                }
            }
            result
        }
    }

    /**
     * Delete wish containing collections
     *
     * @param wishCollectionIds
     * @return
     */
    internal fun deleteWishCollections(
        wishCollectionIds: Array<String>,
        lifeCycleScope: CoroutineScope
    ): MainThreadMediatorLiveData<ApiResponse<String>>? {

        if (!isLoggedInAndConnected()) return null

        val result = MainThreadMediatorLiveData<ApiResponse<String>>(lifeCycleScope)
        val apiSource =
            wishCollectionsDeleteApiHelper.deleteWishCollections(wishCollectionIds, false)
        return apiSource?.let {

            result.addSource(apiSource) { apiResponse ->
                result.removeSource(apiSource)

                // Only isSuccessful counts as success here; there is no 204 allowance as in
                // deleteWishCollection.
                if (apiResponse != null && apiResponse.isSuccessful) {

                    // One batched delete, which lowers the count by the number of ids and clamps
                    // it at zero.
                    deleteFromCache(wishCollectionIds.asList())
                    result.postValue(apiResponse)
                    // Builds one DELETE pair per id and sends them all as a single list.
                    lifeCycleScope.launch(Dispatchers.IO) {
                        wishCollectionModified.emit(
                            wishCollectionIds.map { Pair(Crud.DELETE, WishWishList("", it)) }
                        )
                    }
                } else {
                    checkForGeneralNetworkServiceError(
                        apiResponse,
                        result, lifeCycleScope
                    )
                }
            }
            result
        }
    }

    /**
     * Update a specified wishCollection
     * @param wishCollectionId
     * @param displayName
     * @return
     */
    internal fun updateWishCollection(
        wishCollectionId: String,
        displayName: DisplayName, lifeCycleScope: CoroutineScope
    ): MainThreadMediatorLiveData<ApiResponse<ApiResponseWishCollection>>? {

        if (!isLoggedInAndConnected()) return null

        val result =
            MainThreadMediatorLiveData<ApiResponse<ApiResponseWishCollection>>(lifeCycleScope)
        val apiSource =
            wishCollectionsApiHelper.updateWishCollection(wishCollectionId, displayName)

        return apiSource?.let {

            result.addSource(apiSource) { apiResponse ->
                result.removeSource(apiSource)
                if (apiResponse != null && apiResponse.isSuccessful && apiResponse.data != null) {
                    // Writes the displayName that was sent, not a value taken from the response,
                    // and gives the row the next lower stamp. No change event follows.
                    updateCache(wishCollectionId, displayName)
                    result.postValue(apiResponse)
                } else {
                    checkForGeneralNetworkServiceError(
                        apiResponse,
                        result, lifeCycleScope
                    )
                }
            }
            result
        }
    }

    /**
     * DataAccess for all wishCollections
     *
     * @param id
     * @param clearDataDelegate
     */
    private inner class FetchAllWishCollectionsDataAccess(
        id: String,
        clearDataDelegate: ClearDataDelegate?,
    ) : DataAccess<ApiResponseWishCollectionList, WishCollection>(
        id, mHaveAllWishCollections, _recordsCachedWishCollections, _nextPageWishCollections,
        this@WishCollectionRepository, 4,
        clearDataDelegate, true
    ) {
        /**
         * Ignores id, cursor and limit, so every page request fetches the full list from
         * fetchAllWishCollectionsFromLists.
         */
        override fun getApiSource(
            id: String,
            cursor: String,
            limit: Int
        ): LiveData<ApiResponse<ApiResponseWishCollectionList>> =
            wishCollectionsFetchApiHelper.fetchAllWishCollectionsFromLists()

        /**
         * Gives 0 when the response, its data or its list is null.
         */
        override fun getApiResponseListSize(apiResponse: ApiResponse<ApiResponseWishCollectionList?>): Int =
            /** Size of ApiResponseWishCollectionList?.listSize  */
            if (apiResponse?.data?.wishCollections != null) apiResponse.data?.wishCollections!!.size else 0

        /**
         * Ignores its arguments and returns latestWishCollections, or an empty list when the DAO
         * returns null.
         */
        override fun getRecsFromCache(id: String, cursor: String, limit: Int): List<WishCollection> {
            return appDatabase.wishCollectionDao.latestWishCollections ?: emptyList()
        }

        /**
         * Wraps cached rows and the supplied Meta in the same type the server returns, so the
         * cache path and the server path deliver one type.
         */
        override fun getResponseForCache(
            list: List<WishCollection>,
            meta: Meta
        ): ApiResponseWishCollectionList {
            val response = ApiResponseWishCollectionList()
            response.setWishCollections(list.toMutableList())
            response.meta = meta
            return response
        }

        /**
         * A null server response becomes ApiResponse.error(null); any other response passes
         * through unchanged.
         */
        override fun getResponseForApi(apiResponse: ApiResponse<ApiResponseWishCollectionList>?): ApiResponse<ApiResponseWishCollectionList> {
            if (apiResponse == null) return ApiResponse.error<ApiResponseWishCollectionList>(null)
            return apiResponse
        }

        /**
         * Writes only when the limit is exactly 20 and the list is non-empty. Rows are saved
         * without moveToTopOfList, so a fresh mPositiveSeq gives them cAt 1, 2, 3 in list order.
         */
        override fun saveToCache(
            apiResponse: ApiResponse<ApiResponseWishCollectionList?>,
            id: String,
            limit: Int
        ) {
            if (limit == 20 && apiResponse?.data?.wishCollections != null
                && apiResponse.data?.wishCollections!!.isNotEmpty()
            ) {
                // update list
                saveToCacheListOfWishCollection(apiResponse.data?.wishCollections)
            }
        }

        // clear cache
        override fun clearCache(key: String) {
            // The key is ignored; the whole collections table is cleared.
            clearCacheOfWishCollections()
        }
    }

    /**
     * Serves the favorites list of all active wishes. It shares the wishes-in-collection maps
     * under its own id. timestamp is the request start time, copied onto every response it builds.
     */
    private inner class FetchFavoritesDataAccess(
        id: String,
        clearDataDelegate: ClearDataDelegate?,
        val timestamp: Long,
        saveToCache: Boolean,
    ) : DataAccess<WishListMainDelta, Wish>(
        id, mHaveAllWishesInWishCollection, mRecordsCachedWishesInWishCollection,
        mNextPageWishesInWishCollection, this@WishCollectionRepository, 2,
        clearDataDelegate, saveToCache
    ) {
        /**
         * A non-empty cursor asks for the page after that cursor, and an empty one asks for the
         * first page; id and limit are not sent.
         */
        override fun getApiSource(
            id: String,
            cursor: String,
            limit: Int
        ): LiveData<ApiResponse<WishListMainDelta>>? {
            return if (cursor.isNotEmpty()) wishListFetcher.fetchWishListFromCursor(
                cursor
            ) else wishListFetcher.fetchWishList()
        }

        override fun getApiResponseListSize(apiResponse: ApiResponse<WishListMainDelta?>): Int =
            /** size of wishListDelta?.size  */
            if (apiResponse?.data?.wishes != null) apiResponse.data?.wishes!!.size else 0

        /**
         * Returns the latest cached wishes whatever the id, cursor or limit.
         */
        override fun getRecsFromCache(id: String, cursor: String, limit: Int): List<Wish> {
            return appDatabase.wishListDao.latestWishes
        }

        /**
         * The cache response carries the request timestamp and puts the id in wishCollectionId,
         * the same fields getResponseForApi sets on server data.
         */
        override fun getResponseForCache(
            list: List<Wish>,
            meta: Meta
        ): WishListMainDelta {
            val response = WishListMainDelta()
            response.timestamp = timestamp
            response.wishCollectionId = id
            response.wishes = list.toMutableList()
            response.meta = meta
            return response
        }

        /**
         * Stamps timestamp and id onto the data before the null check. The safe calls turn both
         * lines into no-ops when the response or its data is null.
         */
        override fun getResponseForApi(apiResponse: ApiResponse<WishListMainDelta>?): ApiResponse<WishListMainDelta> {
            apiResponse?.data?.timestamp = timestamp
            apiResponse?.data?.wishCollectionId = id// favorites
            if (apiResponse == null) return ApiResponse.error<WishListMainDelta>(null)
            return apiResponse
        }

        /**
         * Same rule as the collections list: a write happens only when the limit is exactly 20 and
         * the page is non-empty.
         */
        override fun saveToCache(
            apiResponse: ApiResponse<WishListMainDelta?>,
            id: String,
            limit: Int
        ) {
            if (limit == 20 && apiResponse?.data?.wishes != null
                && apiResponse.data?.wishes!!.isNotEmpty()
            ) {
                // save wishes in
                saveToCacheFavorites(apiResponse.data?.wishes!!)
            }
        }

        // clear cache
        override fun clearCache(key: String) {
            // Clears the whole wishes table behind favorites; the key is ignored.
            clearCacheOfFavorites()
        }
    }

    // FetchWishCollectionsContainingWish
    private inner class FetchWishCollectionsContainingWishDataAccess(
        id: String, clearDataDelegate: ClearDataDelegate?,
    ) : DataAccess<ApiResponseWishCollectionList, WishCollection>(
        id, mHaveAllWishCollectionsContainingWish, mRecordsCachedWishCollectionsContainingWish,
        mNextPageWishCollectionsContainingWish, this@WishCollectionRepository, 6,
        clearDataDelegate, true
    ) {

        /**
         * An empty cursor calls the one-argument overload for the first page; otherwise the cursor
         * is passed too. The limit is never sent.
         */
        override fun getApiSource(
            id: String,
            cursor: String,
            limit: Int
        ): LiveData<ApiResponse<ApiResponseWishCollectionList>>? = when {
            cursor.isEmpty() -> wishCollectionsFetchApiHelper.fetchWishCollectionsContainingWish(id)
            else -> wishCollectionsFetchApiHelper.fetchWishCollectionsContainingWish(
                id,
                cursor
            )
        }

        override fun getApiResponseListSize(apiResponse: ApiResponse<ApiResponseWishCollectionList?>): Int =
            /** Size of ApiResponseWishCollectionList?.listSize  */
            if (apiResponse?.data?.wishCollections != null) apiResponse.data?.wishCollections!!.size else 0

        /**
         * Reads the cached collections linked to this wish id; a null result becomes an empty
         * list.
         */
        override fun getRecsFromCache(id: String, cursor: String, limit: Int): List<WishCollection> {
            return appDatabase.wishCollectionDao.getWishCollectionsContainingWish(id)
                ?: emptyList()
        }

        override fun getResponseForCache(
            list: List<WishCollection>,
            meta: Meta
        ): ApiResponseWishCollectionList {
            val response = ApiResponseWishCollectionList()
            response.setWishCollections(list.toMutableList())
            response.meta = meta
            return response
        }

        override fun getResponseForApi(apiResponse: ApiResponse<ApiResponseWishCollectionList>?): ApiResponse<ApiResponseWishCollectionList> {
            if (apiResponse == null) return ApiResponse.error<ApiResponseWishCollectionList>(null)
            return apiResponse
        }

        // save to cache
        override fun saveToCache(
            apiResponse: ApiResponse<ApiResponseWishCollectionList?>,
            id: String,
            limit: Int
        ) {
            // Stores links only, not the collection rows themselves, tying each returned
            // collection to this wish id. For example, a page with collections A and B for wish W
            // queues two disk tasks. Each task touches an existing A–W or B–W row, or inserts a
            // new one.
            if (limit == 20 && apiResponse?.data?.wishCollections != null
                && apiResponse.data?.wishCollections!!.isNotEmpty()
            ) {
                // build WishListCollection and save
                apiResponse.data?.wishCollections?.let {
                    for (wishCollection in it) {
                        saveToCacheListOfWishIdsToWishesCollections(
                            wishCollection.id,
                            listOf(id)
                        )
                    }
                }
            }
        }

        // clear cache
        override fun clearCache(key: String) {
            // Uses the key, so only the link rows for that wish are cleared.
            clearCacheOfWishesCollectionsContainingWish(key)
        }
    }


    // FetchWishesInWishCollection
    private inner class FetchWishesInWishCollectionDataAccess(
        id: String,
        clearDataDelegate: ClearDataDelegate?,
        val timestamp: Long,
        saveToCache: Boolean,
    ) : DataAccess<ApiResponseWishList, Wish>(
        id, mHaveAllWishesInWishCollection, mRecordsCachedWishesInWishCollection,
        mNextPageWishesInWishCollection, this@WishCollectionRepository, 5,
        clearDataDelegate, saveToCache
    ) {

        /**
         * This class fetches through Rx: getApiSourceRx supplies the request and getApiSource
         * returns null. Cursor and limit are both sent to the server.
         */
        override fun getApiSourceRx(id: String, cursor: String, limit: Int) =
            wishCollectionsGetWishesApiHelper.fetchWishesInWishCollectionRx(id, cursor, limit)


        override fun getApiResponseListSize(apiResponse: ApiResponse<ApiResponseWishList?>): Int =
            /** size of wishList?.size  */
            if (apiResponse?.data?.wishes != null) apiResponse.data?.wishes!!.size else 0

        /**
         * Casts the meta to ApiResponseWishList? and delegates to the overload below; the let only
         * wraps that call.
         */
        override fun getApiResponseListSizeRx(meta: WithMeta?): Int {
            return meta.let { getApiResponseListSizeRx(it as ApiResponseWishList?) }
        }

        /**
         * Gives -1, not 0, when the response or its wishes list is null, which keeps a missing
         * list apart from an empty one. For example, three wishes give 3, an empty list gives 0
         * and no list gives -1.
         */
        fun getApiResponseListSizeRx(meta: ApiResponseWishList?): Int {
            return if (meta != null) {
                val wishList = meta.wishes
                wishList?.size ?: -1
            } else {
                -1
            }
        }


        /**
         * Declared as Nothing?, so null is the only value it can return.
         */
        override fun getApiSource(
            id: String,
            cursor: String,
            limit: Int
        ): Nothing? {
            return null
        }

        /**
         * Reads cached wishes for the collection id and passes limit to the DAO; a null result
         * becomes an empty list.
         */
        override fun getRecsFromCache(
            id: String,
            cursor: String,
            limit: Int
        ): List<Wish> = if (limit == 20)
            appDatabase.wishesCollectionsDao.getWishesInWishCollection(id, limit) ?: emptyList()
        else appDatabase.wishesCollectionsDao.getWishesInWishCollection(id, limit)
            ?: emptyList()


        /**
         * The cache response carries the request timestamp and puts the collection id in
         * referenceId.
         */
        override fun getResponseForCache(
            list: List<Wish>,
            meta: Meta
        ): ApiResponseWishList {
            val response = ApiResponseWishList(list.toMutableList(), meta)
            response.timestamp = timestamp
            response.referenceId = id
            return response
        }

        /**
         * Logs the time from request creation to this point. For example, a request built at 10000
         * ms and handled at 10350 ms logs 350ms.
         */
        override fun getResponseForApi(apiResponse: ApiResponse<ApiResponseWishList>?): ApiResponse<ApiResponseWishList> {
            Timber.d("wcvCompose: fetchWishesInWishCollection() time: " + (SystemClock.elapsedRealtime() - timestamp) + "ms")
            apiResponse?.data?.timestamp = timestamp
            apiResponse?.data?.referenceId = id
            if (apiResponse == null) return ApiResponse.error<ApiResponseWishList>(null)
            return apiResponse
        }

        /**
         * Unlike the other DataAccess classes there is no limit check, so any non-empty page is
         * saved.
         */
        override fun saveToCache(
            apiResponse: ApiResponse<ApiResponseWishList?>,
            id: String,
            limit: Int
        ) {
            // building by wishList so includes setting
            if (apiResponse?.data?.wishes != null && apiResponse.data?.wishes!!.isNotEmpty()) {
                // Links every wish id to the collection, then inserts the wishes themselves, as
                // two separate disk tasks.
                saveToCacheListOfWishesInWishesCollections(
                    id,
                    apiResponse.data?.wishes!!
                )
            }
        }

        // clear cache
        override fun clearCache(key: String) {
            // Clears only this collection's cached wishes, keyed by the collection id.
            clearCacheOfWishesInWishCollection(key)
        }
    }

    // clear cache
    fun clearCache() {
        // Does the same as clearCacheOfAllDataAndInfo.
        clearCacheOfAllDataAndInfo()
    }

    /**
     * Clear cache of all data
     */
    fun clearCacheOfAllDataAndInfo() {
        // The empty-key entries are reset, not removed, so the all-collections getters then read
        // false, 0 and an empty cursor.
        mHaveAllWishCollections[""] = false
        _recordsCachedWishCollections[""] = 0
        _nextPageWishCollections[""] = ""
        clearCacheOfWishCollections()
        // Empties the per-id maps, so every collection and every wish starts as unloaded.
        mHaveAllWishesInWishCollection.clear()
        mRecordsCachedWishesInWishCollection.clear()
        mNextPageWishesInWishCollection.clear()
        mHaveAllWishCollectionsContainingWish.clear()
        mRecordsCachedWishCollectionsContainingWish.clear()
        mNextPageWishCollectionsContainingWish.clear()
        // Queued on the same executor after the collections-table clear; the favorites wishes
        // table is not cleared here.
        clearCacheOfWishesCollections()

        // Also drops the stored sync time for wish collections.
        SyncHelper.clearWishCollectionSyncTime()
    }

    /**
     * Save to cache list of `WishCollection`
     *
     * @param wishCollectionList
     */
    private fun saveToCacheListOfWishCollection(
        wishCollectionList: List<WishCollection>?,
        moveToTopOfList: Boolean = false
    ) {
        // A null or empty list does nothing. Stamps and the name fix are applied to the passed
        // objects on the caller's thread. Those same objects, when posted to observers afterwards,
        // therefore carry the new cAt and name; only the insert is deferred.
        if (!wishCollectionList.isNullOrEmpty()) {
            for (i in wishCollectionList.indices) {
                // With moveToTopOfList each item takes the next lower stamp, for example -1, -2,
                // -3 from zero. Otherwise each takes the next higher stamp, for example 1, 2, 3.
                wishCollectionList[i].cAt =
                    if (moveToTopOfList) --mNegativeSeq else ++mPositiveSeq // force to head

                // fix if name property is empty
                if (wishCollectionList[i].name?.isEmpty() == true)
                    // Replaces only a name that is empty and non-null. For example, displayName
                    // "Summer Picks" gives "summer picks", and a null displayName gives an empty
                    // name.
                    wishCollectionList[i].name =
                        wishCollectionList[i].displayName?.lowercase(Locale.getDefault()) ?: ""
            }
            // insertAll receives the list after the loop, so the stamps and names set above are
            // the values persisted.
            AppExecutors.getAppExecutors().diskIO()
                .execute { appDatabase.wishCollectionDao.insertAll(wishCollectionList) }
        }
    }

    /**
     * Save to cache list of wishes in wishes collections
     *
     * @param wishCollectionId
     * @param wishList
     */
    private fun saveToCacheListOfWishesInWishesCollections(
        wishCollectionId: String,
        wishList: List<Wish>?
    ) {
        // A null or empty list does nothing. Otherwise two independent disk tasks run: one for
        // link rows by wish id, then one inserting the wishes.
        if (!wishList.isNullOrEmpty()) {

            // save a list of wish id
            saveToCacheListOfWishIdsToWishesCollections(
                wishCollectionId, wishList.map { item -> item.id }
            )

            // save a list of wishes
            AppExecutors.getAppExecutors().diskIO()
                .execute { appDatabase.wishListDao.insertAll(wishList) }

        }
    }

    /**
     * Save to cache list of wish ids to wishes collections
     *
     * @param wishCollectionId
     * @param wishList
     */
    private fun saveToCacheListOfWishIdsToWishesCollections(
        wishCollectionId: String,
        wishList: List<String>?
    ) {
        // All lookups and writes run in one disk task, in input order; a null or empty list queues
        // nothing.
        if (!wishList.isNullOrEmpty()) {

            AppExecutors.getAppExecutors().diskIO().execute {
                for (wishId in wishList) {
                    // Looks up existing link rows for this collection and wish. When several
                    // match, each one is touched with its own lower stamp.
                    val wishesCollections = appDatabase.wishesCollectionsDao
                        .getWishesCollections(wishCollectionId, wishId)
                    if (!wishesCollections.isNullOrEmpty()) {
                        for (item in wishesCollections) {
                            // touch wishWishCollection to latest date which is mNegativeSequence
                            appDatabase.wishesCollectionsDao.touch(item.id, --mNegativeSeq)
                        }
                    } else {
                        // we do not have this item, insert
                        var lDate = ""
                        // The new row's date comes from formatting the next lower stamp with
                        // API_DATE_FORMAT. If formatting throws, the stamp is still used up and
                        // the row is stored with an empty date.
                        try {
                            lDate = DateFormatter.getFormattedDate(
                                --mNegativeSeq,
                                DateFormat.API_DATE_FORMAT
                            )
                        } catch (_: Exception) {
                        }
                        // Each new link gets a fresh random UUID as its id.
                        appDatabase.wishesCollectionsDao.insert(
                            WishesCollections(
                                UUID.randomUUID().toString(),
                                wishCollectionId, wishId, lDate
                            )
                        )
                    }
                }
            }

        }

    }

    /**
     * Save to cache list of wishes collections
     *
     * @param wishCollectionId
     * @param wishesCollectionsList
     */
    private fun saveToCacheListOfWishesCollections(
        wishCollectionId: String,
        wishesCollectionsList: List<WishesCollections>?
    ) {
        // A null or empty list does nothing. Otherwise one disk task updates the count first, then
        // touches or inserts each row.
        if (!wishesCollectionsList.isNullOrEmpty()) {
            // save a list of wishes
            AppExecutors.getAppExecutors().diskIO().execute {

                // update the counter field
                appDatabase.wishCollectionDao.getWishCollection(wishCollectionId)?.let {
                    // Raises the stored wishesCount by the list size and restamps the row; for
                    // example, a count of 5 with 3 returned rows becomes 8. Skipped when the
                    // collection is not cached.
                    appDatabase.wishCollectionDao.updateWishCollection(
                        wishCollectionId,
                        (it.wishesCount ?: 0) + wishesCollectionsList.size, --mNegativeSeq
                    )
                }

                for (i in wishesCollectionsList.indices) {
                    // for each of our wishCollections
                    val wishCollections = appDatabase.wishesCollectionsDao
                        .getWishesCollections(wishesCollectionsList[i].id)
                    // Rows are matched by their own id, not by the pair of collection and wish.
                    if (wishCollections != null) {
                        // just update the date on the item.
                        appDatabase.wishesCollectionsDao
                            .touch(wishesCollectionsList[i].id, --mNegativeSeq)
                    } else {
                        // A new row takes the next lower stamp before insert, which also changes
                        // the object in the caller's list.
                        wishesCollectionsList[i].cAt = --mNegativeSeq
                        // insert unmatched item
                        appDatabase.wishesCollectionsDao.insert(wishesCollectionsList[i])
                    }
                }

            }
        }
    }

    /**
     * Save data to cache of type `Favorites`
     *
     * @param wishList
     */
    private fun saveToCacheFavorites(wishList: List<Wish>) {
        // Each wish takes two consecutive positive stamps, creation then update. From zero, two
        // wishes get cAt 1, uAt 2 and cAt 3, uAt 4.
        for (i in wishList.indices) {
            wishList[i].cAt = ++mPositiveSeq
            wishList[i].uAt = ++mPositiveSeq
        }

        AppExecutors.getAppExecutors().diskIO().execute { appDatabase.wishListDao.insertAll(wishList) }
    }

    /**
     * Delete a wishCollection from cache
     *
     * @param wishCollectionId
     */
    private fun deleteFromCache(wishCollectionId: String) {
        // Deletes the row, then lowers the all-collections count by one with a floor of zero, so 3
        // becomes 2 and 0 stays 0. The map update runs on the disk-executor thread.
        AppExecutors.getAppExecutors().diskIO().execute {
            appDatabase.wishCollectionDao.deleteWishCollection(wishCollectionId)
            _recordsCachedWishCollections[""] =
                maxOf(0, (_recordsCachedWishCollections[""] ?: 0).minus(1))
        }
    }

    /**
     * Delete several wishCollections from cache
     *
     * @param wishCollectionIds list of wishCollectionIds to delete
     */
    private fun deleteFromCache(wishCollectionIds: List<String>) {
        // Lowers the count by the number of ids given, clamped at zero; for example, 5 with two
        // ids becomes 3, and 1 with three ids becomes 0.
        AppExecutors.getAppExecutors().diskIO().execute {
            appDatabase.wishCollectionDao.deleteWishCollections(wishCollectionIds)
            _recordsCachedWishCollections[""] =
                maxOf(0, (_recordsCachedWishCollections[""] ?: 0).minus(wishCollectionIds.size))
        }
    }

    /**
     * Delete item from cache WishesCollections entry
     *
     * @param wishCollectionId
     */
    private fun deleteFromCache(wishCollectionId: String, wishId: String) {
        // Removes only the link between this collection and this wish; the wish row itself stays.
        AppExecutors.getAppExecutors().diskIO().execute {
            appDatabase.wishesCollectionsDao.deleteWishFromCollection(wishCollectionId, wishId)
            mRecordsCachedWishesInWishCollection[""] =
                maxOf(0, (mRecordsCachedWishesInWishCollection[wishCollectionId] ?: 0).minus(1))
        }
    }

    /**
     * Public wrapper that runs performDeleteWishFromCollectionsCache on the disk executor.
     */
    fun deleteFromCacheWishFromWishCollections(wishId: String) {
        AppExecutors.getAppExecutors().diskIO().execute {
            performDeleteWishFromCollectionsCache(wishId)
        }
    }

    /**
     * Update the display name of a cached `wishCollection`
     *
     * @param wishCollectionId
     * @param displayName
     */
    private fun updateCache(wishCollectionId: String, displayName: DisplayName) {
        // Renames the cached collection to the displayName that was sent and gives the row the
        // next lower stamp.
        AppExecutors.getAppExecutors().diskIO().execute {
            appDatabase.wishCollectionDao
                .updateWishCollection(wishCollectionId, displayName.displayName, --mNegativeSeq)
        }
    }

    /**
     * Clears all cached WishCollections
     *
     */
    internal fun clearCacheOfWishCollections() {
        // Empties the whole collections table in one queued task; link rows are cleared separately
        // by clearCacheOfWishesCollections.
        AppExecutors.getAppExecutors().diskIO().execute { appDatabase.wishCollectionDao.clearAllWishCollections() }
    }

    /**
     * Clears a WishCollection and its WishesCollections entries
     *
     * @param wishCollectionId
     */
    internal fun clearCacheOfWishCollection(wishCollectionId: String) {
        // Deletes the collection row, then its link rows, within one disk task.
        AppExecutors.getAppExecutors().diskIO().execute {
            appDatabase.wishCollectionDao.deleteWishCollection(wishCollectionId)
            appDatabase.wishesCollectionsDao
                .deleteWishesCollectionsWithCollectionId(wishCollectionId)
        }
    }

    /**
     * Clears the stored list of wish + WishesCollections
     *
     */
    internal fun clearCacheOfWishesCollections() {
        // Drops every link row between wishes and collections.
        AppExecutors.getAppExecutors().diskIO()
            .execute { appDatabase.wishesCollectionsDao.clearAllWishesCollections() }
    }

    /**
     * Clears the WishesCollections list containing a set wish
     *
     * @param wishId
     */
    internal fun clearCacheOfWishesCollectionsContainingWish(wishId: String) {
        // Clears only the link rows for this wish id.
        AppExecutors.getAppExecutors().diskIO().execute {
            appDatabase.wishesCollectionsDao.clearAllWishesCollectionsForWish(wishId)
        }
    }

    /**
     * Clears the stored wishes inside wishCollections by a set WishCollection
     *
     * @param wishCollectionId
     */
    internal fun clearCacheOfWishesInWishCollection(wishCollectionId: String) {
        // Clears only the link rows under this collection id.
        AppExecutors.getAppExecutors().diskIO().execute {
            appDatabase.wishesCollectionsDao.clearAllWishesInWishCollection(wishCollectionId)
        }
    }

    /**
     * Clears the stored list of wishes (Favorites WishCollection)
     *
     */
    fun clearCacheOfFavorites() {
        // Clears the wishes table that FetchFavoritesDataAccess.getRecsFromCache reads.
        AppExecutors.getAppExecutors().diskIO().execute { appDatabase.wishListDao.clearAllWishes() }
    }

    /**
     * Delete entire favorite from other wish collections
     *
     * @param wishId
     */
    @Synchronized
    fun performDeleteWishFromCollectionsCache(wishId: String) {

        // Synchronized on the repository, so two calls never interleave. It queries Room directly,
        // so it must run off the main thread, as deleteFromCacheWishFromWishCollections ensures.
        var wishesCollectionsList =
            appDatabase.wishesCollectionsDao.getWishesCollectionsWithWish(wishId)

        // keep one entry per collection
        wishesCollectionsList?.let {
            // Keeps the first row for each collection. A collection linked to the wish twice
            // therefore loses one row and one count per call.
            wishesCollectionsList = it.distinctBy { item -> item.collectionId }
        }

        if (!wishesCollectionsList.isNullOrEmpty()) {
            for (i in wishesCollectionsList?.indices!!) {

                // get the WishCollection
                val wishCollection =
                    appDatabase.wishCollectionDao.getWishCollection(wishesCollectionsList?.get(i)!!.collectionId)
                // A collection missing from the cache skips the count update, but its link row is
                // still deleted below.
                if (wishCollection != null) {
                    // update the counter field
                    if (wishCollection.wishesCount ?: 0 > 0)
                        // Decrements only a count above zero and keeps the existing cAt, so 4
                        // becomes 3 and 0 stays 0; cAt!! needs the cached row to have a cAt.
                        appDatabase.wishCollectionDao.updateWishCollection(
                            wishCollection.id,
                            (wishCollection.wishesCount ?: 0).minus(1), wishCollection.cAt!!
                        )
                }

                // just remove wish from wishesCollections row
                appDatabase.wishesCollectionsDao
                    .deleteWishesCollections(wishesCollectionsList?.get(i)!!.id)
                mRecordsCachedWishesInWishCollection[""] =
                    maxOf(
                        0,
                        (mRecordsCachedWishesInWishCollection[wishesCollectionsList?.get(i)!!.collectionId]
                            ?: 0).minus(1)
                    )
            }
        }
    }

}
