/*
 * Renders a two-column, scrolling grid of deal product cards from a DealDataVM and signals when
 * the grid reaches its bottom so more products can load. The grid composable owns the grid state,
 * takes its item count from the view model's selected deal products and passes each cell only an
 * index. Each cell then looks up its product, the product details and the linked profile through
 * the view model. A card shows a sized network image, the name, the sale price and the
 * struck-through regular price, and tapping any of these calls openProductCard. The view-post
 * button and the optional publisher avatar instead build a Product and hand it to
 * onPublisherSelected. The selectedIsCreators flag decides which carousel fields fill the retailer
 * id and name, and whether the avatar is drawn at all.
 */
package com.cyrorio.liketoknowit.compose.deals

import androidx.compose.foundation.Image
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.collections.creatorcollections.OnBottomReached
import com.cyrorio.liketoknowit.compose.deals.data.DealCarousels
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.colorInverse
import com.cyrorio.liketoknowit.compose.theme.colorProductBorder
import com.cyrorio.liketoknowit.compose.theme.colorProduct_Detail_Sale_Color
import com.cyrorio.liketoknowit.compose.theme.tabPillTextUnSelected
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.mergeLetterSpacing
import com.cyrorio.liketoknowit.compose.theme.boldFontFamily
import com.cyrorio.liketoknowit.compose.theme.appFontFamily
import com.cyrorio.liketoknowit.compose.theme.defaultTextSize
import com.cyrorio.liketoknowit.compose.theme.smallTextSize
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.utilities.StringUtils
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper

import common.Repo
import common.extensions.KotlinExtensions.toDoubleOrZero

import org.koin.java.KoinJavaComponent.inject

/**
 * Entry point for the grid. It is stateless apart from the remembered grid state, and pagination
 * is left to the caller through onBottomReached, whose default does nothing.
 */
@Composable
fun DealShopsRetailerProductComposable(
    state: DealDataVM,
    onBottomReached: () -> Unit = {},
) {
    LtkTheme {
        val gridState = rememberLazyGridState()
        val firstVisibleItem = remember { derivedStateOf { gridState.firstVisibleItemIndex } }

        LazyVerticalGrid(columns = GridCells.Fixed(2), verticalArrangement = Arrangement.spacedBy(16.dp), state = gridState) {
            // The item count comes from selectedDealProducts, and each cell reads its product back
            // from that same list by index. The list and the count must therefore describe the
            // same snapshot, or a cell could index past the end.
            items(state.selectedDealProducts.value.size) {
                CreatorDealRetailerProductDetailCell(
                    state.selectedDealCarousels.value,
                    state,
                    it,
                )
            }
        }

        // OnBottomReached receives the same gridState the grid uses. Its loadMore lambda just
        // forwards to the caller's onBottomReached callback.
        OnBottomReached(
            gridState = gridState,
            loadMore = { onBottomReached() },
        )
    }
}

/**
 * Builds one product card for a grid position. dealCarousels supplies the retailer fields written
 * onto the Product that is sent to onPublisherSelected, and index selects both the product and the
 * card's side of the row.
 */
