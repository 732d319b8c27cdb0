/*
 * Shows the Favorites container for the Favorites tab's view model, and nothing while that state
 * is null.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens

import androidx.compose.runtime.Composable

import com.cyrorio.liketoknowit.compose.favorites.FavoritesContainerScreen
import com.cyrorio.liketoknowit.compose.favorites.FavoritesContainerVM
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen

/**
 * The Favorites state must hold a FavoritesContainerVM, or the cast throws.
 */
@Composable
fun ShowFavoritesScreen() {
    (TabScreen.Favorites.state.value)?.let { vm ->
        FavoritesContainerScreen(vm as FavoritesContainerVM)
    }
}
