package com.cyrorio.liketoknowit.compose.favoriteproduct

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import kotlinx.coroutines.delay

@Composable
fun LaunchedEffectFavoriteProductsRefresh(state: FavoriteProductsVM) {
    val refreshTriggered = state.refreshKey.value
    LaunchedEffect(refreshTriggered) {
        if (state.refreshData || state.isRefresh.value) {
            // Clear the flag first, so a later key change does not fetch again unless it is set
            // anew.
            state.refreshData = false
            state.fetchSearchData(state.favoritesSearchState.searchQuery, true)
        }
    }
}

private const val FavoriteProductsInitialRevealMinMs = 300L
private const val FavoriteProductsInitialRevealMaxMs = 8_000L

@Composable
fun FavoriteProductsScreen(state: FavoriteProductsVM, showEmbeddedSearchBar: Boolean = true) {
    LaunchedEffectFavoriteProductsRefresh(state)
    if (showEmbeddedSearchBar) {
        val favoritesSearchText by remember(state) { derivedStateOf { state.favoritesSearchState.text.value.text } }
        // Each text change cancels the running effect and its pending delay, so only the last text
        // search runs. An empty field searches at once.
        LaunchedEffect(favoritesSearchText) {
            // Debounce non-empty queries before searching
            if (favoritesSearchText.isNotEmpty()) {
                delay(FavoriteProductsInitialRevealMinMs)
            }
            state.fetchSearchData(favoritesSearchText, false)
        }
    }

    val initialRevealReady by remember { derivedStateOf { state.isInitialFavoriteProductsRevealContentReady() } }
    val showInitialSkeleton by remember {
        // Keep the skeleton until the reveal is marked complete and the content is ready.
        derivedStateOf { !state.isInitialFavoriteProductsRevealComplete().value || !initialRevealReady }
    }
    LaunchedEffect(initialRevealReady) {
        if (!initialRevealReady) return@LaunchedEffect
        if (state.isInitialFavoriteProductsRevealComplete().value) return@LaunchedEffect

        delay(FavoriteProductsInitialRevealMinMs)
        // Check readiness again after the wait, so the reveal is only marked complete if content
        // is still ready.
        if (!state.isInitialFavoriteProductsRevealContentReady()) return@LaunchedEffect
        state.markInitialFavoriteProductsRevealComplete()
    }

    // Release the skeleton after a cap even if the content never becomes ready.
    LaunchedEffect(showInitialSkeleton) {
        if (!showInitialSkeleton) return@LaunchedEffect
        delay(FavoriteProductsInitialRevealMaxMs)
        state.markInitialFavoriteProductsRevealComplete()
    }

    LtkTheme {
        FavoriteProductsScreenContent(state, showInitialSkeleton, showEmbeddedSearchBar = showEmbeddedSearchBar)
    }
}