@Composable
fun CreatorDealRetailerProductDetailCell(dealCarousels: DealCarousels, state: DealDataVM, index: Int) {
    val repo: Repo by inject(Repo::class.java)
    LtkTheme {
        // Read here during composition because the click lambdas below are not composable and
        // cannot read CompositionLocals themselves.
        val currentOwner = LocalLifecycleOwner.current

        Box(
            Modifier.fillMaxWidth()
        ) {
            val dealProducts = state.selectedDealProducts.value[index]
            // The profile is resolved from the first content association's profileId, so each deal
            // product is expected to carry at least one association. The result is used only for
            // the avatar shown in non-creator mode.
            val profilesInfo =
                state.fetchProfilesByProductProfileId(dealProducts.contentAssociations[0].profileId)
            // The details may be null, as the safe calls below allow. When they are, the name
            // shows as empty text and both prices fall back to zero.
            val productDetails =
                state.fetchProductDetailsBySelectedProductId(dealProducts.productDetailsId)

            // Even cells sit at the start of the row, odd cells at the end
            val start = if (index % 2 == 0) 16.dp else 0.dp
            // End padding mirrors start padding, so each card keeps a 16.dp gap only on the outer
            // edge of the row. For example, index 3 gives start 0.dp and end 16.dp and is aligned
            // CenterEnd, while index 2 gives start 16.dp and end 0.dp and is aligned CenterStart.
            val end = if (start == 16.dp) 0.dp else 16.dp

            // The card has a fixed size of 175 by 283 dp, and its test tag carries the view
            // model's testTag and the index. The rounded clip and the border use the same 6.dp
            // corner so the outline follows the clipped shape.
            Card(
                modifier = Modifier.padding(start = start, end = end)
                    .UiTracking("${state.testTag}_selected_deal_${index}")
                    .width(175.dp)
                    .height(283.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .border(1.dp, colorProductBorder, RoundedCornerShape(6.dp))
                    .align(if (start == 16.dp) Alignment.CenterStart else Alignment.CenterEnd),
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Box() {
                        // firstOrNull lets an empty association list reach the image request as an
                        // empty URL string instead of failing at this point.
                        val imageUrl = dealProducts.contentAssociations.firstOrNull()?.imageUrl
                        val painter = rememberAsyncImagePainter(
                            ImageRequest.Builder(LocalContext.current)
                                .data(data = NetworkImageHelper.getSizedImageUrl(imageUrl ?: "", with(LocalDensity.current) {
                                    // The requested image width is the 175.dp display width
                                    // converted to pixels, so the URL asks for a size matched to
                                    // the screen. At a density of 2.0 this is 350 px.
                                    175.dp.toPx().toInt()
                                })).build(),
                        )
                        Image(
                            painter = painter,
                            contentDescription = "product_image",
                            modifier = Modifier.UiTracking("btn_img_product")
                                .height(175.dp)
                                .width(175.dp)
                                .background(colorInverse)
                                .clickable {
                                    // The image, the name and both price texts all call
                                    // openProductCard with the same arguments, so tapping any of
                                    // them behaves the same way.
                                    openProductCard(
                                        dealProducts,
                                        dealCarousels,
                                        state,
                                        currentOwner,
                                        state.selectedIsCreators.value,
                                        true
                                    )
                                },
                        )
                    }
                    // A 1.dp rule in the border colour separates the image from the text block
                    // beneath it.
                    Divider(thickness = 1.dp, color = colorProductBorder)
                    // The name is limited to one line without soft wrap, so a long name is cut
                    // with an ellipsis at the card width.
                    Text(
                        productDetails?.name ?: "",
                        modifier = Modifier.UiTracking("btn_txt_product_details_name")
                            .padding(start = 8.dp, end = 2.dp)
                            .clickable {
                                openProductCard(
                                    dealProducts,
                                    dealCarousels,
                                    state,
                                    currentOwner,
                                    state.selectedIsCreators.value,
                                    true
                                )
                            },
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1,
                        style = ltkThemeTypography.bodyMedium
                            .mergeFontFamily(boldFontFamily)
                            .mergeFontSize(defaultTextSize)
                            .mergeColor(tabPillTextUnSelected),
                    )

                    val minSalePrice = productDetails?.minSalePrice.let { if (it.isNullOrEmpty()) "0.0" else it }
                    val minSaleValue = minSalePrice.toDoubleOrZero()
                    // When the details give no currency code, "USD" is used. A null result from
                    // formatCurrency is shown as empty text.
                    val currencyValue = productDetails?.currency ?: "USD"
                    val valueCurr = StringUtils.formatCurrency(minSaleValue, currencyValue)
                    Text(
                        valueCurr ?: "",
                        modifier = Modifier.UiTracking("btn_txt_sale_price")
                            .padding(start = 8.dp)
                            .clickable {
                                openProductCard(
                                    dealProducts,
                                    dealCarousels,
                                    state,
                                    currentOwner,
                                    state.selectedIsCreators.value,
                                    true
                                )
                            },
                        softWrap = false,
                        maxLines = 1,
                        style = ltkThemeTypography.bodyMedium
                            .mergeFontFamily(appFontFamily)
                            .mergeFontSize(smallTextSize)
                            .mergeColor(colorProduct_Detail_Sale_Color),
                    )

                    // minPrice is the regular price. It follows the same null, empty and "0.0"
                    // fallback as the sale price and is drawn with a line through it beneath the
                    // sale price.
                    val minPrice = productDetails?.minPrice.let { if (it.isNullOrEmpty()) "0.0" else it }
                    val minValue = minPrice.toDoubleOrZero()
                    val currencyValue2 = productDetails?.currency ?: "USD"
                    val valueCurr2 = StringUtils.formatCurrency(minValue, currencyValue2)
                    Text(
                        valueCurr2 ?: "",
                        modifier = Modifier.UiTracking("${state.testTag}_product_sale_price_$index")
                            .padding(start = 8.dp)
                            .clickable {
                                openProductCard(
                                    dealProducts,
                                    dealCarousels,
                                    state,
                                    currentOwner,
                                    state.selectedIsCreators.value,
                                    true
                                )
                            },
                        softWrap = false,
                        maxLines = 1,
                        textDecoration = TextDecoration.LineThrough,
                        style = ltkThemeTypography.bodyMedium
                            .mergeFontFamily(appFontFamily)
                            .mergeFontSize(smallTextSize)
                            .mergeColor(tabPillTextUnSelected),
                    )
                    // This row holds the full-width view-post button, padded 8.dp on all sides and
                    // centred in the column.
                    Row(
                        modifier = Modifier.align(Alignment.CenterHorizontally)
                            .padding(start = 8.dp, end = 8.dp, top = 8.dp, bottom = 8.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Both branches build the Product from the first content association,
                        // using an empty string when productId is null. They differ only in which
                        // carousel fields become retailerId and retailerDisplayName.
                        Button(
                            onClick = {
                                when (state.selectedIsCreators.value) {
                                    true -> {
                                        state.onPublisherSelected.invoke(
                                            currentOwner,
                                            Product(
                                                dealProducts.contentAssociations[0].productId ?: "",
                                                dealProducts.contentAssociations[0].imageUrl,
                                                contentId = dealProducts.contentAssociations[0].contentId,
                                                productDetailsId = dealProducts.productDetailsId
                                            ).apply {
                                                // In creators mode the carousel's sourceId and
                                                // displayName serve as the retailer id and name.
                                                retailerId = dealCarousels.sourceId
                                                retailerDisplayName = dealCarousels.displayName
                                            }
                                        )
                                    }

                                    else -> {
                                        state.onPublisherSelected.invoke(
                                            currentOwner,
                                            Product(
                                                dealProducts.contentAssociations[0].productId ?: "",
                                                dealProducts.contentAssociations[0].imageUrl,
                                                contentId = dealProducts.contentAssociations[0].contentId,
                                                productDetailsId = dealProducts.productDetailsId
                                            ).apply {
                                                // Otherwise the carousel's own retailerId and
                                                // retailerName are used, matching the avatar click
                                                // below.
                                                retailerId = dealCarousels.retailerId
                                                retailerDisplayName = dealCarousels.retailerName
                                            }
                                        )
                                    }
                                }


                            },
                            modifier = Modifier.UiTracking("${state.testTag}_view_post_cta_$index")
                                .fillMaxWidth()
                                .align(Alignment.CenterVertically),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = colorResource(id = R.color.checkout_color_enabled),
                                contentColor = colorResource(id = R.color.text_default),
                                disabledContainerColor = colorResource(id = R.color.button_disabled_gray),
                                disabledContentColor = colorResource(id = R.color.checkout_color_disable)
                            ),
                            shape = RoundedCornerShape(6.dp),
                            border = BorderStroke(1.dp, colorResource(id = R.color.text_default))
                        ) {
                            // The label is the view_post string resource converted to upper case,
                            // with 1.sp letter spacing.
                            Text(
                                stringResource(R.string.view_post).uppercase(),
                                modifier = Modifier.align(Alignment.CenterVertically)
                                    .UiTracking("${state.testTag}_view_post_cta_text_$index"),
                                style = ltkThemeTypography.labelMedium
                                    .mergeColor(tabPillTextUnSelected)
                                    .mergeLetterSpacing(1.sp)
                            )
                        }

                    }

                    // The publisher avatar is drawn only when selectedIsCreators is false. In
                    // creators mode the card ends after the button.
                    if (state.selectedIsCreators.value == false) {
                        Box(modifier = Modifier.padding(start = 8.dp, top = 8.dp)) {
                            Column(
                                modifier = Modifier.align(Alignment.TopStart),
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                // The avatar request is sized to 32.dp in pixels, for example 96
                                // px at a density of 3.0. A missing avatarUrl, or a missing
                                // profile, becomes an empty string.
                                val painter2 = rememberAsyncImagePainter(
                                    ImageRequest.Builder(LocalContext.current)
                                        .data(data = NetworkImageHelper.getSizedImageUrl(profilesInfo?.avatarUrl ?: "", with(LocalDensity.current) {
                                            32.dp.toPx().toInt()
                                        })).build(),
                                )

                                Image(
                                    painter = painter2,
                                    contentDescription = "publisher_thumbnail_image",
                                    modifier = Modifier.UiTracking("btn_img_publisher_thumbnail")
                                        .size(32.dp)
                                        .clip(CircleShape)
                                        .background(colorInverse)
                                        .padding(1.dp)
                                        .clickable {
                                            // Tapping the avatar sends the same Product as the
                                            // non-creator branch of the view-post button, with the
                                            // retailer id and name taken from retailerId and
                                            // retailerName.
                                            state.onPublisherSelected.invoke(
                                                currentOwner,
                                                Product(
                                                    dealProducts.contentAssociations[0].productId
                                                        ?: "",
                                                    dealProducts.contentAssociations[0].imageUrl,
                                                    contentId = dealProducts.contentAssociations[0].contentId,
                                                    productDetailsId = dealProducts.productDetailsId
                                                ).apply {
                                                    retailerId = dealCarousels.retailerId
                                                    retailerDisplayName = dealCarousels.retailerName
                                                }
                                            )
                                        },
                                )
                            }
                        }

                    }
                }
            }

        }
    }
}
