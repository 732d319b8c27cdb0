/*
 * Lays out one row of product thumbnails for a ProductOverflowVM. It fits as many as the parent
 * width allows and covers the last shown tile with a "+N" count of the products left out. After
 * layout, the row's onGloballyPositioned callback either reuses the size cached in
 * state.productItemOverflowSize or computes one with NumVisible.calcNumVisible and stores it
 * there. It then writes the visible and hidden counts into remembered state, which recomposes the
 * row with the new tile count. Tapping a thumbnail passes its product to state.onClick, and a
 * successful image load sets state.isImageLoaded. Two small Density helpers at the end convert
 * between dp and px for the sizing.
 */
package com.cyrorio.liketoknowit.compose.productoverflow

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.compose.productoverflow.viewmodels.ProductOverflowVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.color_gray_search_border
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper
import common.extensions.KotlinExtensions.nullIfEmpty
import common.format
import kotlinx.serialization.builtins.ListSerializer
import models.searchservice.posts.SearchPostsHit
import models.searchservice.product.SearchProduct
import models.suggestions.NumVisible

/**
 * On the first composition visibleItems is 0 and the loop below is inclusive, so only the first
 * product is drawn until the layout callback has measured the parent and updated the count.
 */
@Composable
fun ProductOverflowComposable(state: ProductOverflowVM) {


    val containerWidth = remember { mutableStateOf(0.dp) }

    // Create a state to hold the number of visible items
    val visibleItems = remember { mutableStateOf(0) }

    val context = LocalContext.current
    val pxToDpHelper = context.resources.displayMetrics.density.dp.dpToPx()
    // Pixel width of one slot: the thumbnail size plus 10.dp, converted with the current density.
    // At density 2, a 60.dp thumbnail gives (60 + 10) × 2 = 140 px. It is a var because the layout
    // callback replaces it with the width chosen by NumVisible, and the tile Boxes below are sized
    // from it.
    var thumbnailWidth = (state.productThumbnailSize + 10.dp).dpToPx().toInt()

    // Create a state to hold the number of products that are not shown
    val displayOverflow = remember { mutableStateOf(0) }

    LtkTheme {


        // Modifier order matters here: background and border are drawn in state.shape around the
        // whole row, and the padding comes after them so the thumbnails sit inside the border.
        val modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .onGloballyPositioned() { coordinates ->
                // Reuse the size computed earlier if there is one, otherwise compute it from the parent width
                if (state.productItemOverflowSize.thumbnailSize != -1) {
                    // A thumbnailSize of -1 marks a size that has not been computed yet. Any other
                    // value means an earlier layout already stored the result on the view model,
                    // so the slot width and count are taken from it instead of measuring again.
                    thumbnailWidth = state.productItemOverflowSize.thumbnailSize
                    visibleItems.value = state.productItemOverflowSize.numVisible
                } else {
                    // Parent width in pixels, or 0 when there are no parent coordinates.
                    containerWidth.value = ((coordinates.parentLayoutCoordinates?.size?.width
                        ?: 0) / pxToDpHelper).dp;
                    // Asks NumVisible how many slots fit in the parent's pixel width, given the
                    // slot width and the last index of the product list. The result is cached on
                    // the view model, so later layouts take the branch above.
                    val visible =
                        NumVisible.calcNumVisible(
                            coordinates.parentLayoutCoordinates?.size?.width ?: (0),
                            thumbnailWidth,
                            (state.products.size - 1)
                        )
                    state.productItemOverflowSize = visible
                    thumbnailWidth = visible.thumbnailSize
                    visibleItems.value = visible.numVisible
                }

                // The loop renders indices 0 through visibleItems, which is visibleItems + 1
                // tiles, so the hidden count is size − visibleItems − 1. With 10 products and 3
                // visible, tiles 0–3 are shown and 6 are counted as hidden. Writing these mutable
                // states recomposes the Row.
                displayOverflow.value = (state.products.size - visibleItems.value) - 1
            }
            .background(RunwayColors.baseGreyBlue50, state.shape)
            .border(1.dp, color_gray_search_border, state.shape)
            .padding(top = 5.dp, bottom = 3.dp, start = 5.dp, end = 5.dp)
        // Tiles are placed left to right with 5.dp between them and aligned to the top of the row.
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.spacedBy(5.dp, Alignment.Start),
            verticalAlignment = Alignment.Top
        ) {
            // The range is inclusive, so index visibleItems is drawn too, and that tile is the one
            // that can carry the overflow count.
            for (index in 0..visibleItems.value) {
                // Guards the indexing below: with an empty product list no tile is built, even
                // though the range 0..0 still runs once.
                if (state.products.nullIfEmpty() != null) {
                    val product = state.products[index]

                    // Define the container
                    val modifier = Modifier
                        .fillMaxHeight()
                        .padding(0.dp, 0.dp, 0.dp, 5.dp)
                        .size(thumbnailWidth.pxToDp())
                    // Each tile box is thumbnailWidth converted back to dp, with 5.dp of bottom
                    // padding. The image inside is centred at productThumbnailSize, so the extra
                    // slot width is left as margin.
                    Box(
                        modifier = modifier,
                        contentAlignment = Alignment.Center
                    ) {

                        val context = LocalContext.current
                        // The image URL is requested at the thumbnail size in pixels through
                        // NetworkImageHelper, and a null imageUrl is passed as an empty string.
                        // The success callback is remembered per state, so recomposition keeps the
                        // same lambda. It marks state.isImageLoaded once any image finishes
                        // loading.
                        val painter = rememberAsyncImagePainter(
                            model = ImageRequest.Builder(context)
                                .data(
                                    NetworkImageHelper.getSizedImageUrl(
                                        product.imageUrl ?: "",
                                        with(LocalDensity.current) { state.productThumbnailSize.toPx() }.toInt()
                                    )
                                )
                                .build(),
                            contentScale = ContentScale.Crop,
                            onSuccess = remember(state) { { _: AsyncImagePainter.State.Success ->
                                state.isImageLoaded.value = true
                            }
                            })

                        // The tracking id includes the tile index, so each slot is tagged
                        // separately. Clip comes before clickable so the touch feedback is drawn
                        // inside the 10.dp rounded corners. The click lambda is remembered per
                        // state and product.
                        val modifier = Modifier
                            .UiTracking("product_image_${index}", product.description ?: "")
                            .size(state.productThumbnailSize)
                            .clip(RoundedCornerShape(10.dp))
                            .clickable(
                                onClick = remember(state, product) { { state.onClick(product) } }
                            )

                        Image(
                            painter = painter,
                            contentDescription = product.description ?: "",
                            modifier = modifier
                        )
                        // The count is drawn only on the last rendered tile and only when at least
                        // one product is hidden. It sits over that tile's image, so the last
                        // rendered product stays faintly visible behind the number.
                        if (index == visibleItems.value && displayOverflow.value > 0) {
                            // Same size and corners as the image underneath, with an 80%-opaque
                            // white fill so the thumbnail shows through faintly.
                            val modifier = Modifier
                                .UiTracking("product_image_overflow_${index}", product.description ?: "")
                                .size(state.productThumbnailSize)
                                .clip(RoundedCornerShape(10.dp))
                                .background(RunwayColors.baseWhite.copy(alpha = 0.8f))
                            Column(
                                modifier = modifier,
                                verticalArrangement = Arrangement.Center,
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                var totalLess = displayOverflow.value
                                // Caps the label at two digits, so 150 hidden products are shown
                                // as "+99".
                                if (totalLess >= 100) totalLess = 99
                                Text(
                                    text = "+" + totalLess,
                                    fontSize = 25.sp,
                                    fontWeight = FontWeight.Bold,
                                    textAlign = TextAlign.Center,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Preview that decodes four sample products from inline JSON. It renders the composable inside a
 * fixed 150 × 200 dp box so the layout callback has a parent width to measure.
 */
@Preview(showBackground = true)
@Composable
fun ProductOverflowComposablePreview() {
    val data = format.decodeFromString(ListSerializer(SearchProduct.serializer()), "[{\"advertiserName\":\"Amazon (US)\",\"brand\":\"Visit the Babysun Store\",\"created_at\":\"2024-09-03T12:43:38+00:00\",\"id\":\"995ef82734b7c7ad5e004d65346ec099\",\"image_url\":\"https://images.example/img?v=1&p=995ef82734b7c7ad5e004d65346ec099\",\"name\":\"Puffer Tote Bag for Women Large Quilted Tote Bag Quilted Carryall Bag Soft Puffy Crossbody Bag Ho...\",\"product_availability\":{\"updated_at\":1725370396},\"retailer_id\":\"55549\",\"url\":\"https://www.amazon.com/gp/product/B0CY1S1PK8/ref=ppx_yo_dt_b_search_asin_title?ie=UTF8&th=1\"},{\"advertiserName\":\"Amazon (US)\",\"brand\":\"Visit the CLASSYZINT Store\",\"created_at\":\"2024-09-03T12:42:06+00:00\",\"id\":\"46f20bda3eb12bdf7429d2da01a17ec6\",\"image_url\":\"https://images.example/img?v=1&p=46f20bda3eb12bdf7429d2da01a17ec6\",\"name\":\"CLASSYZINT 18K Gold Plated Coin Lion Head Pendant Necklace Chunky Paperclip Choker Necklace For G...\",\"product_availability\":{\"updated_at\":1725370396},\"retailer_id\":\"55549\",\"url\":\"https://www.amazon.com/gp/product/B0D21N4NY1/ref=ppx_yo_dt_b_search_asin_title?ie=UTF8&th=1\"},{\"advertiserName\":\"Amazon (US)\",\"brand\":\"Visit the SOJOS Store\",\"created_at\":\"2024-09-03T12:35:10+00:00\",\"id\":\"5bc68d902d6cdc5cc64cf4a4ca3d89f6\",\"image_url\":\"https://images.example/img?v=1&p=5bc68d902d6cdc5cc64cf4a4ca3d89f6\",\"name\":\"SOJOS Sunglasses for Women & Men, Square, Retro, Polarized Lens, Trendy Aviator, 90s Shades\",\"product_availability\":{\"updated_at\":1725370396},\"retailer_id\":\"55549\",\"url\":\"https://www.amazon.com/gp/product/B0CHS15JXY/ref=ppx_yo_dt_b_search_asin_title?ie=UTF8&th=1\"},{\"advertiserName\":\"Target\",\"created_at\":\"2024-09-03T12:32:09+00:00\",\"description\":\"Read reviews and buy Women&#39;s Long Sleeve Oversized Button-Down Denim Shirt - Universal Thread&#8482; Medium Wash M at Target. Choose from contactless Same Day Delivery, Drive Up and more.\",\"id\":\"144eda8101b2dd2b4e52bc17224ffe8b\",\"image_url\":\"https://images.example/img?v=1&p=144eda8101b2dd2b4e52bc17224ffe8b\",\"name\":\"Women's Long Sleeve Oversized Button-Down Denim Shirt - Universal Thread™ Medium Wash\",\"product_availability\":{\"updated_at\":1725370396},\"retailer_id\":\"55200\",\"url\":\"https://www.target.com/p/women--39-s-long-sleeve-oversized-button-down-denim-shirt---universal-thread--8482--medium-wash-m/-/A-90618330\"}]")

    // Builds the view model from an empty SearchPostsHit and the decoded products as a mutable
    // list, at index 0.
    val vm =
        ProductOverflowVM(SearchPostsHit(), data.toMutableList(), index = 0)
    Row(
        modifier = Modifier
            .wrapContentSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Box(
            modifier = Modifier
                .width(150.dp)
                .height(200.dp)
                .wrapContentHeight(),
            contentAlignment = Alignment.TopStart
        ) { ProductOverflowComposable(vm) }

    }
}

/**
 * Convert DP (density-independent pixels) to PX
 */
@Composable
fun Dp.dpToPx(): Float {
    // Reads the Density of the current composition, which is why this must be called from a
    // composable. At density 2, 10.dp returns 20f.
    val density = LocalDensity.current
    return with(density) {
        this@dpToPx.toPx()
    }
}

@Composable
fun Int.pxToDp(): Dp {
    // Inverse of dpToPx. At density 2, 140 px returns 70.dp; it is used to size each tile from its
    // pixel width.
    val density = LocalDensity.current
    return with(density) {
        this@pxToDp.toDp()
    }
}
