/*
 * Renders one horizontal deal carousel, sourced either from creator carousels or from retailer
 * carousels, and turns taps into calls on the DealDataVM state holder. DealsListComposable picks
 * the carousel by index and hands it to CreatorDealDetailCell. That cell draws a clickable header
 * row, then a LazyRow of product tiles with an optional trailing "view all deals" or "visit shop"
 * tile. Below the row it can add a paid-links note. Every lookup goes through DealDataVM by id:
 * product, product details and profile. The top-level helpers openProductCard and openPublisher
 * build Product objects from a product's first content association before handing them to the
 * state's callbacks.
 */
package com.cyrorio.liketoknowit.compose.deals

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.LifecycleOwner
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.deals.data.DealCarousels
import com.cyrorio.liketoknowit.compose.deals.data.DealProducts
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.colorInverse
import com.cyrorio.liketoknowit.compose.theme.colorProductBorder
import com.cyrorio.liketoknowit.compose.theme.colorProduct_Detail_Sale_Color
import com.cyrorio.liketoknowit.compose.theme.colorWhite
import com.cyrorio.liketoknowit.compose.theme.colorGrey
import com.cyrorio.liketoknowit.compose.theme.paidLinksColor
import com.cyrorio.liketoknowit.compose.theme.tabPillTextUnSelected
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.appFontFamily
import com.cyrorio.liketoknowit.compose.theme.sofiaProNormalFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.mergeFontWeight
import com.cyrorio.liketoknowit.compose.theme.mergeLetterSpacing
import com.cyrorio.liketoknowit.compose.theme.mergeTextAlign
import com.cyrorio.liketoknowit.compose.theme.defaultTextStyle
import com.cyrorio.liketoknowit.compose.theme.editTextSize
import com.cyrorio.liketoknowit.compose.theme.smallTextSize
import com.cyrorio.liketoknowit.compose.theme.verySmallTextSize
import com.cyrorio.liketoknowit.compose.theme.defaultTextSize
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.utilities.StringUtils
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper
import common.Repo
import common.extensions.KotlinExtensions.toDoubleOrZero
import org.koin.java.KoinJavaComponent

/**
 * Entry point for one carousel slot. isCreators picks which list is read: dealCreatorsCarousels or
 * dealRetailerCarousels. index must be a valid position in that list, because Kotlin list indexing
 * throws otherwise. A carousel whose dealProductIds is empty renders nothing at all, not even its
 * header, so the column collapses to zero height.
 */
@Composable
fun DealsListComposable(
    state: DealDataVM, isCreators: Boolean, index: Int,
) {
    // The theme wrapper is applied here and again inside CreatorDealDetailCell, so the cell also
    // renders correctly when it is called on its own.
    LtkTheme {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Both branches pass the same index on to the cell. Inside the cell, that index also
            // keys the saved scroll state, so a creator carousel and a retailer carousel at the
            // same index share one scroll position.
            if (isCreators) {
                if (state.dealCreatorsCarousels.value[index].dealProductIds.isNotEmpty()) {
                    CreatorDealDetailCell(
                        state.dealCreatorsCarousels.value[index],
                        state,
                        state.onDealSelected,
                        isCreators,
                        index
                    )
                }
            } else {
                // Retailer path. It is identical to the creator path except for the source list,
                // and isCreators is false, which changes every lookup inside the cell to the
                // non-creator fetch methods.
                if (state.dealRetailerCarousels.value[index].dealProductIds.isNotEmpty()) {
                    CreatorDealDetailCell(
                        state.dealRetailerCarousels.value[index],
                        state, state.onDealSelected,
                        isCreators,
                        index
                    )
                }
            }
        }
    }
}

/**
 * Draws a single carousel: a header, a horizontally scrolling row of product tiles, and, behind an
 * A/B flag, a paid-links disclosure. isCreators decides which fields of DealCarousels are read
 * (mediaUrl/displayName/sourceId versus retailerAvatarUrl/retailerName/retailerId) and which
 * DealDataVM fetch methods resolve ids. index defaults to 0, and it selects the entry in
 * state.nestedLazyListState that keeps this row's scroll position.
 */
