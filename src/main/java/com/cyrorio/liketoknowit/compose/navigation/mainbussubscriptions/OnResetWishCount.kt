/*
 * Handles a reset-wish-count event by clearing the favorites badge products and saving the current
 * time, formatted with the wish-count date format, under "wish_count_key" in shared preferences.
 * It acts only when a home activity exists, the Favorites tab is selected, and that tab's state is
 * a FavoritesContainerVM whose pager is on its first page.
 */
package com.cyrorio.liketoknowit.compose.navigation.mainbussubscriptions

import android.content.SharedPreferences

import com.cyrorio.liketoknowit.app.ResetWishCountEvent
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.favorites.FavoritesContainerVM
import com.cyrorio.liketoknowit.compose.navigation.interfaces.IHomeActivity
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.badges.FavoritesBadgeData
import com.cyrorio.liketoknowit.utilities.DateFormat
import com.cyrorio.liketoknowit.utilities.DateFormatter

import org.koin.java.KoinJavaComponent

internal object OnResetWishCount {
  /**
   * Koin resolves this lazily on first access, so SharedPreferences must be registered before the
   * first qualifying event.
   */
  private val preferences: SharedPreferences by KoinJavaComponent.inject(SharedPreferences::class.java)
  fun IHomeActivity.onResetWishCount(event: ResetWishCountEvent) {
    if (RsApplication.appBase.homeActivity != null && TabScreen.appTabSelected == TabScreen.Favorites) {
      val navTab = TabScreen.Favorites.state.value
      // A null pagerState fails this check through the safe call, so nothing is cleared or saved.
      if (navTab is FavoritesContainerVM && navTab.pagerState?.currentPage == 0) {
        FavoritesBadgeData.clearProducts()
        preferences.edit().putString(
          "wish_count_key",
          DateFormatter.getFormattedDate(System.currentTimeMillis(), DateFormat.WISH_COUNT_DATE_FORMAT)
        ).apply()
      }
    }
  }
}
