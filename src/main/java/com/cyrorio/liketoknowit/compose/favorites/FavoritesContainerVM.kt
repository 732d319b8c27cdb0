/*
 * Holds the state for a three-page favorites tab, where products, posts and wish-collection pages
 * each get their own view model, matched to a shared pager by position. A tab click scrolls to the
 * top when the tab was already selected, handles the products badge, and animates the pager to the
 * chosen page. Scroll-to-top hands off to the page's view model when it implements the delegate,
 * and otherwise scrolls that page's grid or list to item zero. reset() swaps in new page view
 * models, and states and listStates see them because both lists are rebuilt on each read.
 */
package com.cyrorio.liketoknowit.compose.favorites

import android.content.SharedPreferences
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.badges.BadgeManager
import com.cyrorio.liketoknowit.compose.favoriteposts.FavoritePostsVM
import com.cyrorio.liketoknowit.compose.favoriteproduct.FavoriteProductsVM
import com.cyrorio.liketoknowit.compose.navigation.interfaces.ITabScreen
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.compose.navigation.videocontent.VideoContent
import com.cyrorio.liketoknowit.compose.navigation.videocontent.interfaces.IVideoContent
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LoaderVM
import com.cyrorio.liketoknowit.compose.search.viewmodels.FollowingSearchVM
import com.cyrorio.liketoknowit.compose.wishcollection.viewmodels.WishCollectionViewerVM
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.badges.FavoritesBadgeData
import com.cyrorio.liketoknowit.feed.following.delegates.ScrollToTopDelegate
import com.cyrorio.liketoknowit.utilities.DateFormat
import com.cyrorio.liketoknowit.utilities.DateFormatter
import common.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.java.KoinJavaComponent

class FavoritesContainerVM(private val owner: LifecycleOwner) : ITabScreen, IVideoContent, ScrollToTopDelegate {

    companion object {
        /** Compose favorites tab tracking reference */
        const val TRACKING_NAME = "favorites"

        /**
         * Order must match PRODUCTS_IDX, POSTS_IDX and MY_LISTS_IDX so each pill title lines up
         * with its pager page.
         */
        val tabTitles = listOf(
            R.string.favorite_products_pill_heading,
            R.string.favorites_posts_pill_heading,
            R.string.favorites_wishlists_pill_heading,
        )

        /**
         * pageToIndex turns these keys into page indices, so "posts" gives 1 and any other string
         * gives null.
         */
        const val PRODUCTS_KEY = "products"
        const val POSTS_KEY = "posts"
        const val MY_LISTS_KEY = "my-lists"

        const val PRODUCTS_IDX = 0
        const val POSTS_IDX = 1
        const val MY_LISTS_IDX = 2

        const val NUMBER_OF_PAGES = 3

        @Composable
        fun BadgeManager.observeAsState(
            key: String,
        ): StateFlow<Int> {
            val owner = LocalLifecycleOwner.current
            // remember(key) seeds the flow with the current count and rebuilds it only when the
            // key changes, and the observer below pushes later counts into it.
            val badges = remember(key) { MutableStateFlow(count(key)) }
            DisposableEffect(key) {
                observe(key) { _, count -> badges.value = count; }
                // Runs when the key changes or the composable leaves composition, removing the
                // observer for this key under the composition's lifecycle owner.
                onDispose { removeObserver(key, owner) }
            }
            return badges
        }

        fun pageToIndex(page: String): Int? = when (page) {
            PRODUCTS_KEY -> PRODUCTS_IDX
            POSTS_KEY -> POSTS_IDX
            MY_LISTS_KEY -> MY_LISTS_IDX
            else -> null
        }
    }

    override val videoContent: VideoContent = VideoContent(TabScreen.Favorites.name)

