/*
 * Renders one favorite product as a white block: a profile header row sits above a product card
 * whose details appear to the right of the image. Most of the card state, including the sale info,
 * a profile copy and the modifiers, is built once through remember, so it is not rebuilt when the
 * composable recomposes with a new state. A LaunchedEffect syncs the product image whenever the
 * wish's product or its image and detail fields change. The header can show an indicator when an
 * A/B flag is on and a back-in-stock or price-drop date is later than the stored refresh time.
 */
package com.cyrorio.liketoknowit.compose.favoriteproductlist

import android.content.Context
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner

import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.compose.favoriteproductlist.viewmodels.FavoriteProductListItemVM
import com.cyrorio.liketoknowit.compose.productItem.ProductComposableItemContent
import com.cyrorio.liketoknowit.compose.productItem.horizontalProductModifier
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductItemVM
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductItemVMPlacement
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductVM
import com.cyrorio.liketoknowit.compose.profile.ProfileComposable
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.PriceHistoriesSaleInfo
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.utilities.DateFormat
import com.cyrorio.liketoknowit.utilities.DateFormatter

@Composable
fun FavoriteListItemComposable(state: FavoriteProductListItemVM) {
    val context: Context = LocalContext.current
    val lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current
    val itemBackgroundColor = RunwayColors.baseWhite

    // remember has no keys, so this is built from the first state.item only and kept across
    // recompositions.
    val priceHistoriesSaleInfo = remember {
        PriceHistoriesSaleInfo(
            state.item
        )
    }

    // The card gets this copy with the avatar hidden and a copied follow button VM, while the
    // header below is given state.profileVM itself.
    val vProfileVM = remember {
        val profileVM = state.profileVM.deepCopy()
        profileVM.isAvatarVisible.value = false
        profileVM.followButtonVM = state.profileVM.followButtonVM.copy()
        profileVM
    }

    val itemState = remember {

        val product = state.favoriteVM.ltkWithProduct
        val viewModel = state.viewModel

        // The image side is fixed at 85dp but wrapped in state, since ProductItemVM takes it as a
        // state value.
        val productSize = mutableStateOf(85.dp)

        // The click handler ignores both of its arguments and calls shopNow with a new View made
        // from the context; nothing runs when viewModel is null.
        mutableStateOf(
            ProductItemVM(
                index = state.index,
                productImageSide = productSize,
                productVM = ProductVM(
                    ltkWithProduct = product,
                    onClick = { _, _ ->
                        state.viewModel?.shopNow(View(context))
                    }),
                favoriteVM = state.favoriteVM,
                profileVM = vProfileVM,
                isInFavoritesTabProducts = true,
                saleInfo = priceHistoriesSaleInfo,
                showDetails = ProductItemVMPlacement.TO_THE_RIGHT,
                viewModel = viewModel,
            )
        )
    }
    // This remember runs only for its side effect, so the column modifier is set once, on the
    // first composition, and the returned true is never read.
    remember {
        itemState.value.verticalColumnModifier =
            Modifier.horizontalProductModifier(itemState.value, context)
        true
    }
    // The assignment runs on every recomposition, but remember hands back the same Modifier
    // instance each time.
    itemState.value.horizontalRowModifier = remember {
        Modifier.padding(start = 10.dp, end = 12.dp, bottom = 7.dp)
    }

    // product is null when the wish is null, and the effect keys below still change in that case,
    // so the effect restarts then too.
    val product = state.item.wish?.product
    LaunchedEffect(
        product,
        product?.imageUrl,
        product?.productDetails,
        product?.productDetailsId
    ) {
        // It is given the same ltkWithProduct that the card's ProductVM holds, so the card reads
        // whatever this sync writes there.
        syncFavoriteListProductImage(
            ltkWithProduct = state.favoriteVM.ltkWithProduct,
            wish = state.item.wish
        )
    }

    LtkTheme {
        Box(
            modifier = Modifier.background(
                color = itemBackgroundColor
            )
        ) {
            Column {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 7.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // weight(1f) makes the box take the row's remaining width, and
                    // wrapContentWidth keeps the profile at its natural size, aligned to the
                    // start.
                    Box(
                        modifier = Modifier.UiTracking("box_profile")
                            .weight(1f)
                            .padding(end = 10.dp)
                            .wrapContentWidth(Alignment.Start),
                    ) {
                        // A null value, meaning nothing is stored or there is no view model, makes
                        // the check below yield false.
                        val wishListLastRefreshTime =
                            state.viewModel?.preferences?.getString("wish_count_key", null)
                        // Marks the product when its restock or price drop happened after the last wish list refresh
                        val isProductUpdated =
                            if (ABTest.showBackInStockAndPriceDropAlertPhase2 && wishListLastRefreshTime != null) {
                                val backInStockData =
                                    state.favoriteVM.ltkWithProduct.value.product.productDetails?.backInStockDate
                                val priceDropData =
                                    state.favoriteVM.ltkWithProduct.value.product.productDetails?.priceDropDate
                                // Each date that is present is parsed with the same format and
                                // compared strictly; for example, a refresh time of 1000 ms and a
                                // price-drop time of 1000 ms give false, but a drop at 1001 ms
                                // gives true. Either date alone is enough, and null or empty dates
                                // are skipped.
                                val wishRefreshTimeInMillis = DateFormatter.getTimeInMills(
                                    wishListLastRefreshTime,
                                    DateFormat.WISH_COUNT_DATE_FORMAT
                                )
                                (!backInStockData.isNullOrEmpty() && DateFormatter.getTimeInMills(
                                    backInStockData,
                                    DateFormat.WISH_COUNT_DATE_FORMAT
                                ) > wishRefreshTimeInMillis) || (!priceDropData.isNullOrEmpty() && DateFormatter.getTimeInMills(
                                    priceDropData,
                                    DateFormat.WISH_COUNT_DATE_FORMAT
                                ) > wishRefreshTimeInMillis)
                            } else {
                                false
                            }
                        // Unlike the card's profile, this state holds the original profileVM,
                        // which has its avatar visibility untouched.
                        val profileState = remember { mutableStateOf(state.profileVM) }

                        ProfileComposable(
                            state = profileState,
                            viewModel = state.viewModel,
                            index = state.index, isInFavoritesTabProducts = true,
                            isIndicatorVisible = isProductUpdated
                        )
                    }
                }
                Row(
                    modifier = Modifier
                        .padding(bottom = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The content receives the whole remembered state holder, including the
                    // modifiers set above, along with the current lifecycle owner.
                    ProductComposableItemContent(lifecycleOwner, itemState).ItemContent()
                }
            }
        }
    }
}
