/*
 * Maps each bottom tab to its root screen. Each entry only calls that tab's Show screen function,
 * so what a tab shows and the state it keeps are decided in those functions, several of which read
 * or create their view model through TabScreen's state.
 */
package com.cyrorio.liketoknowit.compose.navigation.navkeys.screens

import androidx.compose.runtime.Composable
import com.cyrorio.liketoknowit.compose.navigation.navkeys.base.LtkNavKey
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens.ShowActivityCenterScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens.ShowCollabsScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens.ShowConsumerProfileTabScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens.ShowCreatorsScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens.ShowDiscoverScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens.ShowFavoritesScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens.ShowFeedScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens.ShowMenuScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens.ShowSearchTabScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens.ShowWatchScreen

/*
 * The content of each bottom tab, as its TabScreen object calls it: the tab's root screen. The key
 * is the tab's own nav key; the tab screens read their state from the TabScreen object.
 */

@Composable
fun FeedComposeAndroidEntry(key: LtkNavKey) {
    ShowFeedScreen()
}

@Composable
fun WatchComposeAndroidEntry() {
    ShowWatchScreen()
}

@Composable
fun CollabsComposeAndroidEntry() {
    // ShowCollabsScreen creates a CollabsScreenVM in the tab state the first time and reuses it
    // afterwards.
    ShowCollabsScreen()
}

@Composable
fun CreatorsComposeAndroidEntry() {
    ShowCreatorsScreen()
}

@Composable
fun DiscoverComposeAndroidEntry() {
    ShowDiscoverScreen()
}

@Composable
fun ActivityCenterComposeAndroidEntry() {
    // ShowActivityCenterScreen falls back to a remembered ActivityDataVM when the tab state holds
    // none.
    ShowActivityCenterScreen()
}

@Composable
fun ConsumerProfileComposeAndroidEntry() {
    // Like the other entries, it passes nothing on; the screen finds its own state.
    ShowConsumerProfileTabScreen()
}

@Composable
fun SearchGraphAndroidEntry(key: LtkNavKey) {
    ShowSearchTabScreen()
}

@Composable
fun FavoritesComposeAndroidEntry(key: LtkNavKey) {
    ShowFavoritesScreen()
}

@Composable
fun MenuComposeAndroidEntry() {
    ShowMenuScreen()
}
