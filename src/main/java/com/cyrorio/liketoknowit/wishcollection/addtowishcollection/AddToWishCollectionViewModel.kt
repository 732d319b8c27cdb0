/*
 * View model for a picker that lists the user's wish collections and saves a product into the one
 * picked. fetchAllWishCollections pages collections from the repository into a de-duplicated list.
 * For each collection it then fetches the first wish and that wish's product to fill in a cover
 * image URL, and emits the list through the inherited result once a countdown sized to the list
 * runs its action. Adding a product chains wishForProduct and addWishToWishCollection, which both
 * post to wishForResult. A per-add observer attached with observeForever turns that outcome into a
 * toast, a wish-state emission and the caller's callback.
 */
package com.cyrorio.liketoknowit.wishcollection.addtowishcollection

import android.app.Application
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.app.RsViewModel
import com.cyrorio.liketoknowit.database.AppDatabase
import com.cyrorio.liketoknowit.discover.api.ProductsFetcher
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import com.cyrorio.liketoknowit.utilities.ToastFactory
import com.cyrorio.liketoknowit.wishcollection.WishCollectionRepository
import com.cyrorio.liketoknowit.wishcollection.WishCollectionViewModel
import com.cyrorio.liketoknowit.wishcollection.api.CountDownToRunWithTimeout
import com.cyrorio.liketoknowit.wishcollection.busevents.AnimateHeartBeatEvent
import com.cyrorio.liketoknowit.wishcollection.model.WishCollection
import com.cyrorio.liketoknowit.wishcollection.model.WishCollectionPlusMore
import com.cyrorio.liketoknowit.wishcollection.model.WishListMainDelta
import com.cyrorio.liketoknowit.wishcollection.model.WishesCollectionsList
import com.cyrorio.liketoknowit.wishcollection.wish.WishListRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class AddToWishCollectionViewModel(application: Application) : RsViewModel<List<WishCollectionPlusMore>>(application), KoinComponent {
    private val appDatabase: AppDatabase by inject()
    private val toastFactory : ToastFactory by inject()
    private val wishListRepository : WishListRepository by inject()
    private val wishCollectionRepository : WishCollectionRepository by inject()
    private val wishCollectionViewModel : WishCollectionViewModel by inject()

    private val productsFetcher = ProductsFetcher(application)
    /**
     * Cleared only when a fetch starts with an empty cursor, otherwise only appended to;
     * wishCollections exposes this same instance, so holders see later changes.
     */
    private val wishCollectionsPlusMore : MutableList<WishCollectionPlusMore> = mutableListOf()
    /**
     * Carries the outcome of the add chain; every failure step posts ApiResponse.error(null), and
     * success posts the updated collections list.
     */
    private val wishForResult : MainThreadMediatorLiveData<ApiResponse<WishesCollectionsList>> = MainThreadMediatorLiveData(viewModelScope)

    // The first fetch is never sent as a refresh
    private var isFirstCall : Boolean = true

    /**
     * At most one observer is attached at a time; each addToWishCollection replaces the previous
     * one.
     */
    private var wishForResultObserver : WishForResultObserver? = null

    internal val wishCollections : MutableList<WishCollectionPlusMore> get() = wishCollectionsPlusMore

    /**
     * Copied into every list item by fetchFirstWishesForImageUrl, which is how addToWishCollection
     * later knows which product to save.
     */
    internal var wishingForProductId : String = ""
    fun getNextPageWishCollections() : String {
        return wishCollectionRepository.nextPageWishCollections
    }

    /**
     * An empty cursor means the first page, so the list is cleared. forceApi is true only on a
     * refresh that is not the first call: fetch("", isRefreshing = true) as the first call still
     * passes false. A null repository response returns early and leaves isFirstCall set.
     */
    internal fun fetchAllWishCollections(cursor : String, isRefreshing : Boolean = false) {
        if(cursor.isEmpty()) {
            wishCollectionsPlusMore.clear()
        }
        val response = wishCollectionRepository.fetchAllWishCollections(cursor, forceApi = isRefreshing && !isFirstCall, lifeCycleScope = viewModelScope) ?: return
        isFirstCall = false //reset the value
        // Each source removes itself on its first emission, so one request is handled exactly
        // once.
        result.addSource(response) { apiResponse ->
            result.removeSource(response)
            // On failure the list is posted only when empty, so the UI still gets an (empty)
            // answer; a non-empty list is left as last posted.
            if(apiResponse?.isSuccessful != true || apiResponse.data == null) {
                if(wishCollectionsPlusMore.isEmpty()) {
                    postPlusMoreResults()
                }
                return@addSource
            }

            val wishCollections = apiResponse.data!!.wishCollections ?: emptyList()
            if(wishCollections.isNotEmpty()) {
                processWishCollections(wishCollections)
            } else if(wishCollectionsPlusMore.isEmpty()) {
                postPlusMoreResults()
            }
        }
    }

    /**
     * The repository holds the next-page cursor; an empty one means no further pages.
     */
    internal fun isThereMoreData() : Boolean {
        return getNextPageWishCollections().isNotEmpty()
    }

    private fun processWishCollections(wishCollections : List<WishCollection>) {
        addAll(wishCollectionsPlusMore, wishCollections)
        // Walks the whole list, not only the new items, so collections from earlier pages are
        // requested again (with forceApi = false).
        fetchFirstWishesForImageUrl()
    }

    // Adds only the collections whose id (ignoring case) is not already present
    private fun addAll(to: MutableList<WishCollectionPlusMore>, from: List<WishCollection>) {
        for (item in from) {
            var isAdd = true
            if (to.isNotEmpty()) {
                if(to.any { more-> more.mWishCollection.id.equals(item.id, ignoreCase = true)}) {
                    isAdd = false
                }
            }
            if(isAdd) {
                to.add(WishCollectionPlusMore(item))
            }
        }
    }

    private fun fetchFirstWishesForImageUrl() {
        // Sized to the whole list; each collection's path decrements it once, whether it fails,
        // has no wishes, or finishes fetchProductImageUrl.
        val countdownToRun = CountDownToRunWithTimeout(wishCollectionsPlusMore.size) {
            postPlusMoreResults()
        }

        // The index is captured so the product callback writes the image URL back to the same list
        // position.
        for (index in wishCollectionsPlusMore.indices) {
            val more = wishCollectionsPlusMore[index]
            more.mWishingForProductId = wishingForProductId
            val response = wishCollectionRepository.fetchWishesInWishCollection(more.mWishCollection.id, limit = 1, forceApi = false, lifeCycleScope = viewModelScope) ?: run {
                countdownToRun.decrement()
                return
            }
            result.addSource(response) { apiResponse ->
                result.removeSource(response)
                if(apiResponse?.isSuccessful != true || apiResponse.data == null) {
                    countdownToRun.decrement()
                    return@addSource
                }

                // limit = 1 was requested, so only the first wish supplies the cover product.
                val wishes = apiResponse.data!!.wishes
                if(wishes.isNullOrEmpty()) {
                    countdownToRun.decrement()
                    return@addSource
                }

                fetchProductImageUrl(wishes[0].productId, index, countdownToRun)
            }
        }
    }

    private fun fetchProductImageUrl(productId : String, index : Int, countdownToRun : CountDownToRunWithTimeout) {
        val response = productsFetcher.fetchProducts(arrayOf(productId))
        result.addSource(response) { apiResponse ->
            result.removeSource(response)
            if(apiResponse?.isSuccessful == true && apiResponse.data != null && apiResponse.data!!.products.isNotEmpty()) {
                // The list may have been cleared by a first-page fetch since this request started,
                // so the index is checked before writing.
                if(index < wishCollectionsPlusMore.size) {
                    val product = apiResponse.data!!.products.getOrNull(0)
                    val more = wishCollectionsPlusMore[index]
                    // A product without an image URL stores "".
                    more.mWishCollectionImageUrl = product?.imageUrl ?: ""
                }
            }
            // Decremented on every outcome so the countdown can still reach its action when image
            // lookups fail.
            countdownToRun.decrement()
        }
    }

    private fun postPlusMoreResults() {
        // Posts the same mutable list instance every time.
        result.postValue(ApiResponse(ApiResponse.Status.SUCCESS, wishCollectionsPlusMore))
    }

    internal fun wishForProduct(wishingForProductId : String, wishCollection: WishCollection) {
        val response = wishListRepository.wishForProduct(wishingForProductId, viewModelScope) ?: run {
            wishForResult.postValue(ApiResponse.error(null))
            return
        }
        wishForResult.addSource(response) { apiResponse ->
            wishForResult.removeSource(response)

            if(apiResponse?.isSuccessful != true || apiResponse.data == null) {
                wishForResult.postValue(ApiResponse.error(null))
                return@addSource
            }

            val wishDelta = apiResponse.data!!
            val wishes = wishDelta.wishes
            if(wishes.isNullOrEmpty()) {
                wishForResult.postValue(ApiResponse.error(null))
                return@addSource
            }

            // The list was just checked to be non-empty, so "" is used only when the first wish
            // has a null id.
            val wishId = wishDelta.wishes?.getOrNull(0)?.id ?: ""
            addWishToWishCollection(wishCollection, mutableListOf(wishId))
        }
    }

    private fun addWishToWishCollection(wishCollection: WishCollection, wishIds: MutableList<String>) {
        val response = wishCollectionRepository.addWishesToWishCollection(wishCollection.id, wishIds, viewModelScope) ?: run {
            wishForResult.postValue(ApiResponse.error(null))
            return
        }
        wishForResult.addSource(response) { apiResponse ->
            wishForResult.removeSource(response)
            if(apiResponse?.isSuccessful != true || apiResponse.data == null) {
                wishForResult.postValue(ApiResponse.error(null))
                return@addSource
            }
            // Success is re-wrapped so the observer sees a new response object, distinct from any
            // stale value.
            wishForResult.postValue(ApiResponse(ApiResponse.Status.SUCCESS, apiResponse.data))
        }
    }

    /**
     * The order matters. The old observer is dropped first. The new observer records the current
     * value as stale before the request starts. Because postValue delivers later, a value already
     * held is always from an earlier add. Attaching with observeForever then replays that old
     * value, and the observer ignores it.
     */
    internal fun addToWishCollection(item: WishCollectionPlusMore, lifeCycleOwner: LifecycleOwner, run: () -> Unit = {}) {
        removeWishForResultObserver()
        wishForResultObserver = WishForResultObserver(item, lifeCycleOwner, run)

        wishForProduct(item.mWishingForProductId.orEmpty(), item.mWishCollection)
        // observeForever is not tied to any lifecycle, so removeWishForResultObserver, called here
        // on the next add and in onCleared, is what detaches it.
        wishForResultObserver?.let { wishForResult.observeForever(it.mObserver) }

        // heart beat animation
        MainBus.sBus.post(AnimateHeartBeatEvent())
    }

    private fun removeWishForResultObserver() {
        wishForResultObserver?.let {
            wishForResult.removeObserver(it.mObserver)
            wishForResultObserver = null
        }
    }

    /**
     * Detaches the forever observer so it stops receiving wishForResult updates after the view
     * model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        removeWishForResultObserver()
    }

    private fun successfulToast(name : String) {
        toastFactory.showMessage(R.string.saved_to, name)
    }

    private fun unsuccessfulToast() {
        toastFactory.showMessage(R.string.unable_to_save_to_collection)
    }

    /**
     * Inner class so the observer can reach wishForResult, appDatabase and the toast helpers of
     * the enclosing view model.
     */
    private inner class WishForResultObserver(item: WishCollectionPlusMore, lifeCycleOwner : LifecycleOwner, run: () -> Unit = {}) {
        // The value already held when this observer is created belongs to an earlier add.
        private val staleResult = wishForResult.value

        val mObserver = Observer { apiResponse : ApiResponse<WishesCollectionsList> ->
            if(apiResponse === staleResult) return@Observer
            if(apiResponse.isSuccessful && apiResponse.data != null) {
                // Display toast: Saved to [collection name]
                successfulToast(item.mWishCollection.displayName ?: "")
                val wishState = WishListMainDelta()
                wishState.showInLtk = true
                // The wish is read from the database on the IO dispatcher in the caller's
                // lifecycle scope; the emission is then launched on viewModelScope.
                lifeCycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                    wishState.wishes = mutableListOf(appDatabase.wishListDao.getWish(item.mWishingForProductId))
                    //post to main thread
                    viewModelScope.launch {
                        //Update the observable wish state
                        wishCollectionViewModel.wishState.emit(ApiResponse(ApiResponse.Status.SUCCESS, wishState))
                    }
                }
            } else {
                //show saved to toast error
                unsuccessfulToast()
            }
            // Invoked on both success and failure, without waiting for the database read launched
            // above.
            run.invoke()
        }
    }
}
