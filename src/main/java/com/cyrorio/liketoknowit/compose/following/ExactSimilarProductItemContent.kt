/*
 * Turns a similar-product view model into a lazy-list item that shows either the regular product
 * card or a faded similar-product tile with a count of related products. At construction it wraps
 * the view model's productItemState in a ProductComposableItemContent and overrides that card's
 * image, border, favorite-button and inset settings before anything is composed. At render time it
 * reads the product's matching value once and picks a branch. Exact or opt-out products reuse the
 * wrapped card. Any other value draws the faded image, an optional chevron and the count label.
 * Tapping the faded image posts an LtkSelectedEvent on MainBus.
 */
package com.cyrorio.liketoknowit.compose.following

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.following.viewmodels.SimilarProductVM
import com.cyrorio.liketoknowit.compose.lazyitem.interfaces.ILazyItem
import com.cyrorio.liketoknowit.compose.productItem.ProductChevronComposable
import com.cyrorio.liketoknowit.compose.productItem.ProductComposableItemContent
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductImageVM
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductItemVMPlacement
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.defaultTextStyle
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.utilities.ExactSimilarHelper
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

/**
 * Only state is kept as a property; owner is used just once, to build the wrapped card in init.
 */
class ExactSimilarProductItemContent(
    val state: SimilarProductVM,
    owner: LifecycleOwner
) : ILazyItem {
    /**
     * Built once in init and shared by both branches: the exact branch composes it directly, and
     * the similar branch borrows its productImageState.
     */
    val itemContent: ProductComposableItemContent

    init {
        val productItemVM = state.productItemState

        // Every tweak below mutates this new content's state before its first composition, so the
        // card is never drawn with the default layout.
        val productItemContent =
            ProductComposableItemContent(owner, mutableStateOf(productItemVM))

        // Tweak the UI state for the content to accommodate the similar product design.
        productItemContent.productImageState.showDecorations.value = true
        // showDecorations is switched on above and is only switched off again by the similar
        // branch's image onSuccess callback.
        productItemContent.productImageState.padding = PaddingValues(0.dp)
        productItemContent.state.value.showDetails = ProductItemVMPlacement.NONE
        productItemContent.productImageState.useSideForSize = true
        productItemContent.productImageState.badgeSize = DpSize(24.dp, 20.dp)
        // This replaces whatever modifier the view model carried with a bare Modifier.
        productItemContent.state.value.verticalColumnModifier = Modifier
        productItemContent.state.value.border = BorderStroke(0.dp, Color.Transparent)
        // favoriteVM may be null; the safe calls then skip all four favorite-button sizes without
        // failing.
        productItemContent.state.value.favoriteVM?.favoriteDiameter = 30.dp
        productItemContent.state.value.favoriteVM?.favoriteImageSide = 16.dp
        productItemContent.state.value.favoriteVM?.offsetX = 4.dp
        productItemContent.state.value.favoriteVM?.offsetY = 4.dp
        productItemContent.state.value.inset = 4.dp

        itemContent = productItemContent
    }

    /**
     * Passes straight through to the ILazyItem default, so the key depends only on how that
     * default uses the index.
     */
    override fun getItemKey(index: Int): String {
        return super.getItemKey(index)
    }

    @Composable
    override fun ItemContent() {
        remember {
            state.productItemState.verticalColumnModifier
                .background(RunwayColors.baseWhite)
            true
        }

        // Check if this post has exact products available.
        val matchingStr = remember {
            // remember has no keys, so the value is read once per composition slot and a later
            // change to ltkWithProduct does not switch branches. A null matching value becomes
            // "OPT_OUT", which is then passed to the isExact and isOptOut checks below.
            state.productItemState.productVM.ltkWithProduct.value.product.matching ?: "OPT_OUT"
        }

        LtkTheme {
            if (ExactSimilarHelper.isExact(matchingStr) || ExactSimilarHelper.isOptOut(matchingStr)) {
                // The Runway ltk card surrounds this post's ltk image.
                ShowExactProductsComposable()
            } else {
                // The Runway ltk card surrounds this post's similar product images.
                ShowSimilarProductComposable(
                    state,
                    itemContent.productImageState
                )
            }
        }
    }

    /**
     * Draws the wrapped card, with the init overrides applied, inside a full-width box that
     * carries the exact-product tracking tag.
     */
    @Composable
    private fun ShowExactProductsComposable() {
        LtkTheme {
            Box(
                modifier = Modifier
                    .UiTracking("img_exact_product")
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                itemContent.ItemContent()
            }
        }
    }

    /**
     * The state parameter shadows the class property; ItemContent passes that same property, along
     * with the wrapped card's productImageState.
     */
    @Composable
    fun ShowSimilarProductComposable(
        state: SimilarProductVM,
        productImageVM: ProductImageVM
    ) {

        // Show the similar product image semi-transparent, overlaid with the number of
        // related products.

        LtkTheme {
            Box(modifier = Modifier.size(productImageVM.side.value)) {
                val imageModifier = Modifier
                    .UiTracking(
                        testTag = "img_similar_product(s)",
                        trackingAttrs = mapOf("prefix" to "Clickable", "subCategory" to "ClickableImage", "category" to "ProductCarousel", "index" to "${state.index}")
                    )
                    .size(productImageVM.side.value)
                    .alpha(0.5f)
                    .clickable {
                        // The ltk is read when the click happens, not at composition, so the event
                        // carries whatever ltkWithProduct holds at tap time.
                        val ltk = productImageVM.ltkWithProduct.value.ltk
                        MainBus.sBus.post(LtkSelectedEvent(ltk))
                    }

                val context = LocalContext.current
                // The requested image width is a third of the window container width in pixels,
                // for example 1080 / 3 = 360. On success the callback clears the decorations,
                // marks the image as loaded and calls onImageReady so the shared image state can
                // react.
                val painter = rememberAsyncImagePainter(
                    model = ImageRequest.Builder(context)
                        .data(
                            NetworkImageHelper.getSizedImageUrl(
                                state.similarProductImageUrl,
                                LocalWindowInfo.current.containerSize.width / 3
                            )
                        ).build(),
                    onSuccess = {
                        productImageVM.showDecorations.value = false
                        productImageVM.imageSuccess.value = true
                        productImageVM.onImageReady.invoke()
                    },
                    contentScale = productImageVM.scale
                )

                Image(
                    painter = painter,
                    contentDescription = stringResource(R.string.similar_product_s),
                    modifier = imageModifier
                )

                // Draw the chevron for the first related sale, if any
                state.firstRelatedSale?.let { firstRelatedSale ->
                    ProductChevronComposable(
                        productImageVM,
                        firstRelatedSale,
                        state.productItemState.inset
                    )
                }

                // Fills the square box and centers the count and its caption on top of the faded
                // image.
                Column(
                    modifier = Modifier
                        .fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Counts up to five are shown as they are, for example 3 gives "3" and 5 gives
                    // "5". Anything larger, such as 6 or 12, gives "5+".
                    val labelText =
                        if (state.numOfSimilarProducts <= 5) state.numOfSimilarProducts.toString() else "5+"

                    // The test tag uses the uncapped count, so 8 products give the tag
                    // "lbl_related_products_(8)" while the label shows "5+".
                    Text(
                        modifier = Modifier.UiTracking("lbl_related_products_(${state.numOfSimilarProducts})"),
                        text = labelText,
                        textAlign = TextAlign.Center,
                        style = ltkThemeTypography.displaySmall
                    )
                    // A caption under the count, using the default text style instead of the
                    // display style.
                    Text(
                        text = stringResource(id = R.string.related_products_sep_lines),
                        textAlign = TextAlign.Center,
                        style = defaultTextStyle()
                    )
                }

            }
        }
    }
}
