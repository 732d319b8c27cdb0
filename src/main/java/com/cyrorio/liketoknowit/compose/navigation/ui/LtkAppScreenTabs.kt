/*
 * If Discover is selected but missing from the given tabs, selection moves to Search with its
 * backstack cleared.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui

import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen

private suspend fun clearDiscoverTabIfHidden(tabs: List<TabScreen>) {
    if (TabScreen.appTabSelected == TabScreen.Discover && !tabs.contains(TabScreen.Discover)) {
        TabScreen.selectTab(TabScreen.Search)
        // Clearing makes Search open at its root.
        TabScreen.clearTabBackstack(TabScreen.Search)
    }
}
