/*
 * Renders a gift guide as a bordered card with rounded corners: a vertical stack of product-image
 * rows, then a footer with the guide's title and product count. The top-level composable takes
 * every value from GiftGuideProductCollectionsVM: the width, the image size, the rows, the click
 * callback and the guide data. Each row goes to ShowLazyRow, which hands each product to
 * ShowProduct. ShowProduct increases state.productIndex during composition, so the tracking-tag
 * numbers depend on the order in which products are composed across all rows.
 */
package com.cyrorio.liketoknowit.compose.giftguide.productcollections

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.compose.giftguide.productcollections.viewmodels.GiftGuideProductCollectionsVM
import com.cyrorio.liketoknowit.compose.productItem.ProductImageComposable
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductImageVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.appFontFamily
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * Lays out the whole card inside LtkTheme, with 10dp of padding on the end side only.
 */
@Composable
fun GiftGuideProductCollectionsComposable(state: GiftGuideProductCollectionsVM) {
    LtkTheme {
        Box(
            modifier = Modifier.padding(
                start = 0.dp,
                top = 0.dp,
                end = 10.dp,
                bottom = 0.dp
            ),
            contentAlignment = Alignment.TopStart
        ) {
            // The border is drawn before the clip with the same 10dp rounded shape, so the content
            // is cut to the border's corners. The click handler sits on the whole column, so
            // tapping any row or the footer fires giftGuideClick.
            Column(
                modifier = Modifier
                    .UiTracking(
                        testTag = "gift_guide_product",
                        trackingAttrs = mapOf("interaction" to "Clickable", "componentName" to "ClickableBox", "screenName" to "GiftGuideProductCollections")
                    )
                    .width(state.giftGuideWidth)
                    .wrapContentHeight()
                    .border(
                        BorderStroke(1.dp, RunwayColors.baseGreyBlue100),
                        RoundedCornerShape(10.dp)
                    )
                    .clip(RoundedCornerShape(10.dp))
                    .clickable {
                        state.giftGuideClick.invoke()
                    },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Rows are composed in list order, top to bottom, followed by one description
                // footer; an empty list leaves only the footer.
                val productRows = state.rows
                for (index in productRows.indices) {
                    val row = productRows[index]
                    var columnModifier = Modifier
                        .width(state.giftGuideWidth)
                        .height(state.productImageSize)
                        .padding(start = 0.dp, top = 1.dp, end = 0.dp, bottom = 0.dp)
                        .background(Color.White)
                    // The first row replaces the default modifier. It drops the 1dp top padding
                    // and clips its top corners to 10dp to match the card's outline. Every later
                    // row keeps the 1dp top padding outside its white background, which leaves a
                    // thin gap above it.
                    if (index == 0) {
                        columnModifier = Modifier
                            .width(state.giftGuideWidth)
                            .height(state.productImageSize)
                            .clip(RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp))
                            .background(Color.White)
                    }
                    ShowLazyRow(columnModifier, state = state, row = row)
                }
                ShowDescription(state = state)
            }
        }
    }
}

/**
 * Shows one row as a horizontally scrolling list. Each cell is productImageSize square, on a light
 * grey background.
 */
@Composable
private fun ShowLazyRow(modifier: Modifier, state: GiftGuideProductCollectionsVM, row: List<ProductImageVM>) {
    LazyRow(modifier = modifier) {
        itemsIndexed(row) { index, product ->
            ShowProduct(
                modifier = Modifier
                    .size(state.productImageSize)
                    .background(RunwayColors.baseGreyBlue50)
                    .UiTracking(testTag = "${"ttm_product" + (state.productIndex - 1)}"),
                state = state,
                product = product,
                columnIndex = index
            )
        }
    }
}
/**
 * Draws a product image centred in its cell and advances the shared counter. A white 1dp divider
 * follows every column except the last one counted by productColumns.
 */
@Composable
private fun ShowProduct(
    modifier: Modifier,
    state: GiftGuideProductCollectionsVM,
    product: ProductImageVM,
    columnIndex: Int
) {
    Box(modifier, contentAlignment = Alignment.Center) {
        ProductImageComposable(product)
    }
    // Running counter used for the product tracking tags
    state.productIndex = state.productIndex + 1
    // With productColumns = 3, dividers are emitted for columnIndex 0 and 1 but not 2. If a row
    // holds more items than productColumns, every item from index productColumns - 1 onward gets
    // no divider.
    if (columnIndex < (state.productColumns - 1)) {
        Divider(
            color = Color.White,
            modifier = Modifier
                .width(1.dp)
                .fillMaxHeight()
                .background(Color.White),

        )
    }
}

/**
 * Builds the footer: a full-width grey divider, then the title and the product count, each limited
 * to one ellipsized line.
 */
@Composable
private fun ShowDescription(state: GiftGuideProductCollectionsVM) {
    // A null count becomes 0, so the text reads "0 products"; a count of 12 gives "12 products".
    val productCount = state.giftGuide.productsCount ?: 0
    var productsText = productCount.toString()
    productsText = "$productsText products"
    Box(modifier = Modifier
        .fillMaxWidth()
        .wrapContentHeight(), contentAlignment = Alignment.TopStart) {
        Column(modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(bottom = 20.dp)) {
            // This divider separates the image rows from the text and spans the card's full width,
            // since it sits outside the padded inner column.
            Divider(color = RunwayColors.baseGreyBlue100, thickness = 1.dp, modifier = Modifier
                .padding(top = 0.dp)
                .fillMaxWidth())
            Column(modifier = Modifier
                .fillMaxWidth()
                .padding(start = 10.dp, top = 10.dp, end = 10.dp)) {
                Text(
                    text = state.giftGuide.title ?: "",
                    modifier = Modifier
                        .fillMaxWidth()
                        .UiTracking(testTag = "lbl_title_text"),
                    color = Color.Black,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = appFontFamily,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Text(
                    text = productsText,
                    modifier = Modifier
                        .padding(top = 5.dp)
                        .fillMaxWidth()
                        .UiTracking(testTag = "lbl_display_text"),
                    color = TextColors.stronger,
                    fontSize = 12.sp,
                    fontFamily = appFontFamily,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1)
            }
        }
    }
}
