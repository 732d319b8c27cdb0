/*
 * Builds the recently viewed section of a consumer profile tab as lazy list items, reading
 * products and loading state from ConsumerProfileTabVM. An empty list that is not loading shows a
 * centered title and subtitle. Otherwise products are laid out two per row, each cell getting a
 * product item view model sized to the cell's width and wrapped in ProductComposableItemContent. A
 * fixed-height spacer always ends the section, after whichever branch ran.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LocalLifecycleOwner

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.productItem.ProductComposableItemContent
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.getProductItemVM
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

/**
 * Lazy list rows of recently viewed products, two per row.
 */
fun LazyListScope.recentlyViewedConsumerProfileTabItems(vm: ConsumerProfileTabVM) {
    val products = vm.recentlyViewedProducts
    // The empty message appears only once loading has finished. While loading with no products,
    // the else branch runs with a row count of (0 + 1) / 2 = 0, so no rows are emitted.
    if (products.isEmpty() && !vm.isRecentlyViewedLoading.value) {
        item(key = "recently_viewed_empty") {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 120.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(R.string.no_recently_viewed_title),
                    textAlign = TextAlign.Center,
                    style = TextStyle(
                        fontFamily = FontFamily(Font(R.font.inter_bold, FontWeight.Bold)),
                        fontWeight = FontWeight(700),
                        fontSize = 18.sp,
                        lineHeight = 24.sp,
                        letterSpacing = 0.15.sp,
                        color = colorResource(R.color.black)
                    )
                )
                Text(
                    text = stringResource(R.string.no_recently_viewed_subtitle),
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = 20.dp),
                    style = TextStyle(
                        fontFamily = FontFamily(Font(R.font.inter_regular, FontWeight.Normal)),
                        fontWeight = FontWeight(400),
                        fontSize = 16.sp,
                        lineHeight = 24.sp,
                        letterSpacing = 0.15.sp,
                        color = colorResource(R.color.black)
                    )
                )
            }
        }
    } else {
        // The row count rounds up: 5 products give (5 + 1) / 2 = 3 rows, and 4 give 2 rows. Row i
        // starts at product 2 * i.
        items(
            count = (products.size + 1) / 2,
            key = { index ->
                val productId = products[index * 2].product.id
                "rv_row_${productId}_$index"
            }
        ) { index ->
            val lifecycleOwner = LocalLifecycleOwner.current
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 10.dp, vertical = 5.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                (0..1).forEach { columnIndex ->
                    val listIndex = index * 2 + columnIndex
                    // This check matters only for the second cell of the last row when the product
                    // count is odd. For example, with 5 products, row 2 checks listIndex 5, which
                    // fails, so it falls to the spacer.
                    if (listIndex < products.size) {
                        val product = products[listIndex]
                        BoxWithConstraints(modifier = Modifier.weight(1f)) {
                            // The view model is rebuilt whenever the product id, its wished-for
                            // flag or the cell width changes. This means a wish toggle or a resize
                            // yields a fresh model rather than a stale cached one.
                            val productItemVM = remember(
                                product.product.id,
                                product.product.isWishedFor,
                                maxWidth
                            ) {
                                // A click shows the product card for the clicked item through the
                                // shared product card state in ScreenNavigation. The full list and
                                // the item's position in it are also passed along.
                                product.getProductItemVM(
                                    products,
                                    onClick = { item, _ -> ScreenNavigation.productCardXState.value.showProductCard(item) },
                                    parentClassName = "consumer_profile_recently_viewed",
                                    index = listIndex
                                ).apply {
                                    // The image side follows the measured cell width. That width
                                    // is half the row width after the 10 dp side padding and the
                                    // 10 dp gap are taken out.
                                    productImageSide.value = maxWidth
                                    inset = 0.dp
                                    // When the item has no favorite view model, the favorite
                                    // sizing is skipped.
                                    favoriteVM?.apply {
                                        favoriteDiameter = 36.dp
                                        favoriteImageSide = 18.dp
                                    }
                                }
                            }
                            // The content wrapper is remembered under the same keys as the view
                            // model, so both are recreated together. This way the wrapper never
                            // holds a replaced model.
                            val content = remember(
                                product.product.id,
                                product.product.isWishedFor,
                                maxWidth
                            ) {
                                ProductComposableItemContent(
                                    lifecycleOwner,
                                    mutableStateOf(productItemVM),
                                )
                            }
                            content.ItemContent()
                        }
                    } else {
                        // The spacer takes the same weight as a product cell, which keeps a lone
                        // last product at half width instead of stretching across the row.
                        Spacer(Modifier.weight(1f))
                    }
                }
            }
        }
    }
    // This spacer is emitted in every case, including the empty and loading states.
    item(key = "recently_viewed_tail_spacer") {
        Spacer(Modifier.height(20.dp))
    }
}
