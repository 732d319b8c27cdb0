package com.cyrorio.liketoknowit.compose.activity.viewmodels

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.activity.ActivityNotifyDelegate
import com.cyrorio.liketoknowit.compose.composenavigation.viewmodels.interfaces.ICachedVM
import com.cyrorio.liketoknowit.compose.navigation.interfaces.ITabScreen
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LoaderVM
import com.cyrorio.liketoknowit.compose.search.viewmodels.FollowingSearchVM
import com.cyrorio.liketoknowit.feed.following.delegates.ScrollToTopDelegate

import common.CoroutineScope

import java.util.UUID

import kotlinx.coroutines.launch

import org.koin.java.KoinJavaComponent

/**
 * Holds activity-center screen state. Card fetches go through [ActivityViewModel]; the UI reads
 * [activityCards] from [PublisherBrazeContentFeeds].
 *
 * [skipInitialNetworkRefresh]: when true, [isRefresh] starts out false.
 */
class ActivityDataVM(
    skipInitialNetworkRefresh: Boolean = false
) : ICachedVM, ITabScreen, ScrollToTopDelegate {
    companion object {
        const val trackingName = "activity-center"
    }

    /** True only when the next [refreshFeedFromNetwork] should call [PublisherBrazeContentFeeds.refresh(true)]. */
    @Volatile
    var contentCardRefreshFromUserPull = false
        private set

    suspend fun refreshFeedFromNetwork() {
        val forUserPull = contentCardRefreshFromUserPull
        // Clear the flag before the suspending refresh so a pull made during the call sets it
        // again for the next refresh instead of being lost.
        contentCardRefreshFromUserPull = false
        brazeContentFeeds.refresh(forUserPull)
    }

    val testTag = "activityCenterPage"

    val viewModel: ActivityViewModel = KoinJavaComponent.get(ActivityViewModel::class.java)

    val searchState: FollowingSearchVM = FollowingSearchVM()

    private val brazeContentFeeds: PublisherBrazeContentFeeds =
        KoinJavaComponent.get(PublisherBrazeContentFeeds::class.java)

    var mainLazyListState: LazyListState
    var nullLazyListState: LazyListState
    val currentHeaderState = mutableStateOf<String?>(null)

    /** Set once the initial activity reveal has completed. */
    val isInitialActivityRevealComplete = mutableStateOf(false)

    fun markInitialActivityRevealComplete() {
        isInitialActivityRevealComplete.value = true
    }

    /**
     * True once the Activity Center may show the list: the initial reveal is complete, cards are
     * already present, or no refresh is pending.
     */
    fun isInitialActivityRevealContentReady(): Boolean {
        if (isInitialActivityRevealComplete.value) return true
        if (activityCards.isNotEmpty()) return true
        // With skipInitialNetworkRefresh, isRefresh starts false, so the list is ready at once
        // even when there are no cards.
        return !isRefresh.value
    }

    // State for refreshing the UI
    val isUIRefresh = mutableStateOf(false)

    val refreshKey = mutableStateOf(UUID.randomUUID().toString())

    /**
     * Shared with refreshLoaderState below, so setting it also drives the loader's visibility.
     */
    val isRefresh = mutableStateOf(!skipInitialNetworkRefresh)

    var staticLoaderState = LoaderVM(loaderSize = 45.dp)

    var refreshLoaderState = LoaderVM(
        loaderSize = 45.dp,
        alignment = Alignment.TopCenter,
        isLoaderVisible = isRefresh
    )

    /**
     * Same list instance as the Koin singleton feed, so clearing it here empties it for every
     * holder of that feed.
     */
    val activityCards = brazeContentFeeds.activityCards

    init {
        mainLazyListState = LazyListState()
        nullLazyListState = LazyListState()
    }

    /**
     * Fresh LazyListState objects drop scroll positions; the old ones are replaced rather than
     * scrolled back.
     */
    override fun reset() {
        currentHeaderState.value = null
        mainLazyListState = LazyListState()
        nullLazyListState = LazyListState()
    }

    override fun onTabSelected() {}

    override fun scrollToTop(runWhenDone: () -> Unit) {
        CoroutineScope.mainScope.launch {
            mainLazyListState.scrollToItem(0, 0)
            runWhenDone.invoke()
        }
    }

    fun refreshData() {
        // Set before isRefresh, so the next refreshFeedFromNetwork passes true to the feed
        // refresh.
        contentCardRefreshFromUserPull = true
        if (RsApplication.appBase.isUiTesting) {
            // Keep previously fetched content cards visible across pull-to-refresh in UI tests.
        } else {
            // Emptying cards here lets the UI show the loader instead of stale rows until the new
            // fetch arrives.
            activityCards.clear()
        }
        isRefresh.value = true
        // A new random key changes this state's value on every pull, even when isRefresh was
        // already true.
        refreshKey.value = UUID.randomUUID().toString()
    }

    fun fetchData(coroutineScope: kotlinx.coroutines.CoroutineScope, notifyDelegate: ActivityNotifyDelegate) {
        viewModel.fetchActivityCenterCards(coroutineScope, notifyDelegate, this)
    }
}
