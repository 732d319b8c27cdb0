/*
 * Renders a horizontal LazyRow carousel from a CarouselVM. Static itemContents take precedence,
 * and the items collected from flowItemContents are used only when that static list is empty. Each
 * item is keyed by getItemKey and draws its own ItemContent. The first item composed sets
 * hasShownCarousel to true. One lazyListState is shared by the row and the scroll event effect, so
 * the tracking sees the same scroll position that the row uses.
 */
package com.cyrorio.liketoknowit.compose.carousel

import androidx.compose.ui.Modifier

import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.brands.brandbreakeritem.BrandBreakerItemContent
import com.cyrorio.liketoknowit.compose.carousel.viewmodels.CarouselVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

import timber.log.Timber

@Composable
fun CarouselComposable(state: CarouselVM) {
    // Remembered so the scroll position survives recomposition and is the same state that
    // LaunchedEffectVerticalScrollEvent observes.
    val lazyListState = rememberLazyListState()

    Eventing.LaunchedEffectVerticalScrollEvent(lazyListState)

    val itemsStateValue = state.flowItemContents.collectAsStateWithLifecycle()
    // The static items are copied to a List here so that size and index lookups inside the items
    // lambdas read one list.
    val itemsValue = state.itemContents.toList()
    val flowItems = itemsStateValue.value

    LtkTheme {
        LazyRow(
            modifier = Modifier.UiTracking(
                testTag = "carousel",
                trackingAttrs = mapOf("viewName" to "Carousel", "testId" to "ltk-carousel")
            ),
            state = lazyListState,
            horizontalArrangement = state.horizontalArragement,
        ) {
            // Fall back to the flow-provided items when no static items are set
            if (itemsValue.isEmpty()) {
                items(
                    count = flowItems.size,
                    key = { i -> flowItems[i].getItemKey(i) }
                ) { i ->
                    remember(i) { Eventing.listEvent(i, flowItems.size) }

                    // The test uses exact class equality, so subclasses of BrandBreakerItemContent
                    // are not matched. The block is skipped whenever nullIfFalse yields null.
                    KotlinExtensions.nullIfFalse(flowItems[i]::class.java == BrandBreakerItemContent::class.java)
                        ?.run {
                            try {
                                val brandBreakerItemContent = (flowItems[i] as BrandBreakerItemContent)
                                val brandBreakerState = brandBreakerItemContent.state
                                // Each brand breaker's state is given its position in the flow
                                // list, so an item at position 3 gets index 3.
                                brandBreakerState.index = i
                            } catch (e: java.lang.Exception) {
                                Timber.d("Error setting brand breaker index: ${e.message}")
                            }
                        }

                    flowItems[i].ItemContent()

                    // This guard writes the flag only once, rather than on every item composition.
                    if (!state.hasShownCarousel.value) {
                        state.hasShownCarousel.value = true
                    }
                }
            } else {
                // The static branch does the same list event and flag work but does not set a
                // brand breaker index.
                items(
                    count = itemsValue.size,
                    key = { i -> itemsValue[i].getItemKey(i) }
                ) { i ->
                    remember(i) { Eventing.listEvent(i, itemsValue.size) }
                    itemsValue[i].ItemContent()

                    if (!state.hasShownCarousel.value) {
                        state.hasShownCarousel.value = true
                    }
                }
            }
        }
    }
}
