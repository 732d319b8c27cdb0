/*
 * Implements IFetch for the home feed. fetchData raises isFetching, then, on the owner's lifecycle
 * scope and the IO dispatcher, passes state's items, its visibility and the same isFetching flag
 * to FetchPosts. It picks fetchForYou or fetchUserActivities by showForYou. The three mode
 * properties hold nothing of their own: they read and write FetchPosts, so setting them before a
 * fetch decides which request that fetch makes. peekLatestJson bypasses the paging and calls the
 * activities API directly.
 */
package com.cyrorio.liketoknowit.compose.following.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import api.posts.Posts

import com.cyrorio.liketoknowit.compose.interfaces.IFetch
import com.cyrorio.liketoknowit.compose.page.notify
import com.cyrorio.liketoknowit.compose.posts.FetchPosts

import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent

/**
 * Loads the home feed posts page by page into [state]: the following feed (user activities), or
 * the "For You" bandit feed when [showForYou] is set, optionally narrowed to [interestId].
 * [fetchPosts] holds the paging and the post states the grid shows.
 */
class ActivitiesFetcher(val owner: LifecycleOwner) : IFetch, KoinComponent {

    /**
     * Declared var, so the view model can be swapped. fetchData reads state inside its coroutine,
     * so the fetch uses whichever one is set when that coroutine runs.
     */
    var state: ActivitiesVM = ActivitiesVM.defaultActivitiesVM(owner)

    /**
     * One FetchPosts per fetcher, so its paging and mode flags carry over from one fetchData call
     * to the next. All of its extra-loading options are switched on.
     */
    val fetchPosts = FetchPosts(
        alsoFetchLikes = true,
        alsoFetchWishes = true,
        alsoFetchProducts = true,
        createExactSimilar = true,
        owner = owner,
        alsoHydrateAggregateLikeCounts = true
    )

    /** True while a page is being fetched; FetchPosts clears it when the page is done. */
    val isFetching: MutableState<Boolean> = mutableStateOf(false)

    /** Fetch the bandit "For You" feed instead of the following feed. */
    var showForYou: Boolean
        get() = fetchPosts.isBanditMode
        set(value) {
            fetchPosts.isBanditMode = value
        }

    /** Fetch only the single interest [interestId] (the single-interest feed screen). */
    var singleInterestMode: Boolean
        get() = fetchPosts.useSingleInterestEntryPoint
        set(value) {
            fetchPosts.useSingleInterestEntryPoint = value
        }

    /** The interest the "For You" feed is narrowed to, or null for all interests. */
    var interestId: String?
        get() = fetchPosts.interestId
        set(value) {
            fetchPosts.interestId = value
        }

    override var stopComposition: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Starts as a random UUID string, so each fetcher begins with a key unlike any other's.
     */
    override val refreshKey1: MutableState<String> = mutableStateOf(UUID.randomUUID().toString())

    /**
     * Fetches the next page into state.items; [runWhenDone] gets the items of the page (empty when
     * nothing came back or the fetch was dropped as stale).
     */
    override fun fetchData(runWhenDone: (List<Any?>) -> Unit) {
        // Set on the calling thread before the launch, so observers see the fetch start before the
        // IO coroutine runs.
        isFetching.value = true
        owner.lifecycleScope.launch(Dispatchers.IO) {
            val notifyDelegate = notify { data -> runWhenDone(data) }
            // showForYou is read inside the coroutine, from FetchPosts.isBanditMode as it stands
            // at that moment.
            if (showForYou) {
                fetchPosts.fetchForYou(
                    uiItems = state.items,
                    isFetching = isFetching,
                    isVisible = state.isVisible,
                    notifyDelegate = notifyDelegate
                )
            } else {
                fetchPosts.fetchUserActivities(
                    uiItems = state.items,
                    isFetching = isFetching,
                    isVisible = state.isVisible,
                    notifyDelegate = notifyDelegate
                )
            }
        }
    }

    /**
     * The first post of the following feed as the server has it now (uncached), as the raw JSON
     * of the activities response; null when the request fails.
     */
    suspend fun peekLatestJson(): String? =
        runCatching {
            // Always asks for the user (following) feed whatever showForYou is, for one post, with
            // the cache flag off. Any exception from the call becomes null through runCatching.
            fetchPosts.postsApi.fetchPostsFromActivitiesAPI(
                feedType = Posts.Companion.FeedTypeSubPath.USER,
                feedId = null,
                limit = 1,
                useCacheFeatureFlag = false
            )
        }.getOrNull()
}
