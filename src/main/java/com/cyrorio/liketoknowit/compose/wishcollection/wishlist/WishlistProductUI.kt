/*
 * Draws one wishlist tile: a product image fetched at the tile's pixel size, an edit-mode overlay
 * with an optional selection mark, and a small round creator avatar. Tapping the image either
 * toggles the product's selection or asks WishlistDataVM to show the product carousel, depending
 * on state.mode. A long press logs an open-product event and starts ProductViewerActivity. Tapping
 * the avatar posts either an LtkSelectedEvent or a UrlRouter onto MainBus. Selection lives in two
 * places, a remembered local flag and the shared state._isSelectedMap, and the click handler
 * writes both together.
 */
package com.cyrorio.liketoknowit.compose.wishcollection.wishlist

import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.discover.ProductViewerActivity
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.discover.model.effectiveDisplayImageUrl
import com.cyrorio.liketoknowit.promotion.UrlRouter
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

/**
 * Shows ltkWithProduct.product, credited to the publisher of ltkWithProduct.ltk; state supplies
 * the current mode, the selection map, the test-tag prefix and the carousel action.
 */
@Composable
fun WishlistProductUI(state: WishlistDataVM, ltkWithProduct: LtkWithProduct) {
    val context = LocalContext.current
    Box(
        modifier = Modifier
            .UiTracking(
                testTag = "product_box",
                trackingAttrs = mapOf("componentType" to "Box", "sourceScreen" to "WishListScreen")
            )
            .height(190.dp)
            .width(190.dp)
            .padding(start = 10.dp, top = 10.dp),
        contentAlignment = Alignment.TopStart
    ) {

        // Seeded from the shared map only on first composition, with a missing id meaning false;
        // later recompositions do not re-read the map, so this flag and the onClick write-back are
        // what keep them in step.
        val isSelected = remember { mutableStateOf(state._isSelectedMap[ltkWithProduct.product.id] ?: false) }

        val density = LocalDensity.current
        // The 190.dp tile size becomes physical pixels for the sizing helper, e.g. 190 × 2.0
        // density gives 380 px, so the requested image matches the screen.
        val imageSizePx = density.run { 190.dp.toPx() }.toInt()
        val imageRequest = ImageRequest.Builder(context)
            .data(
                NetworkImageHelper.getSizedImageUrl(
                    ltkWithProduct.product.effectiveDisplayImageUrl() ?: "",
                    imageSizePx
                )
            )
            .build()
        // Coil loads the request asynchronously, and the painter is remembered so recompositions
        // do not start a fresh load.
        val imagePainter = rememberAsyncImagePainter(imageRequest)

        Image(
            modifier = Modifier
                .UiTracking(
                    testTag = "img_product",
                    trackingAttrs = mapOf("trackingType" to "Clickable", "componentType" to "ClickableImage", "sourceScreen" to "WishListScreen")
                )
                .height(175.dp)
                .width(175.dp)
                .padding(10.dp)
                .background(RunwayColors.baseWhite)
                .border(1.dp, RunwayColors.baseGreyBlue100, RoundedCornerShape(6.dp))
                .combinedClickable(
                    onLongClick = {
                        EventTrackingManager.openProduct(
                            ltkWithProduct.ltk,
                            ltkWithProduct.product,
                            "pushed-to"
                        )
                        with(KotlinExtensions) {
                            // The viewer receives the product's imageUrl under the "PRODUCT"
                            // extra, not the effective display URL used for the tile.
                            // startActivity here is the extension brought into scope by
                            // with(KotlinExtensions).
                            Intent(context, ProductViewerActivity::class.java)
                                .putExtra("PRODUCT", ltkWithProduct.product.imageUrl)
                                .startActivity(context)
                        }
                    },
                    onClick = {
                        if (state.mode.value == WishlistDataVM.Mode.EDIT) {
                            // Flipping the local state recomposes this tile, so the selection mark
                            // below appears or disappears at once.
                            isSelected.value = !isSelected.value
                            // The new value is copied into the shared map, keyed by product id, so
                            // WishlistDataVM sees which products are selected.
                            state._isSelectedMap[ltkWithProduct.product.id] = isSelected.value
                        } else {
                            // Outside EDIT mode a tap does not select anything; it hands the
                            // product id to the view model to open the carousel.
                            state.showProductCarousel(ltkWithProduct.product.id)
                        }
                    }
                ),
            painter = imagePainter,
            contentDescription = "product_image"
        )

        // The overlay is built only in EDIT mode. Box draws later children on top, so the shadow,
        // then the circle, then the mark stack in that order over the product image.
        if (state.mode.value == WishlistDataVM.Mode.EDIT) {
            // The shadow and the circle share the same 47.dp size, padding and TopEnd alignment,
            // so they sit exactly on top of each other.
            val editCircleShadowVector =
                painterResource(R.drawable.ic_edit_collection_circle_shadow_vector)
            Image(
                modifier = Modifier
                    .UiTracking(
                        testTag = state.testTag + "_edit_circle_shadow",
                        trackingAttrs = mapOf("componentType" to "Image", "sourceScreen" to "WishListScreen")
                    )
                    .width(47.dp)
                    .height(47.dp)
                    .padding(start = 0.dp, top = 15.dp, end = 15.dp, bottom = 0.dp)
                    .align(Alignment.TopEnd),
                alignment = Alignment.TopEnd,
                painter = editCircleShadowVector,
                contentDescription = "creators_thumbnail_image"
            )
            // Drawn after the shadow so the circle covers it and only the shadow's edge stays
            // visible.
            val editCircleVector = painterResource(R.drawable.ic_edit_collection_circle_vector)
            Image(
                modifier = Modifier
                    .UiTracking(
                        testTag = state.testTag + "_edit_circle",
                        trackingAttrs = mapOf("componentType" to "Image", "sourceScreen" to "WishListScreen")
                    )
                    .width(47.dp)
                    .height(47.dp)
                    .padding(start = 0.dp, top = 15.dp, end = 15.dp, bottom = 0.dp)
                    .align(Alignment.TopEnd),
                alignment = Alignment.TopEnd,
                painter = editCircleVector,
                contentDescription = "creators_thumbnail_image"
            )

            // The mark shows only for selected products. Its larger 17.dp top and end padding
            // makes it smaller and keeps it centred inside the 15.dp-padded circle.
            if (isSelected.value) {
                val checkVector = painterResource(R.drawable.ic_remove_circle_dark_vector)
                Image(
                    modifier = Modifier
                        .UiTracking(
                            testTag = state.testTag + "_edit_mark",
                            trackingAttrs = mapOf("componentType" to "Image", "sourceScreen" to "WishListScreen")
                        )
                        .width(47.dp)
                        .height(47.dp)
                        .padding(start = 2.dp, top = 17.dp, end = 17.dp, bottom = 2.dp)
                        .align(Alignment.TopEnd),
                    alignment = Alignment.TopEnd,
                    painter = checkVector,
                    contentDescription = "creators_thumbnail_image"
                )
            }
        }

        // creator thumbnail, cropped to a circle
        val thumbnailSizePx = density.run { 140.dp.toPx() }.toInt()
        // A missing publisher, profile or avatar URL all become an empty string, so the sizing
        // helper never gets null.
        val profAvatarUrl = ltkWithProduct.ltk.publisher?.profile?.avatarUrl.orEmpty()
        // The avatar is requested at 140.dp in pixels even though it is drawn at 30.dp.
        // ContentScale.Crop and CircleShape then crop it to a circle.
        val thumbnailRequest = ImageRequest.Builder(context)
            .data(
                NetworkImageHelper.getSizedImageUrl(
                    profAvatarUrl,
                    thumbnailSizePx
                )
            )
            .build()
        // The avatar gets its own remembered painter, so it loads independently of the product
        // image.
        val thumbnailPainter = rememberAsyncImagePainter(thumbnailRequest)

        Image(
            modifier = Modifier
                .UiTracking(
                    testTag = state.testTag + "_product_creators_avatar",
                    trackingAttrs = mapOf("trackingType" to "Clickable", "componentType" to "ClickableImage", "sourceScreen" to "WishListScreen")
                )
                .size(30.dp)
                .clip(CircleShape)
                .padding(1.dp)
                .background(RunwayColors.baseGreyBlue100)
                .clickable {
                    // A non-blank LTK id means the LTK can be opened directly; otherwise the click
                    // falls back to the LTK's rstyleLink.
                    if (ltkWithProduct.ltk.ltk.id.isNotBlank()) {

                        // This replaces the products list on the shared ltk object itself before
                        // the event is posted, so the change persists beyond this click.
                        ltkWithProduct.ltk.products = listOf()
                        // The event carries both the LTK and the tapped product, and MainBus
                        // delivers it to whichever subscriber handles LTK selection.
                        val event = LtkSelectedEvent(ltkWithProduct.ltk, ltkWithProduct.product)
                        MainBus.sBus.post(event)

                    } else {
                        // The link is posted only when it is non-null and non-empty; otherwise the
                        // tap does nothing.
                        ltkWithProduct.ltk.rstyleLink?.let { rstyleLink ->
                            if (rstyleLink.isNotEmpty()) {
                                MainBus.sBus.post(
                                    UrlRouter(rstyleLink)
                                )
                            }
                        }
                    }
                },
            colorFilter = null,
            painter = thumbnailPainter,
            contentScale = ContentScale.Crop,
            alignment = Alignment.TopStart,
            contentDescription = "creators_thumbnail_image"
        )
    }
}
