/*
 * Responds to a profile menu selection by flagging the home activity and switching to the Menu
 * tab. If the Favorites tab is current and its pager shows the first page, the favorites badge
 * products are cleared and the current date, formatted with WISH_COUNT_DATE_FORMAT, is saved in
 * preferences.
 */
package com.cyrorio.liketoknowit.compose.navigation.mainbussubscriptions

import android.content.SharedPreferences
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.favorites.FavoritesContainerVM
import com.cyrorio.liketoknowit.compose.navigation.interfaces.IHomeActivity
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.badges.FavoritesBadgeData
import com.cyrorio.liketoknowit.search.globalsearch.ProfileMenuSelectedEvent
import com.cyrorio.liketoknowit.utilities.DateFormat
import com.cyrorio.liketoknowit.utilities.DateFormatter
import org.koin.java.KoinJavaComponent

object OnProfileMenuSelected {

    /**
     * Injected lazily from Koin on first access.
     */
    private val preferences: SharedPreferences by KoinJavaComponent.inject(SharedPreferences::class.java)

    fun IHomeActivity.onProfileMenuSelected(event: ProfileMenuSelectedEvent) {
        RsApplication.appBase.homeActivity?.let {
            val selectedTab = TabScreen.appTabSelected
            if (selectedTab == TabScreen.Favorites) {
                val vm = TabScreen.Favorites.state.value as? FavoritesContainerVM
                val pagerState = vm?.pagerState
                // A missing or differently typed view model leaves pagerState null, and null never
                // equals 0, so nothing is cleared in that case.
                if (pagerState?.currentPage == 0) {
                    // Clear badge products
                    FavoritesBadgeData.clearProducts()
                    // Store the current date under the wish count key
                    with(preferences.edit()) {
                        putString(
                            "wish_count_key",
                            DateFormatter.getFormattedDate(
                                System.currentTimeMillis(),
                                DateFormat.WISH_COUNT_DATE_FORMAT
                            )
                        )
                        // apply updates the in-memory preferences at once and writes them to disk
                        // in the background.
                        apply()
                    }
                }
            }
            // The flag and the tab switch happen whether or not the badge was cleared.
            it.profileMenuSelected = true
            TabScreen.selectTab(TabScreen.Menu)
        }
    }

}
