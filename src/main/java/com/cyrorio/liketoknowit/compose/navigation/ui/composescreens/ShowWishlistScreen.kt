/*
 * Shows the wishlist screen. Reading state.value here recomposes it whenever the holder gets a new
 * view model.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui.composescreens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.cyrorio.liketoknowit.compose.wishcollection.wishlist.WishlistDataVM
import com.cyrorio.liketoknowit.compose.wishcollection.wishlist.WishlistScreen

@Composable
fun ShowWishlistScreen(state: MutableState<WishlistDataVM>) {
    WishlistScreen(state = state.value)
}
