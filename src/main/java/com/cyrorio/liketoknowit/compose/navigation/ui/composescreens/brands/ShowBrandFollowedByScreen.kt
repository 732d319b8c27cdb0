/*
 * Passes the current view model from the state holder to the brand followed-by screen.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.brands

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.cyrorio.liketoknowit.compose.brands.followedby.BrandFollowedByScreen
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandFollowedByVM

@Composable
fun ShowBrandFollowedByScreen(state: MutableState<BrandFollowedByVM>) {
    // Reading state.value here means a swapped view model recomposes this screen.
    BrandFollowedByScreen(state.value)
}
