/*
 * Keeps a small in-memory cache of swipe-video-feed data keyed by string and announces every write
 * on a shared flow, so observers can react to new feed content. Each entry is stamped with elapsed
 * realtime, and before a write the entry with the oldest stamp is evicted once the cache has eight
 * entries. preLoadData and preLoadVideoFeedsForPage fill creator pages with their latest first
 * videos fetched through LtksRepository. loadDataNextSetOfData fetches the next page on the IO
 * scope and stores it without waiting. Readers either call getSvfStateData or collect
 * svfDataCacheFlow.
 */
package com.cyrorio.liketoknowit.video.core

import android.os.SystemClock

import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.watch.WatchFeedLoadPolicy
import com.cyrorio.liketoknowit.watch.WatchFeedQuery

import common.CoroutineScope
import common.models.ResponseCode

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

import models.flows.dailydropflow.SingleCreatorDailyDropsFlow
import models.flows.video.flows.AllCreatorsVideosFlow
import models.flows.video.viewmodels.CreatorVideoVM

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SwipeVideoFeedPreloader: KoinComponent {

    internal val ltksRepository by inject<LtksRepository>()
    /**
     * Each value pairs the milliseconds-since-boot stamp from createValue with the feed, and
     * eviction orders entries by that stamp, so rewriting a key makes it the newest again.
     */
    val svfDataCache: MutableMap<String, Pair<Long, AllCreatorsVideosFlow?>> = mutableMapOf()
    /**
     * With default parameters there is no replay or buffer, so emit suspends until current
     * collectors take the value, and a value emitted with no collectors is lost.
     */
    internal val _svfDataCacheFlow = MutableSharedFlow<Pair<String, AllCreatorsVideosFlow?>>()
    val svfDataCacheFlow = _svfDataCacheFlow.asSharedFlow()

    companion object {
        // With eight entries present, writing a new key first drops the oldest entry, so the map
        // goes back to eight; rewriting an existing key at eight leaves seven.
        const val MAX_CACHE_ENTRIES = 8
    }

    fun reset() {
        svfDataCache.clear()
        _svfDataCacheFlow.resetReplayCache() // Clear replay cache
    }

    fun removeFromCache(dataKey: String) {
        svfDataCache.remove(dataKey)
    }

    /**
     * Removes at most one entry. On equal stamps, minByOrNull keeps the first one met in the map's
     * iteration order.
     */
    internal fun removeOldestFromCacheIfFull() {
        if (svfDataCache.size >= MAX_CACHE_ENTRIES) {
            // Find and remove the oldest entry
            val oldestEntry = svfDataCache.entries.minByOrNull { it.value.first }
            oldestEntry?.let {
                removeFromCache(it.key)
            }
        }
    }

    internal fun createValue(svd: AllCreatorsVideosFlow) = Pair(SystemClock.elapsedRealtime(), svd)

    /**
     * Returns null both when the key is absent and when its stored feed is null.
     */
    fun getSvfStateData(key: String): AllCreatorsVideosFlow? = svfDataCache[key]?.second

    suspend fun preLoadData(key: String,
                            allCreatorsVideosFlow: AllCreatorsVideosFlow,
                            swipeMode: String,
                            launchPosition: Int = 0) {
        // The size check must see the map before this call's own write, or the cache could grow
        // past the cap.
        removeOldestFromCacheIfFull() // must be performed first

        // The horizontal SVF only contains 1 page at a time
        // Hence, we also need to load the video for the creator in adjacent pages
        if (swipeMode == "horizontal") {
            val allCreatorsVideoFeeds = allCreatorsVideosFlow.creators
            val lastIndex     = allCreatorsVideoFeeds.value.lastIndex
            // Window of two pages either side, clamped to the list: launchPosition 1 with ten
            // creators gives 0..3, and launchPosition 5 with lastIndex 5 gives 3..5. An empty list
            // gives 0..-1, and a position more than two past the end gives start above end; both
            // ranges are empty, so nothing is fetched.
            val start         = (launchPosition-2).coerceAtLeast(0)
            val endInclusive  = (launchPosition+2).coerceAtMost(lastIndex)
            val range         = IntRange(start, endInclusive)
            // coroutineScope returns only after every async child finishes. If one fetch throws,
            // the others are cancelled and the exception leaves preLoadData, so the cache write
            // below never happens.
            coroutineScope {
                val deferredResults: List<Deferred<Pair<Int, List<CreatorVideoVM>>?>>
                        = range.map { index ->
                    async {
                        // Entries that are not daily-drop flows or have no profileId produce null
                        // and keep their current videos.
                        val ddflow = allCreatorsVideoFeeds.value[index] as? SingleCreatorDailyDropsFlow
                        val profileId = ddflow?.dailyDrop?.value?.profileId ?: return@async null
                        val profileType = ddflow?.dailyDrop?.value?.profileType ?: ""
                        // Brand profiles load their reposted video activities; every other type
                        // loads its own posts in chronological order.
                        val profileActivityResponses =
                            if (profileType == "brand") {
                                ltksRepository.getBrandRepostedVideoActivities(profileId)
                            } else {
                                ltksRepository.getVideoPostsForProfileInChronologicalOrder(profileId)
                            }
                        if (profileActivityResponses.responseCode != ResponseCode.Ok || profileActivityResponses.data == null) return@async null
                        val flow = SvfActivitiesConverter.convert(profileActivityResponses)
                        val videoVmList = mutableListOf<CreatorVideoVM>()
                        // Only the first video of each converted creator is kept, so the list has
                        // at most one video per creator in the response.
                        flow.creators.value.forEach { creatorMainFeedFlow ->
                            creatorMainFeedFlow.videos.value.getOrNull(0)?.let {
                                videoVmList.add(it)
                            }
                        }
                        Pair(index, videoVmList)
                    }
                }
                // awaitAll returns results in range order, and each result carries its own index,
                // so write-back doesn't depend on that order.
                val results: List<Pair<Int, List<CreatorVideoVM>>?> = deferredResults.awaitAll()
                results.forEach { result ->
                    if (result != null) {
                        val index = result.first
                        val videoVmList = result.second
                        // Writes into the same creators list read above, by index, so the list
                        // must not shrink while the fetches run.
                        val ddflow = allCreatorsVideosFlow.creators.value[index]
                        ddflow.updateVideos(videoVmList.toMutableList())
                        ddflow.hasLoadedLatestVideos = true
                    }
                }
            }
        }

        // Runs in every swipe mode; outside horizontal mode the feed is cached exactly as passed
        // in.
        val data = createValue(allCreatorsVideosFlow)
        svfDataCache[key] = data
        _svfDataCacheFlow.emit(Pair(key, allCreatorsVideosFlow))
    }

    /**
     * Preloads the latest videos for the daily-drop creator on the given page
     * and publishes the updated feed under [key]
     */
    suspend fun preLoadVideoFeedsForPage(key: String, page: Int) {
        // Does nothing for an uncached key. page must be a valid index into creators, since list
        // indexing throws otherwise.
        val data = svfDataCache[key]?.second ?: return
        val videoVmList = mutableListOf<CreatorVideoVM>()
        val ddFlow = (data.creators.value[page] as? SingleCreatorDailyDropsFlow) ?: return
        val dailyDrop = ddFlow.dailyDrop.value
        val profileId = dailyDrop.profileId
        val profileType = dailyDrop.profileType ?: ""
        // A null or empty profileId ends the call with the cache unchanged.
        if (profileId.isNullOrEmpty()) return
        val profileActivitiesResponse =
            if (profileType == "brand") {
                ltksRepository.getBrandRepostedVideoActivities(profileId)
            } else {
                ltksRepository.getVideoPostsForProfileInChronologicalOrder(profileId)
            }
        if (profileActivitiesResponse.responseCode != ResponseCode.Ok || profileActivitiesResponse.data == null) return
        val flow = SvfActivitiesConverter.convert(profileActivitiesResponse)
        flow.creators.value.forEach { creatorFlow ->
            creatorFlow.videos.value.getOrNull(0)?.let {
                videoVmList.add(it)
            }
        }
        // Replaces the page's video list rather than appending to it.
        data.creators.value[page].updateVideos(videoVmList)
        data.creators.value[page].hasLoadedLatestVideos = true
        // The key is usually already cached here, so at eight entries the oldest one removed may
        // be this same key; the write below adds it back.
        removeOldestFromCacheIfFull() // must be performed before the write
        svfDataCache[key] = createValue(data)
        _svfDataCacheFlow.emit(Pair(key, data))
    }

    /**
     * Fetches the next set of videos for the given referring component and publishes it under [key]
     * @param referringComponent - The referring component that decides which feed is fetched
     */
    fun loadDataNextSetOfData(
        key: String,
        referringComponent: String,
        nextCursor: String,
        hashtag: String,
        profileId: String,
        watchFeedQuery: WatchFeedQuery? = null,
    ){
        // A blank cursor normally means there are no more pages. Only the watch tab with a query,
        // when the policy allows it, may fetch with a blank cursor.
        val allowsBlankCursorAppend =
            referringComponent == "watch-tab" &&
                watchFeedQuery != null &&
                WatchFeedLoadPolicy.allowsBlankCursorAppend(
                    query = watchFeedQuery,
                    banditRecommendationsEnabled = IsFeatureFlag.watchBanditRecommendationsEnabled(),
                )
        if (nextCursor.isBlank() && !allowsBlankCursorAppend) return

        // Returns at once; callers see the result only through svfDataCacheFlow or a later
        // getSvfStateData.
        CoroutineScope.ioScope.launch {
            val response = when (referringComponent) {
                "discover-creators-carousel" -> {
                    ltksRepository.getVideoPostsForDiscoverMainFeedInChronologicalOrder(next = nextCursor)
                }

                "discover-feed-hashtag" -> {
                    // An empty hashtag gives a null response, so nothing is cached or emitted.
                    if (hashtag.isNotEmpty())
                        ltksRepository.getVideoPostsForDiscoverHashTagInChronologicalOrder(hashtag = hashtag, next = nextCursor)
                    else
                        null
                }

                "watch-tab" -> {
                    // With no query the coroutine ends without writing anything.
                    val query = watchFeedQuery ?: return@launch
                    // Prefer bandit recommendations, then fall back to chrono Watch API.
                    if (WatchFeedLoadPolicy.shouldTryBanditRecommendationsFirst(
                            query = query,
                            banditRecommendationsEnabled = IsFeatureFlag.watchBanditRecommendationsEnabled(),
                        )
                    ) {
                        val banditPage = ltksRepository.getWatchBanditRecommendedVideos(
                            query = query,
                            next = nextCursor,
                        )
                        // A non-Ok code or missing data from the bandit call falls back to the
                        // chronological Watch request with the same cursor.
                        if (banditPage.responseCode == ResponseCode.Ok && banditPage.data != null) {
                            banditPage
                        } else {
                            ltksRepository.getWatchTabPostsInChronologicalOrder(
                                query = query,
                                next = nextCursor,
                            )
                        }
                    } else {
                        ltksRepository.getWatchTabPostsInChronologicalOrder(
                            query = query,
                            next = nextCursor,
                        )
                    }
                }

                "creator-ltk-feed" -> {
                    ltksRepository.getVideoPostsForProfileInChronologicalOrder(next = nextCursor, profileId = profileId)
                }

                "home-followed-creators-feed" -> {
                    ltksRepository.getVideoPostsForHomeFeedInChronologicalOrder(next = nextCursor)
                }

                "discover-feed" -> {
                    ltksRepository.getVideoPostsForDiscoverMainFeedInChronologicalOrder(next = nextCursor)
                }

                else -> null
            }

            // A null response, from an unknown component or an empty hashtag, leaves the cache
            // untouched.
            response?.let {
                removeOldestFromCacheIfFull() // must be performed first
                val isWatchTab = referringComponent == "watch-tab"
                // Watch-tab responses are converted with false as the second argument, all others
                // with true.
                val latestFlow = SvfActivitiesConverter.convert(it, !isWatchTab)
                val activitiesResponse = it.data
                // A missing next cursor is stored as an empty string, which makes the next call
                // return early unless a blank-cursor append is allowed.
                latestFlow.nextCursor = activitiesResponse?.meta?.next ?: ""

                // Overwrites the key's entry with only this newly fetched page; it is not merged
                // with the previous content.
                svfDataCache[key] = createValue(latestFlow)
                _svfDataCacheFlow.emit(Pair(key, latestFlow))
            }
        }
    }
}
