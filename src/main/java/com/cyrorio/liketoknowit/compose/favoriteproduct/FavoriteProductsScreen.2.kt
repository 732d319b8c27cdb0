/*
 * Shows a full-width centered loading indicator and asks the view model's source for more results
 * while this loader is composed.
 */
package com.cyrorio.liketoknowit.compose.favoriteproduct

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun FavoriteProductsBottomLoader(vm: FavoriteProductsVM) {
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        LoadingProgressIndicator(loaderModifier = Modifier.padding(bottom = 24.ltkDimen))
    }

    // Runs once when the loader enters composition; each scroll that changes the first visible
    // index cancels any call still running and starts a new one.
    LaunchedEffect(vm.lazyListState.firstVisibleItemIndex) {
        getNextResults(vm)
    }
}
