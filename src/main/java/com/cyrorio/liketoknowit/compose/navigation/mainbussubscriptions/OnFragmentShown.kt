/*
 * Switches the home screen to the tab named by a ShowFragmentEvent and, for Favorites, to a page.
 * The requested tab first passes through the discover/search merge rule. Tab state is then created
 * on demand for the home activity, and only after that is the tab selected. With the merge flag
 * on, asking for Discover also clears the Search backstack, and a page number scrolls the
 * favorites pager in a main-scope coroutine.
 */
package com.cyrorio.liketoknowit.compose.navigation.mainbussubscriptions

import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.app.ShowFragmentEvent
import com.cyrorio.liketoknowit.compose.favorites.FavoritesContainerVM
import com.cyrorio.liketoknowit.compose.navigation.DiscoverSearchMergeNavigation
import com.cyrorio.liketoknowit.compose.navigation.interfaces.IHomeActivity
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.squareup.otto.Subscribe

import common.CoroutineScope

import kotlinx.coroutines.launch

object OnFragmentShown {
    /**
     * Otto subscriber annotation; the receiver is the home activity interface.
     */
    @Subscribe
    fun IHomeActivity.onFragmentShown(
        event: ShowFragmentEvent
    ) {
        // Read once, so the tab resolution and the backstack clearing below use the same value.
        val isDiscoverSearchMergeEnabled = IsFeatureFlag.discoverSearchMergeEnabled()
        val requestedTabScreen = DiscoverSearchMergeNavigation.resolvedTab(
            requestedTab = event.tabScreen,
            discoverTab = TabScreen.Discover,
            searchTab = TabScreen.Search,
            mergeEnabled = isDiscoverSearchMergeEnabled,
        )
        RsApplication.appBase.homeActivityLet {
            // Discover's state is built whenever Discover is asked for, even if the resolved tab
            // is a different one.
            if (event.tabScreen == TabScreen.Discover && event.tabScreen.state.value == null) {
                TabScreen.createTabScreenState(tabScreen = TabScreen.Discover, owner = it)
            }
            // States are created before selectTab so the selected tab has one. With no home
            // activity, none are created, but the tab is still selected.
            if (requestedTabScreen.state.value == null) {
                TabScreen.createTabScreenState(tabScreen = requestedTabScreen, owner = it)
            }
        }
        TabScreen.selectTab(requestedTabScreen)
        if (isDiscoverSearchMergeEnabled && event.tabScreen == TabScreen.Discover) {
            TabScreen.clearTabBackstack(TabScreen.Search)
        }
        // The page is ignored for any tab other than Favorites.
        event.page?.let { page ->
            if (event.tabScreen == TabScreen.Favorites) {
                RsApplication.appBase.homeActivityLet {
                    // scrollToPage suspends, so it runs in a coroutine. The state is checked again
                    // there, and if it is not a FavoritesContainerVM nothing scrolls.
                    CoroutineScope.mainScope.launch {
                        if (TabScreen.Favorites.state.value == null) {
                            TabScreen.createTabScreenState(
                                tabScreen = TabScreen.Favorites,
                                owner = it
                            )
                        }
                        (TabScreen.Favorites.state.value as? FavoritesContainerVM)
                            ?.pagerState?.scrollToPage(page)
                    }
                }
            }
        }
    }
}
