/*
 * Pages through the user's liked posts and saved posts and likes or unlikes posts, with
 * LikesRepository doing the network and database work. Each fetch attaches the repository's
 * LiveData to a result mediator, detaches it on the first value, stores the page metadata in
 * `meta` and posts the page on. Both list kinds write the same `meta`, so the next-page methods
 * continue whichever list was fetched last. Like and unlike change the passed LtkWithPublisher in
 * place, update PostSavesCache and emit on the bookmark flows. The Rx variants collect their
 * subscriptions so that onCleared can dispose them.
 */
package com.cyrorio.liketoknowit.likes.ui

import android.app.Application
import android.net.UrlQuerySanitizer

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.Meta
import com.cyrorio.liketoknowit.app.RsViewModel
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.discover.model.ApiResponseListLtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.badges.FavoritesBadgeData
import com.cyrorio.liketoknowit.likes.LikesRepository
import com.cyrorio.liketoknowit.likes.model.Like
import com.cyrorio.liketoknowit.likes.model.LikeDelta
import com.cyrorio.liketoknowit.likes.model.LikeUnlikeDelta
import com.cyrorio.liketoknowit.likes.model.LikesMainDelta
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import com.cyrorio.liketoknowit.wishcollection.busevents.AnimateHeartBeatEvent

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class LikesViewModel(application: Application) : RsViewModel<List<LtkWithPublisher>>(application), KoinComponent {
    private val likesRepository: LikesRepository by inject()
    private val postSavesCache: PostSavesCache by inject()

    var likes: LiveData<List<LtkWithPublisher>>? = null
        private set

    /**
     * Page metadata from the most recent likes or saved-posts response. It stays null until a page
     * arrives and is reset to null by a response without meta, and while it is null the paging
     * methods start again from the first page.
     */
    private var meta:Meta? = null

    private val rxDisposables = CompositeDisposable()

    /**
     * Default targets for results. When a caller passes its own mediator to likeLtk or unlikeLtk,
     * a success is posted to that mediator and also to the matching default one.
     */
    var likeResult: MainThreadMediatorLiveData<ApiResponse<LikeUnlikeDelta>> = MainThreadMediatorLiveData(viewModelScope)
    var unlikeResult: MainThreadMediatorLiveData<ApiResponse<LikeUnlikeDelta>> = MainThreadMediatorLiveData(viewModelScope)
    var likesResult: MainThreadMediatorLiveData<ApiResponse<ApiResponseListLtkWithPublisher>> = MainThreadMediatorLiveData(viewModelScope)

    /**
     * With no replay, emissions made while nobody collects are dropped. The 20 extra slots let
     * tryEmit succeed without suspending until that many values wait on slow collectors; after
     * that, tryEmit returns false and the event is lost.
     */
    private val _bookmarkAdded = MutableSharedFlow<LikeUnlikeDelta>(extraBufferCapacity = 20)
    val bookmarkAdded = _bookmarkAdded.asSharedFlow()
    private val _bookmarkRemoved = MutableSharedFlow<LikeUnlikeDelta>(extraBufferCapacity = 20)
    val bookmarkRemoved = _bookmarkRemoved.asSharedFlow()

    /**
     * A null lastLtkId asks for the first page. Removing the source in the observer means each
     * call delivers exactly one result.
     */
    fun fetchLikes(lastLtkId: String?, runWhenDone: () -> Unit) {
        val source = likesRepository.fetchLikes(lastLtkId, viewModelScope)

        likesResult.addSource(source) { result ->
            likesResult.removeSource(source)
            meta = result?.meta

            // Merge each publisher's products into its LTK's product list
            result?.data?.list?.forEach {
                // A null product list counts as empty, so the LTK's own products stay as they are.
                it.ltk.products.addAll(it.products ?: ArrayList())
            }

            likesResult.postValue(result)
            runWhenDone()
        }
    }

    /**
     * The parser is shared across calls. Allowing unregistered parameters lets getValue read
     * before_datetime without registering it first.
     */
    val mUrlQuerySanitizer = UrlQuerySanitizer().apply { setAllowUnregisteredParamaters(true) }

    fun fetchLikes(
        clear: Boolean,
        runWhenDone: () -> Unit
    ) {
        // A null `meta` or `clear` starts again from the first page.
        if (meta == null || clear) {
            fetchLikes(null, runWhenDone)
        }
        else {
            val nextUrl = meta?.nextUrl ?: ""

            // When there is no next URL, nothing is fetched and runWhenDone is not called, unlike
            // fetchSavedPosts.
            if (nextUrl.isNotEmpty()) {
                mUrlQuerySanitizer.parseUrl(nextUrl)
                // Only before_datetime is taken from the next URL. For a URL ending
                // "?before_datetime=T", T is passed on as lastLtkId.
                fetchLikes(mUrlQuerySanitizer.getValue("before_datetime"), runWhenDone)
            }
        }
    }

    fun fetchSavedPosts(
        clear: Boolean,
        runWhenDone: () -> Unit
    ) {
        if (meta == null || clear) {
            fetchSavedPostsPage(null, runWhenDone)

        } else {
            // Saved posts use meta.next as an opaque page token and pass it unparsed to the
            // repository.
            val nextUrl = meta?.next ?: ""
            if (nextUrl.isNotEmpty())
                fetchSavedPostsPage(nextUrl, runWhenDone)
            else
                runWhenDone()

        }
    }

    fun fetchSavedPostsPage(pageToken: String?, runWhenDone: () -> Unit){
        val source = likesRepository.fetchSavedPosts(pageToken, viewModelScope)

        likesResult.addSource(source) { result ->
            likesResult.removeSource(source)
            meta = result?.meta

            result?.data?.list?.forEach {
                it.ltk.products.addAll(it.products ?: ArrayList())
            }
            likesResult.postValue(result)
            runWhenDone()
        }
    }

    /**
     * Both checks read the shared `meta`, so they answer for whichever list was fetched last.
     */
    fun areThereMoreLikes(): Boolean {
        return (meta?.nextUrl ?: "").isNotEmpty()
    }
    fun areThereMoreSavedPosts(): Boolean {
        return (meta?.next ?: "").isNotEmpty()
    }

    /**
     * Returns null, with nothing posted, when the repository gives no source. Otherwise it returns
     * the mediator that will receive the result.
     */
    fun likeLtk(
        ltkWithPublisher: LtkWithPublisher,
        result: MainThreadMediatorLiveData<ApiResponse<LikeUnlikeDelta>>? = null,
        emitEvent: Boolean = true,
        timestamp : Long = System.currentTimeMillis()
    ): MainThreadMediatorLiveData<ApiResponse<LikeUnlikeDelta>>? {
        val likeResult = result ?: this.likeResult
        val source = likesRepository.likeLtk(ltkWithPublisher, viewModelScope)
            ?: return null

        likeResult.addSource(source) { response ->
            likeResult.removeSource(source)
            if (response?.isSuccessful == true) {
                ltkWithPublisher.like = response.data?.like
                // LTKs with a null or blank id are not cached.
                ltkWithPublisher.ltk.id?.takeIf { it.isNotBlank() }?.let { postSavesCache.markSaved(it) }
                val apiResponse =
                    ApiResponse.success(LikeUnlikeDelta(ltkWithPublisher, System.currentTimeMillis()), null)
                apiResponse?.timestamp = timestamp
                likeResult.postValue(apiResponse)
                if (result !=null)
                {
                    this@LikesViewModel.likeResult.postValue(apiResponse)
                }
                apiResponse.data?.let { _bookmarkAdded.tryEmit(it) }
                processLike(ltkWithPublisher, emitEvent)
            } else {
                // On failure the post is left unchanged and no flow emits. The error goes only to
                // the chosen mediator.
                likeResult.postValue(ApiResponse.error(response?.apiError))
            }
        }

        return likeResult
    }
    /**
     * The heart animation is optional, but the favorite-post tracking event is sent on every
     * successful like.
     */
    private fun processLike(ltkWithPublisher: LtkWithPublisher, emitEvent: Boolean) {
        val ltk = ltkWithPublisher.ltk
        if (emitEvent) {
            MainBus.sBus.post(AnimateHeartBeatEvent())
        }
        EventTrackingManager.favoritePostEvent("/favorite-post", ltk)
    }

    private fun emitBookmarkAdded(ltkWithPublisher: LtkWithPublisher) {
        _bookmarkAdded.tryEmit(
            LikeUnlikeDelta(
                ltkWithPublisher,
                System.currentTimeMillis()
            )
        )
    }

    private fun emitBookmarkRemoved(ltkWithPublisher: LtkWithPublisher) {
        _bookmarkRemoved.tryEmit(
            LikeUnlikeDelta(
                ltkWithPublisher,
                System.currentTimeMillis()
            )
        )
    }

    /**
     * Builds a bare LtkWithPublisher from an id so that collectors see an added bookmark. A null
     * or blank id emits nothing, and the Like marks the post as liked.
     */
    fun emitBookmarkAddedForLtkId(ltkId: String?) {
        val normalizedId = ltkId?.takeIf { it.isNotBlank() } ?: return
        val ltkWithPublisher = LtkWithPublisher().apply {
            ltk.id = normalizedId
            like = Like(normalizedId)
        }
        emitBookmarkAdded(ltkWithPublisher)
    }

    /**
     * Same as above for removal. The like field is left at its default.
     */
    fun emitBookmarkRemovedForLtkId(ltkId: String?) {
        val normalizedId = ltkId?.takeIf { it.isNotBlank() } ?: return
        val ltkWithPublisher = LtkWithPublisher().apply {
            ltk.id = normalizedId
        }
        emitBookmarkRemoved(ltkWithPublisher)
    }

    /**
     * If the repository returns no Single, runWhenDone(null) runs at once, since addTo yields a
     * non-null disposable only when subscribing happened.
     */
    fun likeLtkRx(
        ltkWithPublisher: LtkWithPublisher,
        emitEvent: Boolean = true,
        runWhenDone: (LikeDelta?) -> Unit
    ) {
        // A success without a like keeps the post's existing like.
        likesRepository.likeLtkRx(ltkWithPublisher)?.subscribeBy(
            onError = { runWhenDone(null) },
            onSuccess = { result ->
                ltkWithPublisher.like = result.like ?: ltkWithPublisher.like
                ltkWithPublisher.ltk.id?.takeIf { it.isNotBlank() }?.let { postSavesCache.markSaved(it) }
                emitBookmarkAdded(ltkWithPublisher)
                processLike(ltkWithPublisher, emitEvent)
                runWhenDone(result)
            }
        )?.addTo(rxDisposables) ?: runWhenDone(null)
    }

    /**
     * On success the like is cleared, the cache marks the post unsaved, bookmarkRemoved emits and
     * the post leaves the favorites badge data before runWhenDone runs. Errors and a missing
     * Single give runWhenDone(null).
     */
    fun unlikeLtkRx(ltkWithPublisher: LtkWithPublisher, runWhenDone: (LikeDelta?) -> Unit) {
        likesRepository.unlikeLtkRx(ltkWithPublisher)?.subscribeBy(
            onError = { runWhenDone(null) },
            onSuccess = { result ->
                ltkWithPublisher.like = null
                ltkWithPublisher.ltk.id?.takeIf { it.isNotBlank() }?.let { postSavesCache.markUnsaved(it) }
                emitBookmarkRemoved(ltkWithPublisher)
                FavoritesBadgeData.removePost(ltkWithPublisher.ltk)
                runWhenDone(result)
            }
        )?.addTo(rxDisposables) ?: runWhenDone(null)
    }

    fun unlikeLtk(
        ltkWithPublisher: LtkWithPublisher,
        result: MainThreadMediatorLiveData<ApiResponse<LikeUnlikeDelta>>? = null
    ): MainThreadMediatorLiveData<ApiResponse<LikeUnlikeDelta>>? {
        // The source is requested before a mediator is chosen, so a null source returns null
        // without touching any mediator.
        val source = likesRepository.unlikeLtk(ltkWithPublisher, viewModelScope)
            ?: return null

        val unlikeResult = result ?: this.unlikeResult

        unlikeResult.addSource(source) { response ->
            unlikeResult.removeSource(source)
            if (response?.isSuccessful == true) {
                ltkWithPublisher.like = null
                ltkWithPublisher.ltk.id?.takeIf { it.isNotBlank() }?.let { postSavesCache.markUnsaved(it) }
                val apiResponse = ApiResponse.success(LikeUnlikeDelta(ltkWithPublisher, System.currentTimeMillis()), null)
                unlikeResult.postValue(apiResponse)
                if (result !=null)
                {
                    this@LikesViewModel.unlikeResult.postValue(apiResponse)
                }
                apiResponse.data?.let { _bookmarkRemoved.tryEmit(it) }
                FavoritesBadgeData.removePost(ltkWithPublisher.ltk)
            } else {
                unlikeResult.postValue(ApiResponse.error(response?.apiError))
            }
        }

        return unlikeResult
    }

    /**
     * Fetched likes are saved to the database before runWhenDone receives them. An error gives
     * runWhenDone(null).
     */
    fun fetchLikesForLtkIdsRx(ltkIds: List<String>, runWhenDone: (LikesMainDelta?) -> Unit) {
        likesRepository.fetchLikesForLtksRx(ltkIds).subscribeBy(
            onError = { runWhenDone(null) },
            onSuccess = {
                likesRepository.saveLikesToDatabase(it)
                runWhenDone(it)
            }
        ).addTo(rxDisposables)
    }

    /**
     * Clearing disposes pending Rx subscriptions, so their callbacks do not run after the
     * ViewModel is gone.
     */
    override fun onCleared() {
        rxDisposables.clear()
        super.onCleared()
    }
}
