package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.cyrorio.liketoknowit.likes.ui.PostSavesCache
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.mappers.toLegacy
import com.cyrorio.liketoknowit.wishcollection.api.WishListFetcher
import common.format
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import memorycache.MemoryCache
import models.FollowersStatistic
import models.FollowersStatistics
import models.PostsStatistic
import models.PostsStatistics
import models.SingleProfileDelta
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

class CreatorShopHydrationVM(
    creatorId: String?,
    creator: Publisher?,
    private val onProfileResolved: () -> Unit,
    private val currentProfileIdProvider: () -> String?,
) : KoinComponent {

    private companion object

    @Volatile private var isDisposed: Boolean = false
    private val creatorId: MutableState<String?> = mutableStateOf(creatorId)
    private val creator: MutableState<Publisher?> = mutableStateOf(creator)
    val followersStatistics: MutableState<FollowersStatistic?> = mutableStateOf(null)
    val postsStatistics: MutableState<PostsStatistic?> = mutableStateOf(null)
    var isFetchingTrendingPosts: Boolean = false
    @Volatile internal var lastFetchedTrendingCursor: String? = null
    @Volatile internal var lastFetchedRecentCursor: String? = null
    @Volatile internal var lastFetchedRecentVideosCursor: String? = null
    private val feedFetchGeneration = AtomicLong(0L)

    private val postSavesCache: PostSavesCache by inject()
    private val wishListFetcher: WishListFetcher by inject()

    var isFetchingRecentPosts: Boolean by mutableStateOf(false)
    var isFetchingRecentVideos: Boolean by mutableStateOf(false)
    var isFetchingRecentProducts: Boolean by mutableStateOf(false)
    var hasLoadedProductsTabData: Boolean by mutableStateOf(false)
    var hasLoadedVideosTabData: Boolean by mutableStateOf(false)

    /**
     * MainScope runs launched work on the main dispatcher, so MutableState writes from the
     * fetchers happen on the main thread.
     */
    val vmScope: CoroutineScope = MainScope()
    /**
     * Kept separate from vmScope; dispose cancels both.
     */
    val profileEditsScope: CoroutineScope = MainScope()
    /**
     * Each new feed fetch takes the next generation number, for example 3 after 2, which makes any
     * still-running fetch holding 2 stale.
     */
    internal fun bumpFeedFetchGeneration(): Long = feedFetchGeneration.incrementAndGet()

    // A fetch is stale once a newer generation has been started.
    internal fun isStaleFeedFetchGeneration(generation: Long): Boolean =
        generation != feedFetchGeneration.get()

    /**
     * Runs onEnd only while generation is still the latest, so a superseded fetch cannot clear
     * loading flags or cursors owned by a newer fetch.
     */
    private fun endFeedFetchJobIfCurrent(generation: Long, onEnd: () -> Unit) {
        if (!isStaleFeedFetchGeneration(generation)) {
            onEnd()
        }
    }

    /**
     * Idempotent: the isDisposed check makes repeat calls return early. Both scopes are cancelled,
     * so every coroutine started from fetchProfile or the statistics fetchers stops; the scopes
     * cannot be reused afterwards.
     */
    fun dispose() {
        if (isDisposed) return
        isDisposed = true
        profileEditsScope.cancel()
        vmScope.cancel()
    }

    /**
     * False when either id is null or blank, so an unknown viewer never matches an unknown shop.
     * Ids are compared case-insensitively, so "Abc" and "abc" count as the same profile.
     */
    fun isOwnShop(): Boolean {
        val shopId = creatorId.value
        if (shopId.isNullOrBlank()) return false
        val currentUserId = currentProfileIdProvider()
        if (currentUserId.isNullOrBlank()) return false
        return shopId.equals(currentUserId, ignoreCase = true)
    }

    fun fetchProfile() {
        vmScope.launch {
            fetchProfileAsync()
        }
    }

    /**
     * The creator id is read once at the start, so a change to it mid-request does not affect this
     * response. Any exception is logged and swallowed; creator and the cache keep their previous
     * values and onProfileResolved is not called.
     */
    internal suspend fun fetchProfileAsync() {
        try {
            val currentCreatorId = creatorId.value ?: run {
                Timber.d("fetchProfileAsync -> creatorId is null, skipping fetch")
                return
            }

            Timber.d("fetchProfileAsync -> fetching for profileId: $currentCreatorId")

            val response = api.profile.fetchProfileById(currentCreatorId, false)

            Timber.d("fetchProfileAsync -> response received, parsing...")

            val profileDelta=  format.decodeFromString(SingleProfileDelta.serializer(), response)
            val profile =profileDelta.profile
            val hasActivatedChat = profile.hasActivatedChat
            val displayName = profile.displayName
            Timber.d("fetchProfileAsync -> hasActivatedChat: $hasActivatedChat, displayName: $displayName")

            // creator is updated before the cache write and before onProfileResolved, so the
            // callback already sees the new Publisher.
            creator.value = Publisher(profile.toLegacy())
            MemoryCache.generalMemoryCache.addProfile(profile, false)
            onProfileResolved()
        } catch (e: Exception) {
            Timber.e(e, "fetchProfileAsync -> error: ${e.message}")
        }
    }

    fun fetchFollowersStatistics() {
        vmScope.launch {
            fetchFollowersStatisticsAsync()
        }
    }

    /**
     * A null creator id returns silently without a request. On failure followersStatistics keeps
     * its last value rather than being reset to null.
     */
    internal suspend fun fetchFollowersStatisticsAsync() {
        try {
            val id = creatorId.value ?: return
            val response = api.ltk.fetchFollowersStatisticsById(id)
            followersStatistics.value = format
                .decodeFromString(FollowersStatistics.serializer(), response).followersStatistics
        } catch (e: Exception) {
            Timber.d("fetchFollowersStatisticsAsync -> error: ${e.message}")
        }
    }

    fun fetchPostsStatistics() {
        vmScope.launch {
            fetchPostsStatisticsAsync()
        }
    }

    /**
     * On failure postsStatistics keeps its last value. A response without postsStatistics sets it
     * to null.
     */
    internal suspend fun fetchPostsStatisticsAsync() {
        try {
            val profileId = creatorId.value ?: run {
                Timber.d("fetchPostsStatisticsAsync -> creatorId is null, skipping fetch")
                return
            }

            Timber.d("fetchPostsStatisticsAsync -> fetching for profileId: $profileId")

            val response = api.ltk.fetchPostsStatisticsById(profileId)
            Timber.d("fetchPostsStatisticsAsync -> response: $response")

            val statistics = format.decodeFromString(PostsStatistics.serializer(), response).postsStatistics
            Timber.d("fetchPostsStatisticsAsync -> parsed postsCount: ${statistics?.postsCount}")

            postsStatistics.value = statistics
        } catch (e: Exception) {
            Timber.e(e, "fetchPostsStatisticsAsync -> error: ${e.message}")
        }
    }

}
