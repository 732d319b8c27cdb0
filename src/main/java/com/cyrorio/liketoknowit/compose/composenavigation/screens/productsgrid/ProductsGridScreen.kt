/*
 * Shows a grid of product items from ProductsGridVM, with a skeleton placeholder until the first
 * reveal is done. On first composition, one effect drops items with duplicate product ids from the
 * VM's list and sets madeDistinct. That flag is passed to the VM's readiness check. Once content
 * is ready, a second effect waits a minimum delay, checks readiness again, then marks the reveal
 * complete. A third effect marks it complete after a maximum delay, and a crossfade switches from
 * the skeleton to the title and lazy grid.
 */
package com.cyrorio.liketoknowit.compose.composenavigation.screens.productsgrid

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner

import com.cyrorio.liketoknowit.compose.composenavigation.screens.productsgrid.viewmodels.ProductsGridVM
import com.cyrorio.liketoknowit.compose.productItem.ProductComposableItemContent
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonBlock
import com.cyrorio.liketoknowit.compose.skeleton.ltkSkeletonBrush
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

import common.extensions.KotlinExtensions

import kotlinx.coroutines.delay

/**
 * Wait between content turning ready and marking the reveal complete; readiness is checked again
 * after it.
 */
private const val ProductsGridInitialRevealMinMs = 300L
/**
 * Upper bound on skeleton time: once it has shown this long, the reveal is marked complete
 * whatever the readiness.
 */
private const val ProductsGridInitialRevealMaxMs = 8_000L

@Composable
fun ProductsGridScreen(
    state: ProductsGridVM,
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // Only the dedup effect sets this; remember keeps it across recompositions but not after the
    // composable leaves composition.
    var madeDistinct by remember { mutableStateOf(false) }

    // Evaluated again on every recomposition, including the one caused by madeDistinct turning
    // true.
    val productsGridContentReady =
        state.isInitialProductsGridRevealContentReady(madeDistinct)
    // Both conditions must hold, so marking the reveal complete does not by itself hide the
    // skeleton while content is not ready.
    val showInitialSkeleton = !(
        state.isInitialProductsGridRevealComplete().value && productsGridContentReady
        )

    // Drop duplicate products (same product id) once, before the grid is revealed
    LaunchedEffect(Unit) {
        // Dedup keeps the first item per product id.
        val filteredProductVMs = state.productItemVMs.distinctBy { it.productVM.ltkWithProduct.value.product.id }
        // When nothing was dropped, the list is left untouched instead of being cleared and
        // refilled.
        if (filteredProductVMs.size != state.productItemVMs.size){
            state.productItemVMs.clear()
            state.productItemVMs.addAll(filteredProductVMs)
        }
        // Set whether or not anything was removed, so readiness never waits on duplicates
        // existing.
        madeDistinct = true
    }

    // Keyed on readiness: if it turns false during the delay, this coroutine is cancelled and
    // restarts on the next change.
    LaunchedEffect(productsGridContentReady) {
        if (!productsGridContentReady) return@LaunchedEffect
        // Nothing to do if the reveal is already complete, for example from the timeout effect.
        if (!state.isInitialProductsGridRevealComplete().value) {
            delay(ProductsGridInitialRevealMinMs)
            // Readiness may have dropped during the delay; if so, the reveal is left incomplete
            // until readiness turns true again.
            if (!state.isInitialProductsGridRevealContentReady(madeDistinct)) {
                return@LaunchedEffect
            }
            state.markInitialProductsGridRevealComplete()
        }
    }

    // Never keep the skeleton longer than the maximum reveal time
    LaunchedEffect(showInitialSkeleton) {
        // Keyed on the flag, so the skeleton going away cancels the pending timeout.
        if (!showInitialSkeleton) return@LaunchedEffect
        delay(ProductsGridInitialRevealMaxMs)
        // If content is still not ready, the key stays true and this runs only once for that
        // period.
        state.markInitialProductsGridRevealComplete()
    }

    LtkTheme {
        Box(
            modifier = Modifier.UiTracking(testTag = "products_grid", trackingAttrs = mapOf("role" to "Screen", "type" to "Screen", "screenName" to "ProductsGridScreen"))
                .fillMaxSize()
                .background(Color.White)
                .padding(10.dp)
                .background(Color.White),
            contentAlignment = Alignment.TopStart
        ) {
            // Fades between skeleton and content over 220 ms whenever the boolean changes.
            Crossfade(
                targetState = showInitialSkeleton,
                animationSpec = tween(durationMillis = 220),
                label = "products_grid_initial_reveal",
            ) { skeleton ->
                if (skeleton) {
                    ProductsGridInitialSkeleton(columns = state.columns)
                } else {
                    // A blank title renders no header, but the grid keeps its 30.dp top padding
                    // either way.
                    if (state.title.isNotBlank()) {
                        Text(
                            modifier = Modifier
                                .padding(start = 10.dp, end = 0.dp, top = 0.dp, bottom = 0.dp)
                                .UiTracking("recently_viewed_items_grid_title", "Recently Viewed Products")
                                .fillMaxWidth()
                                .wrapContentHeight(),
                            text = KotlinExtensions.toUpperCaseFirst(state.title),
                            fontWeight = FontWeight.Bold
                        )
                    }
                    LazyVerticalGrid(
                        modifier = Modifier.UiTracking("recently_viewed_items_grid", "Recently Viewed Products Grid")
                            .padding(start = 10.dp, end = 10.dp, top = 30.dp, bottom = 10.dp)
                            .fillMaxSize(),
                        columns = GridCells.Fixed(state.columns),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // Items are given no keys, so the grid matches them by position.
                        items(state.productItemVMs.size) { index ->
                            val ltkProductItem = state.productItemVMs[index]
                            // A new item content object and state wrapper are built each time this
                            // item composes.
                            val ltkProductComposableItem = ProductComposableItemContent(lifecycleOwner, mutableStateOf(ltkProductItem))
                            ltkProductComposableItem.ItemContent()
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun ProductsGridInitialSkeleton(columns: Int) {
    // One brush is shared by the title bar and every cell block.
    val brush = ltkSkeletonBrush("products_grid_initial_skeleton")
    val rows = 4
    // Zero or negative column counts become one column, e.g. 0 gives one block per row.
    val cols = columns.coerceAtLeast(1)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Placeholder for the title, 58% of the width.
        LtkSkeletonBlock(
            brush = brush,
            modifier = Modifier
                .fillMaxWidth(0.58f)
                .height(20.dp),
        )
        // Always four rows of 180.dp blocks, whatever the item count; with 3 columns that is 12
        // blocks.
        repeat(rows) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                repeat(cols) {
                    // weight(1f) splits the row width evenly among the blocks after the 10.dp
                    // gaps.
                    LtkSkeletonBlock(
                        brush = brush,
                        modifier = Modifier
                            .weight(1f)
                            .height(180.dp),
                    )
                }
            }
        }
    }
}
