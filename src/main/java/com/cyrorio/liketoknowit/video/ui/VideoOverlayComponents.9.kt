package com.cyrorio.liketoknowit.video.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cyrorio.liketoknowit.compose.productcarousel.ProductCarouselComposable
import com.cyrorio.liketoknowit.video.viewmodels.SwipeVideoFeedViewModel
import kotlinx.coroutines.delay
import models.flows.video.viewmodels.CreatorVideoVM

// Shows the product carousel for the current video once its products are known.
@Composable
fun ProductOverLay1(currentItem: CreatorVideoVM?, svfViewModel: SwipeVideoFeedViewModel) {
    val lifecycleOwner = LocalLifecycleOwner.current

    if (currentItem != null) {
        val products by currentItem.getProducts().collectAsStateWithLifecycle()
        val wishes by currentItem.getWishes().collectAsStateWithLifecycle()
        val isCarouselEnabled by currentItem.getShowProductCarousel().collectAsStateWithLifecycle()

        // Visible only when the carousel is enabled and there is at least one product.
        val isCarouselVisible by remember(products, isCarouselEnabled) {
            derivedStateOf {
                isCarouselEnabled && products.isNotEmpty()
            }
        }

        if (isCarouselVisible) {
            val productDetailsById by currentItem.getProductDetailsById().collectAsStateWithLifecycle()
            // Rebuilt whenever products, the video or the details map change, and each new model
            // gets the full-width modifier.
            val carouselModel = remember(products, currentItem, productDetailsById) {
                svfViewModel.createProductCarouselVM(
                    currentItem.getPost().id,
                    getLtkWithPublisherForCreatorVideo(currentItem),
                    76.dp,
                    lifecycleOwner,
                    svfViewModel,
                ).also {
                    it.carouselVM.modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                }
            }
            // Re-syncs wish state when the wishes or products change or the model is replaced.
            LaunchedEffect(carouselModel, products, wishes) {
                svfViewModel.syncCarouselWishState(carouselModel, currentItem)
            }

            // Reveal the carousel after a short delay even if product details have not arrived.
            var fallbackFired by remember(currentItem) { mutableStateOf(false) }
            // Keyed on currentItem, so each new video restarts the 600 ms timer, and the
            // remembered flag above starts false again. If the carousel branch leaves composition,
            // both are dropped and the wait restarts when it returns.
            LaunchedEffect(currentItem) {
                delay(600)
                fallbackFired = true
            }
            val shouldReveal = shouldRevealCarousel(productDetailsById, fallbackFired)
            AnimatedVisibility(
                visible = shouldReveal,
                enter = fadeIn(animationSpec = tween(durationMillis = 220)),
                exit = fadeOut(animationSpec = tween(durationMillis = 220)),
            ) {
                ProductCarouselComposable(carouselModel)
            }
        }
    }
}

/**
 * Reveals once any product detail has arrived or the fallback delay has run out. An empty map with
 * no fallback keeps the carousel hidden.
 */
fun shouldRevealCarousel(productDetailsById: Map<String, *>, fallbackFired: Boolean): Boolean {
    return productDetailsById.isNotEmpty() || fallbackFired
}
