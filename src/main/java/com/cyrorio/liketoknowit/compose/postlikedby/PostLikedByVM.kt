/*
 * Loads the profiles that liked a post for a Compose screen, one page at a time. refresh and
 * loadMore fetch on the IO scope through fetchPage, which gets a page of connection nodes, turns
 * them into ids and then fetches full profiles. Results and flags are written back on the main
 * scope. The cursor that fetchPage writes is what loadMore reads, so loadMore does nothing until a
 * refresh has produced a next cursor.
 */
package com.cyrorio.liketoknowit.compose.postlikedby

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf

import api.brands.Brands

import com.cyrorio.liketoknowit.appeventtracking.TrackingInfo
import com.cyrorio.liketoknowit.publishers.blockprofile.filterBlocked

import common.CoroutineScope

import kotlinx.coroutines.launch

import models.brands.request.UserIdsRequest
import models.brands.response.follows.ConsumerV1ConnectionsResponse
import models.brands.response.profiles.ConsumerProfile

import org.koin.core.component.KoinComponent

import timber.log.Timber

class PostLikedByVM(
    val postId: String
) : KoinComponent {

    companion object {
        private const val PAGE_SIZE = 20
        const val trackingName = "PostLikedByScreen"

        val trackingInfo = TrackingInfo(
            trackNavigationName = "/page/$trackingName",
            viewTrackingName = trackingName,
            incrementPropertyName = trackingName,
            logNavigationEventName = trackingName
        )
    }

    val likers = mutableStateListOf<ConsumerProfile>()
    val loading = mutableStateOf(false)
    val loadingMore = mutableStateOf(false)
    val hasMore = mutableStateOf(true)

    /** Set once the initial reveal has completed; see [markInitialPostLikedByRevealComplete]. */
    val isInitialPostLikedByRevealComplete = mutableStateOf(false)

    @Volatile
    private var cursor: String? = null

    @Volatile
    private var started = false

    /**
     * Only the first call loads; later calls return at once, while refresh can still be called
     * directly to reload.
     */
    fun start() {
        if (started) return
        started = true
        refresh()
    }

    fun refresh() {
        // With a blank postId nothing is fetched and loading stays false.
        if (postId.isBlank()) return
        loading.value = true
        // Clearing the cursor first makes loadMore return early until the new first page sets it
        // again.
        cursor = null
        CoroutineScope.ioScope.launch {
            try {
                val page = fetchPage(null)
                CoroutineScope.mainScope.launch {
                    // The list is replaced only when the fetch succeeds; on failure the previous
                    // likers remain.
                    likers.clear()
                    likers.addAll(page)
                }
            } catch (e: Exception) {
                Timber.w(e, "PostLikedByVM refresh")
            } finally {
                CoroutineScope.mainScope.launch {
                    loading.value = false
                }
            }
        }
    }

    fun loadMore() {
        if (loadingMore.value || !hasMore.value) return
        // A null cursor means either no page has loaded yet or the last page was reached.
        val next = cursor ?: return
        loadingMore.value = true
        CoroutineScope.ioScope.launch {
            try {
                val page = fetchPage(next)
                CoroutineScope.mainScope.launch {
                    // seen.add returns false for an id already present, so repeats are dropped
                    // without regard to case, and entries with no userId are always kept. Example:
                    // existing "AB" and page "ab", "cd", "CD" adds only "cd".
                    val seen = likers.mapNotNull { it.userId?.lowercase() }.toHashSet()
                    val merged = page.filter { p ->
                        val id = p.userId?.lowercase() ?: return@filter true
                        seen.add(id)
                    }
                    likers.addAll(merged)
                }
            } catch (e: Exception) {
                Timber.w(e, "PostLikedByVM loadMore")
            } finally {
                CoroutineScope.mainScope.launch {
                    loadingMore.value = false
                }
            }
        }
    }

    fun markInitialPostLikedByRevealComplete() {
        isInitialPostLikedByRevealComplete.value = true
    }

    /** True once the reveal has completed, likers are present, or the first load has finished. */
    fun isInitialPostLikedByRevealContentReady(): Boolean {
        if (isInitialPostLikedByRevealComplete.value) return true
        if (likers.isNotEmpty()) return true
        // After start this turns true once the first load ends, even if no likers came back.
        return started && !loading.value
    }

    private suspend fun fetchPage(cursorStr: String?): List<ConsumerProfile> {
        val res = Brands.fetchPostLikesSampleV1(postId, cursorStr, PAGE_SIZE)
        // Absent or blank data returns early, leaving cursor and hasMore unchanged.
        val json = res.data ?: return emptyList()
        if (json.isBlank()) return emptyList()
        val page = ConsumerV1ConnectionsResponse.parseConnectionPage(json).filterBlocked()
        cursor = page.nextCursor
        CoroutineScope.mainScope.launch {
            hasMore.value = page.nextCursor != null
        }
        // resolvedLtkProfileId is preferred over userId, and nodes where both are blank are
        // dropped.
        val ids = page.nodes.mapNotNull { node ->
            node.resolvedLtkProfileId()?.takeIf { it.isNotBlank() } ?: node.userId?.takeIf { it.isNotBlank() }
        }
        if (ids.isEmpty()) return emptyList()
        // A failed profile fetch yields an empty page, though the cursor has already moved on.
        val profiles = try {
            val profRes = Brands.fetchConsumerProfiles(UserIdsRequest(ids), false)
            profRes.data?.filterBlocked()?.consumerProfiles.orEmpty()
        } catch (e: Exception) {
            Timber.w(e, "PostLikedByVM fetchConsumerProfiles")
            emptyList()
        }
        // Each profile is keyed by both profileId and userId in lowercase, so either kind of id
        // matches. The result keeps page order and drops ids with no profile.
        val map = LinkedHashMap<String, ConsumerProfile>()
        for (p in profiles) {
            p.profileId?.let { map[it.lowercase()] = p }
            p.userId?.let { map[it.lowercase()] = p }
        }
        return ids.mapNotNull { id -> map[id.lowercase()] }
    }
}
