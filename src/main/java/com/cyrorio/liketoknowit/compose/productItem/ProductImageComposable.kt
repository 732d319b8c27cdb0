/*
 * Draws one product image from a ProductImageVM. It builds a single modifier chain for tracking,
 * impressions, padding, size, shape, border and clicks. It then passes that chain to one of two
 * Coil drawing paths chosen by the state. Width always comes from the side state. Height comes
 * from the side too, unless a positive fixed height is set and useSideForSize is off.
 */
package com.cyrorio.liketoknowit.compose.productItem

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.onLayoutRectChanged
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.compose.rememberAsyncImagePainter
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.appeventtracking.modifiers.onImpressionChange
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductImageVM
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.galnerel.runway.foundations.RunwayColors

/**
 * The product's image at the state's side (and height), clipped to its shape with an optional
 * border. A tap logs the click and calls state.onClick; a long press calls state.onLongClick.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ProductImageComposable(state: ProductImageVM) {
    val lifecycleOwner = LocalLifecycleOwner.current
    val product = state.ltkWithProduct.value.product
    // Example: a 100 dp side with a 140 dp productImageHeight gives a 100 by 140 image. The
    // default of -1 dp gives 100 by 100.
    val height = if (state.useSideForSize || state.productImageHeight <= 0.dp) state.side.value else state.productImageHeight
    val impression = if (state.processImpressions) {
        // The layout bounds are reported with a 100 ms throttle. Each report goes to
        // onImpressionChange together with the lifecycle owner read above.
        Modifier.onLayoutRectChanged(throttleMillis = 100L) { bounds ->
            onImpressionChange(state, bounds, lifecycleOwner)
        }
    } else {
        // When impressions are off, the plain Modifier adds nothing to the chain.
        Modifier
    }
    val border = if (state.showBorder) Modifier.border(1.dp, RunwayColors.baseGreyBlue100, state.shape) else Modifier
    // Order matters here. Padding lies outside the sized box, the border is drawn along the same
    // shape as the clip, and taps register only inside the sized box.
    val modifier = Modifier
        .UiTracking("img_product_image" + state.index)
        .then(impression)
        .padding(state.padding)
        .size(state.side.value, height)
        .clip(state.shape)
        .then(border)
        .combinedClickable(
            onClick = {
                Eventing.onClickedEvent(state)
                state.onClick(state.ltkWithProduct.value, emptyList())
            },
            onLongClick = state.onLongClick,
        )
    if (state.useAsyncPainter) {
        // The painter is remembered per image URL, so recompositions reuse the same load.
        Image(
            painter = rememberAsyncImagePainter(product.imageUrl),
            contentDescription = product.productDetails?.name,
            contentScale = state.scale,
            modifier = modifier
        )
    } else {
        // Draws the same image, description and scaling as the painter path, through AsyncImage
        // instead.
        AsyncImage(
            model = product.imageUrl,
            contentDescription = product.productDetails?.name,
            contentScale = state.scale,
            modifier = modifier
        )
    }
}