@Composable
fun CreatorDealDetailCell(
    dealCarousels: DealCarousels,
    state: DealDataVM,
    onDealSelected: (DealCarousels, isCreator: Boolean) -> Unit,
    isCreators: Boolean,
    index: Int = 0,
) {
    val repo by KoinJavaComponent.inject<Repo>(Repo::class.java)
    // context, density and owner are captured once here and reused by every tile. density converts
    // dp sizes into the pixel sizes requested from NetworkImageHelper, and owner is passed to each
    // navigation callback on the state.
    LtkTheme {
        val context = LocalContext.current
        val density = LocalDensity.current
        val owner = LocalLifecycleOwner.current
        // The whole 32dp header is one click target that reports the carousel and its type to
        // onDealSelected. The header tap and the "view all deals" tile therefore end up in the
        // same callback.
        Row(
            modifier = Modifier
                .padding(start = 16.dp, top = 24.dp, end = 16.dp, bottom = 16.dp)
                .fillMaxWidth()
                .height(32.dp)
                .clickable { onDealSelected(dealCarousels, isCreators) },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {

            // The circular border is drawn on the outer Box. The image inside is clipped to a
            // circle with a 1dp padding, so the border ring stays visible around the avatar.
            Box(
                modifier = Modifier.border(1.dp, colorProductBorder, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // The requested pixel size follows the screen density. At a density of 3.0, 30.dp
                // becomes 90px, and getSizedImageUrl is asked for 90. A null creator mediaUrl or a
                // null retailerAvatarUrl is replaced with an empty string rather than skipping the
                // request.
                Image(
                    painter = rememberAsyncImagePainter(
                        model = ImageRequest.Builder(context)
                            .data(
                                NetworkImageHelper.getSizedImageUrl(
                                    if (isCreators) dealCarousels.mediaUrl
                                        ?: "" else dealCarousels.retailerAvatarUrl
                                        ?: "",
                                    with(density) { 30.dp.toPx() }.toInt()
                                )
                            )
                            .build()
                    ),
                    contentDescription = "creators_thumbnail_image",
                    modifier = Modifier
                        .UiTracking("${state.testTag}_${if (isCreators) "creator_avatar" else "retailer_avatar"}")
                        .size(30.dp)
                        .clip(CircleShape)
                        .background(colorProductBorder)
                        .padding(1.dp),
                )

            }
            // This is the only weighted child in the Row, so it takes all the width left after the
            // fixed-size avatar and label, whatever the weight value is. That pushes the "VIEW
            // ALL" label to the right end of the header. A null name renders as empty text.
            Text(
                text = (if (isCreators) dealCarousels.displayName ?: "" else dealCarousels.retailerName
                    ?: ""),
                modifier = Modifier
                    .UiTracking("${state.testTag}_${if (isCreators) "_creator_name" else "_retailer_name"}")
                    .padding(start = 8.dp)
                    .align(Alignment.CenterVertically)
                    .weight(0.8f),
                style = ltkThemeTypography.bodyMedium
                    .mergeFontFamily(appFontFamily)
                    .mergeFontWeight(FontWeight.Bold)
                    .mergeFontSize(editTextSize)
                    .mergeColor(tabPillTextUnSelected),
            )

            // This label has no click handler of its own. Taps on it are handled by the clickable
            // header Row.
            Text(
                text = stringResource(R.string.view_all).uppercase(),
                modifier = Modifier
                    .UiTracking("${state.testTag}_${if (isCreators) "_creator_name" else "_retailer_name"}")
                    .padding(start = 8.dp)
                    .align(Alignment.CenterVertically),
                style = ltkThemeTypography.bodySmall
                    .mergeFontFamily(appFontFamily)
                    .mergeFontWeight(FontWeight.Bold)
                    .mergeFontSize(smallTextSize)
                    .mergeColor(colorGrey),
            )
        }

        // The LazyListState is stored in the map on DealDataVM, not remembered in composition, so
        // the row keeps its scroll offset when it leaves and re-enters composition. getOrPut
        // creates a fresh state only the first time an index is seen.
        val tempLazyListState = state.nestedLazyListState.getOrPut(index) { LazyListState() }
        // The nested scroll interop connection lets scrolls from this Compose row cooperate with
        // an enclosing View-based nested-scrolling parent. The 236dp height matches the height of
        // each tile.
        LazyRow(
            modifier = Modifier
                .nestedScroll(rememberNestedScrollInteropConnection())
                .fillMaxWidth()
                .height(236.dp),
            state = tempLazyListState
        ) {
            // One extra trailing item for the "visit shop" / "view all deals" tile
            val itemCount =
                if ((dealCarousels.dealProductIds.size < 3) && isCreators || dealCarousels.dealProductIds.size > 2) dealCarousels.dealProductIds.size + 1 else dealCarousels.dealProductIds.size
            // Because && binds tighter than ||, creator carousels always get the extra tile, and
            // retailer carousels get it only with three or more products. For example, a creator
            // with 1 product gives 2 items, a retailer with 2 gives 2, and a retailer with 5 gives
            // 6.
            items(itemCount) { itemIndex ->
                val start = if (itemIndex == 0) 16.dp else 0.dp
                // The first item gets 16dp of leading space and the last gets 16dp of trailing
                // space. Items in between are separated by 8dp of trailing padding.
                val end =
                    if (itemIndex == itemCount - 1) 16.dp else 8.dp
                // The padding sits inside the width, so the first, last and single tiles all leave
                // 128dp for content: 152−16−8, 144−0−16, and 160−16−16. A middle tile leaves 134−8
                // = 126dp.
                val width =
                    if (start == 16.dp) if (end == 16.dp) 160.dp else 152.dp else if (end == 16.dp) 144.dp else 134.dp
                // When a creator has exactly one product, itemCount is 2 and the trailing tile at
                // index 1 is widened to the screen width minus 152dp, the width of the first tile.
                // On a 360dp-wide screen that makes it 208dp, so the two tiles fill the screen.
                Box(
                    modifier = Modifier
                        .UiTracking("${state.testTag}_product_card")
                        .width(
                            if (itemIndex == dealCarousels.dealProductIds.size &&
                                (itemCount == 2) && isCreators
                            ) LocalConfiguration.current.screenWidthDp.dp - 152.dp else width
                        )
                        .height(236.dp)
                        .padding(start = start, end = end)
                        .clip(RoundedCornerShape(6.dp))
                        .border(1.dp, colorProductBorder, RoundedCornerShape(6.dp))
                        .clickable {
                            // Only the trailing tile (itemIndex equal to the product count) reacts
                            // here. Product tiles handle taps on their own image, text and button
                            // instead, so a tap on the tile background does nothing.
                            if (itemIndex == dealCarousels.dealProductIds.size && (itemCount < 4) && isCreators || itemIndex == dealCarousels.dealProductIds.size && (itemCount > 3)) {
                                // Above three items the trailing tile means "view all deals" and
                                // opens the whole carousel, just like the header. With three items
                                // or fewer it only exists for creators and means "visit shop".
                                if (itemCount > 3) {
                                    onDealSelected(dealCarousels, isCreators)
                                } else {
                                    // Resolves the creator's shop through a chain of lookups: the
                                    // first product id, then that product's first content
                                    // association profileId, then the profile's id. A null at any
                                    // step passes an empty string as the profile id.
                                    state.onCreatorShopSelected(
                                        owner,
                                        state.fetchCreatorsProfilesByProfileId(
                                            state.fetchCreatorsProductByID(dealCarousels.dealProductIds[0])
                                                ?.contentAssociations?.get(0)?.profileId
                                        )?.id ?: ""
                                    )
                                }
                            }
                        },
                    contentAlignment = Alignment.TopStart
                ) {
                    // This repeats the click condition so the look matches the behaviour. Every
                    // trailing tile produced by itemCount meets it, so the else branch only ever
                    // receives indices below dealProductIds.size.
                    if (itemIndex == dealCarousels.dealProductIds.size && (itemCount < 4) && isCreators || itemIndex == dealCarousels.dealProductIds.size && (itemCount > 3)) {
                        Box(
                            contentAlignment = Alignment.TopStart,
                            modifier = Modifier
                                .align(Alignment.Center),
                        ) {
                            Column(
                                modifier = Modifier.align(Alignment.Center),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                // Above three items the tile shows a small arrow icon (40dp).
                                // Otherwise it shows the creator's avatar at 96dp, requested at
                                // that size in pixels.
                                val imageSize =
                                    if (itemCount > 3) 40.dp else 96.dp

                                Box(
                                    modifier = Modifier
                                        .width(imageSize)
                                        .height(imageSize)
                                        .border(1.dp, colorProductBorder, CircleShape)
                                        .align(Alignment.CenterHorizontally),
                                    contentAlignment = Alignment.TopStart
                                ) {
                                    // The Coil request takes either a drawable resource id or a
                                    // sized URL string. The arrow gets 12dp of inner padding
                                    // against its white circle, and the avatar gets 4dp.
                                    Image(
                                        painter = rememberAsyncImagePainter(
                                            model = ImageRequest.Builder(
                                                context
                                            )
                                                .data(
                                                    if (itemCount > 3)
                                                        R.drawable.ic_right_arrow_deal
                                                    else
                                                        NetworkImageHelper.getSizedImageUrl(
                                                            dealCarousels.mediaUrl ?: "",
                                                            with(density) { imageSize.toPx() }.toInt()
                                                        ),
                                                )
                                                .build()
                                        ),
                                        contentDescription = "creators_thumbnail_image_visit_shop",
                                        modifier = Modifier
                                            .UiTracking("${state.testTag}_creator_avatar_visit_shop")
                                            .size(imageSize)
                                            .clip(CircleShape)
                                            .background(colorWhite)
                                            .padding(if (itemCount > 3) 12.dp else 4.dp),
                                    )
                                }

                                Row(
                                    modifier = Modifier
                                        .align(Alignment.CenterHorizontally),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.Top
                                ) {
                                    // The label follows the same threshold as the image: "view all
                                    // deals" above three items, "visit shop" otherwise. It is
                                    // uppercased and limited to one ellipsized line, so it stays
                                    // within the tile width.
                                    Text(
                                        text = stringResource(
                                            if (itemCount > 3) R.string.view_all_deals else R.string.visit_shop
                                        ).uppercase(),
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                        textAlign = TextAlign.Center,
                                        modifier = Modifier
                                            .UiTracking("${state.testTag}_visit_shop_text")
                                            .padding(top = 10.dp),
                                        style = ltkThemeTypography.bodySmall
                                            .mergeFontFamily(appFontFamily)
                                            .mergeFontWeight(FontWeight.Bold)
                                            .mergeFontSize(smallTextSize)
                                            .mergeColor(tabPillTextUnSelected)
                                            .mergeTextAlign(TextAlign.Center),
                                    )
                                }
                            }
                        }
                    } else {

                        // Product ids are resolved through the creator store or the retailer
                        // store, depending on isCreators. A lookup that returns null leaves an
                        // empty bordered tile in its slot.
                        val productDetail =
                            if (isCreators) state.fetchCreatorsProductByID(dealCarousels.dealProductIds[itemIndex]) else
                                state.fetchProductByID(dealCarousels.dealProductIds[itemIndex])

                        // Every lookup below reads product.contentAssociations[0], so each product
                        // that resolves must carry at least one content association. Otherwise the
                        // index access throws while composing.
                        productDetail?.let { product ->

                            val productDetailById =
                                if (isCreators) state.fetchCreatorsProductDetailsByProductId(
                                    product.productDetailsId
                                ) else
                                    state.fetchProductDetailsByProductId(product.productDetailsId)

                            // The publisher profile is fetched for both carousel types, but it is
                            // only drawn in the retailer branch further down.
                            val creatorsProductDetailPublisherLogoOnDetailCell =
                                if (isCreators) state.fetchCreatorsProfilesByProfileId(product.contentAssociations[0].profileId) else
                                    state.fetchProfilesByProfileId(product.contentAssociations[0].profileId)
                            // Card content is stacked top to bottom: image, divider, name, sale
                            // price, struck-through regular price, View Post button, and, for
                            // retailers only, the publisher avatar.
                            Card {
                                Column(
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start
                                ) {

                                    Box(
                                        contentAlignment = Alignment.TopStart,
                                    ) {
                                        // The image, the name and both price texts each open the
                                        // same product card. openProductCard is called with
                                        // isFromSelectedCarousel false, so the browsable list is
                                        // built from this carousel's own product ids.
                                        Image(
                                            painter = rememberAsyncImagePainter(
                                                model = ImageRequest.Builder(
                                                    context
                                                )
                                                    .data(
                                                        NetworkImageHelper.getSizedImageUrl(
                                                            product.contentAssociations[0].imageUrl
                                                                ?: "", with(density) {
                                                                128.dp.toPx()
                                                            }.toInt()
                                                        )
                                                    )
                                                    .build()
                                            ),
                                            contentDescription = "product_image",
                                            modifier = Modifier
                                                .UiTracking("${state.testTag}_product_image")
                                                .height(128.dp)
                                                .width(128.dp)
                                                .background(colorWhite)
                                                .clickable {
                                                    openProductCard(
                                                        product,
                                                        dealCarousels,
                                                        state,
                                                        owner,
                                                        isCreators,
                                                        false
                                                    )
                                                }
                                        )
                                    }
                                    Divider(thickness = 1.dp, color = colorProductBorder)
                                    // A missing details record shows an empty name. The name is
                                    // held to one line with an ellipsis so every card keeps the
                                    // same height.
                                    Text(
                                        text = productDetailById?.name ?: "",
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                        modifier = Modifier
                                            .UiTracking("${state.testTag}_product_name")
                                            .padding(start = 5.dp, end = 2.dp)
                                            .clickable {
                                                openProductCard(
                                                    product,
                                                    dealCarousels,
                                                    state,
                                                    owner,
                                                    isCreators,
                                                    false
                                                )
                                            },
                                        style = ltkThemeTypography.bodyMedium
                                            .mergeFontFamily(appFontFamily)
                                            .mergeFontSize(defaultTextSize)
                                            .mergeColor(tabPillTextUnSelected)
                                    )

                                    Text(
                                        text = StringUtils.formatCurrency(
                                            productDetailById?.minSalePrice
                                                .let { if (it.isNullOrEmpty()) "0.0" else it }
                                                .toDoubleOrZero(),
                                            productDetailById?.currency ?: "USD"
                                        ) ?: "",
                                        maxLines = 1,
                                        modifier = Modifier
                                            .UiTracking("${state.testTag}_product_sale_price")
                                            .padding(start = 5.dp, end = 2.dp)
                                            .clickable {
                                                openProductCard(
                                                    product,
                                                    dealCarousels,
                                                    state,
                                                    owner,
                                                    isCreators,
                                                    false
                                                )
                                            },
                                        style = ltkThemeTypography.bodyMedium
                                            .mergeFontFamily(appFontFamily)
                                            .mergeFontSize(smallTextSize)
                                            .mergeColor(colorProduct_Detail_Sale_Color)
                                    )
                                    // Same parsing path as the sale price, but reading minPrice.
                                    // It is drawn with a line through it so it reads as the
                                    // pre-sale price next to the sale price above.
                                    Text(
                                        text = StringUtils.formatCurrency(
                                            productDetailById?.minPrice
                                                .let { if (it.isNullOrEmpty()) "0.0" else it }
                                                .toDoubleOrZero(),
                                            productDetailById?.currency ?: "USD"
                                        ) ?: "",
                                        maxLines = 1,
                                        modifier = Modifier
                                            .UiTracking("${state.testTag}_product_min_price")
                                            .padding(start = 5.dp, end = 2.dp)
                                            .clickable {
                                                openProductCard(
                                                    product,
                                                    dealCarousels,
                                                    state,
                                                    owner,
                                                    isCreators,
                                                    false
                                                )
                                            },
                                        style = ltkThemeTypography.bodyMedium
                                            .mergeFontFamily(appFontFamily)
                                            .mergeFontSize(smallTextSize)
                                            .mergeColor(tabPillTextUnSelected),
                                        textDecoration = TextDecoration.LineThrough
                                    )
                                    // The row is centred in the card column and padded by 6dp on
                                    // the sides. The button inside fills the row's width.
                                    Row(
                                        modifier = Modifier
                                            .UiTracking("${state.testTag}_view_post_cta_row")
                                            .align(Alignment.CenterHorizontally)
                                            .padding(
                                                start = 6.dp,
                                                top = 8.dp,
                                                end = 6.dp,
                                                bottom = 8.dp
                                            ),
                                        horizontalArrangement = Arrangement.Start,
                                        verticalAlignment = Alignment.Top
                                    ) {
                                        // Builds the Product the same way openProductCard does,
                                        // from the first content association and the carousel's
                                        // retailer fields. It then passes that Product to
                                        // onPublisherSelected, so the button opens the post rather
                                        // than the product card.
                                        Button(
                                            onClick = {
                                                state.onPublisherSelected(
                                                    owner,
                                                    Product(
                                                        product.contentAssociations[0].productId
                                                            ?: "",
                                                        imageUrl = product.contentAssociations[0].imageUrl,
                                                        contentId = product.contentAssociations[0].contentId,
                                                        productDetailsId = product.productDetailsId,
                                                    ).apply {
                                                        // For creator carousels the carousel's sourceId and
                                                        // displayName fill the retailer fields. For retailer
                                                        // carousels its retailerId and retailerName do. The
                                                        // same mapping appears in openProductCard.
                                                        retailerId =
                                                            if (isCreators) dealCarousels.sourceId else dealCarousels.retailerId
                                                        retailerDisplayName =
                                                            if (isCreators) dealCarousels.displayName else dealCarousels.retailerName
                                                    }
                                                )
                                            },
                                            modifier = Modifier
                                                .UiTracking("${state.testTag}_view_post_cta")
                                                .fillMaxWidth()
                                                .align(Alignment.CenterVertically),
                                            shape = RoundedCornerShape(6.dp),
                                            colors = ButtonDefaults.buttonColors(
                                                containerColor = colorResource(
                                                    id = R.color.checkout_color_enabled
                                                ),
                                                contentColor = colorResource(id = R.color.text_default),
                                                disabledContainerColor = colorResource(id = R.color.button_disabled_gray), // For disabled state
                                                disabledContentColor = colorResource(id = R.color.checkout_color_disable),
                                            ),
                                            border = BorderStroke(
                                                1.dp, colorResource(
                                                    id = R.color.text_default
                                                )
                                            )
                                        ) {
                                            Text(
                                                text = stringResource(R.string.view_post).uppercase(),
                                                modifier = Modifier
                                                    .align(Alignment.CenterVertically)
                                                    .UiTracking("${state.testTag}_view_post_cta_text"),
                                                style = ltkThemeTypography.labelMedium
                                                    .mergeColor(tabPillTextUnSelected)
                                                    .mergeLetterSpacing(1.sp)
                                            )
                                        }
                                    }
                                    // The publisher avatar appears only in retailer carousels. Its
                                    // tap goes to openPublisher, which always fills in the
                                    // retailer fields, and that matches this branch.
                                    if (!isCreators) {
                                        Box(
                                            contentAlignment = Alignment.TopStart,
                                            modifier = Modifier
                                                .padding(start = 4.dp, top = 4.dp)
                                                .border(1.dp, colorInverse, CircleShape),
                                        ) {
                                            Column(
                                                modifier = Modifier.align(Alignment.TopStart),
                                                verticalArrangement = Arrangement.Top,
                                                horizontalAlignment = Alignment.CenterHorizontally
                                            ) {
                                                // The avatar is requested at 28dp in pixels. A
                                                // missing profile or avatarUrl produces a request
                                                // with an empty URL.
                                                Image(
                                                    painter = rememberAsyncImagePainter(
                                                        model = ImageRequest.Builder(
                                                            context
                                                        )
                                                            .data(
                                                                NetworkImageHelper.getSizedImageUrl(
                                                                    creatorsProductDetailPublisherLogoOnDetailCell?.avatarUrl
                                                                        ?: "",
                                                                    with(density) {
                                                                        28.dp.toPx()
                                                                    }.toInt()
                                                                ),
                                                            )
                                                            .build()
                                                    ),
                                                    contentDescription = "publisher_thumbnail_image",
                                                    modifier = Modifier
                                                        .UiTracking("${state.testTag}_avatar_image")
                                                        .size(28.dp)
                                                        .clip(CircleShape)
                                                        .background(colorInverse)
                                                        .padding(1.dp)
                                                        .clickable {
                                                            openPublisher(
                                                                product, state,
                                                                owner, dealCarousels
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
            }
        }
        // The paid-links line below the carousel depends only on the A/B flag. It is shown for
        // every carousel that gets this far, creator or retailer.
        if (ABTest.removeMPCFromDeals) {
            Row(
                modifier = Modifier
                    .UiTracking("${state.testTag}_${if (isCreators) "_creator_name" else "_retailer_name"}_${(stringResource(R.string.paid_links))}")
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Uses the light weight and the smallest text size so the disclosure reads as
                // secondary to the carousel.
                Text(
                    text = stringResource(R.string.paid_links),
                    style = defaultTextStyle()
                        .mergeFontFamily(sofiaProNormalFontFamily)
                        .mergeFontWeight(FontWeight.Light)
                        .mergeColor(paidLinksColor)
                        .mergeFontSize(verySmallTextSize),
                )
            }

        }


    }
}

/**
 * Opens the product detail view for one product, along with the list of products that view can
 * page through. isFromSelectedCarousel picks the list source: state.selectedDealProducts when
 * true, or a fresh lookup of this carousel's dealProductIds when false. Every call in this file
 * passes false. Each product, including every product in the list, must have at least one content
 * association, because index 0 is read without a check.
 */
fun openProductCard(
    dealProduct: DealProducts,
    dealCarousels: DealCarousels,
    state: DealDataVM,
    owner: LifecycleOwner,
    isCreators: Boolean,
    isFromSelectedCarousel: Boolean
) {
    // The selected product and every list entry are built the same way, so the selected item can
    // be matched inside the list. A null productId becomes an empty string.
    state.onProductSelected(
        owner,
        Product(
            dealProduct.contentAssociations[0].productId
                ?: "",
            imageUrl = dealProduct.contentAssociations[0].imageUrl,
            contentId = dealProduct.contentAssociations[0].contentId,
            productDetailsId = dealProduct.productDetailsId,
        ).apply {
            // The retailer fields come from the carousel, not from the product. So every Product
            // in this call, the selected one and the whole list, carries the same retailer id and
            // name.
            retailerId = if (isCreators) dealCarousels.sourceId else dealCarousels.retailerId
            retailerDisplayName =
                if (isCreators) dealCarousels.displayName else dealCarousels.retailerName
        }, //selected product
        (if (isFromSelectedCarousel) state.selectedDealProducts.value
        else {
            // The lookup returns products in the order the store yields them for the given id
            // list. Only ids that resolve there become list entries.
            if (isCreators) state.fetchCreatorsProductsByID(
                dealCarousels.dealProductIds
            )
            else state.fetchProductsByID(dealCarousels.dealProductIds)

        }).map { product ->
            Product(
                product.contentAssociations[0].productId
                    ?: "",
                imageUrl = product.contentAssociations[0].imageUrl,
                contentId = product.contentAssociations[0].contentId,
                productDetailsId = product.productDetailsId,

                ).apply {
                retailerId = if (isCreators) dealCarousels.sourceId else dealCarousels.retailerId
                retailerDisplayName =
                    if (isCreators) dealCarousels.displayName else dealCarousels.retailerName
            }
        }, //will contain all the product
    )
}

/**
 * Opens the publisher view for a product tapped in a retailer carousel, building its Product from
 * the first content association.
 */
private fun openPublisher(
    products: DealProducts,
    state: DealDataVM,
    owner: LifecycleOwner,
    dealCarousels: DealCarousels
) {
    // Unlike openProductCard, only the single Product is passed, with no surrounding list.
    state.onPublisherSelected(
        owner,
        Product(
            products.contentAssociations[0].productId
                ?: "",
            imageUrl = products.contentAssociations[0].imageUrl,
            contentId = products.contentAssociations[0].contentId,
            productDetailsId = products.productDetailsId,
        ).apply {
            // Always uses the carousel's retailer fields. Its only caller sits inside the
            // !isCreators branch, so creator carousels never reach this function.
            retailerId = dealCarousels.retailerId
            retailerDisplayName = dealCarousels.retailerName
        }
    )
}