    val searchState = FollowingSearchVM()
    var favoriteProductsState = getFavoriteProductsState(owner)
    var favoritePostsState = FavoritePostsVM(owner)
    var wishCollectionViewerState = getWishCollectionViewerState(owner)
    /**
     * The getter builds a new list on every read, so after reset() it holds the new view models,
     * and its order matches the page indices that scrollToTop and onTabSelected rely on.
     */
    val states: List<KoinComponent> get() = listOf(
        favoriteProductsState,
        favoritePostsState,
        wishCollectionViewerState
    )
    /**
     * Same index order as states: products uses a LazyListState, while posts and wish collections
     * use grid states.
     */
    val listStates: List<ScrollableState> get() = listOf(
        favoriteProductsState.lazyListState,
        favoritePostsState.gridState,
        wishCollectionViewerState.gridState,
    )
    /**
     * Passed to the refresh loader as its visibility state, so setting it shows or hides that
     * loader.
     */
    val isRefresh: MutableState<Boolean> = mutableStateOf(false)
    val isInitialFavoritesContainerRevealComplete: MutableState<Boolean> = mutableStateOf(false)
    var refreshLoaderState = LoaderVM(
        alignment = Alignment.TopCenter,
        offsetY = 45.dp,
        isLoaderVisible = isRefresh,
    )
    /**
     * Page count is fixed at three, the same as NUMBER_OF_PAGES.
     */
    val pagerState: PagerState = PagerState(pageCount = { 3 })

    var favoritePostsHaveFetchedData = false
    var wishCollectionsHaveFetchedData = false

    fun markInitialFavoritesContainerRevealComplete() {
        isInitialFavoritesContainerRevealComplete.value = true
    }

    override fun reset() {
        // Each new products view model is built through the same helper as at construction, so it
        // also starts with refreshData set.
        favoriteProductsState = getFavoriteProductsState(owner)
        favoritePostsState = FavoritePostsVM(owner)
        wishCollectionViewerState = getWishCollectionViewerState(owner)
    }

    fun getFavoriteProductsState(owner: LifecycleOwner) =
        FavoriteProductsVM(owner).apply {
        this.refreshData = true
    }

    fun getWishCollectionViewerState(owner: LifecycleOwner) = WishCollectionViewerVM(
        mutableStateOf(false),
        mutableStateOf(false),
        owner = owner,
    ).apply {
        // Pull-to-refresh resets the max-seen post marker to -1, clears the next-page collections,
        // and then fetches all wish collections again.
        pullRefreshVM.onRefresh = {
            gridVM.maxFeedPostSeen.value = -1
            wishCollectionsViewerViewModel.clearNextPageWishCollections()
            fetchAllWishCollections("")
        }
    }

    override fun scrollToTop(runWhenDone: () -> Unit) {
        CoroutineScope.mainScope.launch {
            // currentPage picks the same index in states and listStates, and a scroll state that
            // is neither a grid nor a list is left alone.
            when (val activeState = states[pagerState.currentPage]) {
                is ScrollToTopDelegate -> activeState.scrollToTop { }
                else -> when (val listState = listStates[pagerState.currentPage]) {
                    is LazyGridState -> listState.scrollToItem(0)
                    is LazyListState -> listState.scrollToItem(0)
                }
            }
            // Runs in the same coroutine, so it only starts after the scroll has finished.
            runWhenDone()
        }
    }

    fun onTabClick(
        state: FavoritesContainerVM,
        wasSelected: MutableState<Int>,
        index: Int,
        coroutineScope: kotlinx.coroutines.CoroutineScope,
    ) {
        // Tapping the already selected tab scrolls its content back to the top
        if (wasSelected.value == index) {
            scrollToTop { }
        }
        // Badge handling runs before the pager animation starts, and wasSelected is only updated
        // at the end so the check above compares against the previous tab.
        onTabSelected(state, index)
        coroutineScope.launch {
            state.pagerState.animateScrollToPage(index)
        }
        wasSelected.value = index
    }


    private fun onTabSelected(state: FavoritesContainerVM, index: Int) {
        // Lazy delegate, so SharedPreferences is only resolved if the products branch writes to
        // it.
        val sharedPrefs by KoinJavaComponent.inject<SharedPreferences>(SharedPreferences::class.java)

        // Given the order of states, this is true for index 0 only.
        if (index == state.states.indexOf(state.favoriteProductsState)) {
            FavoritesBadgeData.clearProducts()
            // The date is written only once the products data is fetched, and until then tapping
            // the tab just clears the badge.
            if (state.favoriteProductsState.favoriteProductsViewModel.isDataFetched) {
                sharedPrefs
                    .edit()
                    .putString(
                        "wish_count_key", DateFormatter.getFormattedDate(
                            System.currentTimeMillis(),
                            DateFormat.WISH_COUNT_DATE_FORMAT
                        )
                    )
                    .apply()
            }
        }
    }

    /**
     * Does nothing, because tab selection is handled by the private overload that onTabClick
     * calls.
     */
    override fun onTabSelected() {
    }

}
