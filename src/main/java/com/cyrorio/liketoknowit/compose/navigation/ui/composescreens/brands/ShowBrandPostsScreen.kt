/*
 * Renders the brand posts screen with whichever view model the state currently holds.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.brands

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.cyrorio.liketoknowit.compose.brands.brandposts.BrandPostsScreen
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandPostsVM

@Composable
fun ShowBrandPostsScreen(state: MutableState<BrandPostsVM>) {
    // Reading state.value subscribes to swaps, so a new view model recomposes the screen.
    BrandPostsScreen(state.value)
}
