package com.cyrorio.liketoknowit.compose.favoriteproduct

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.productcarousel.ProductCarouselComposable
import com.cyrorio.liketoknowit.compose.productcarousel.viewholders.ProductCarouselComposableViewHolder
import com.cyrorio.liketoknowit.compose.theme.boldFontFamily
import com.cyrorio.liketoknowit.compose.theme.defaultTextSize
import com.cyrorio.liketoknowit.compose.theme.defaultTextStyle
import com.cyrorio.liketoknowit.compose.theme.defaultTitleSize
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.sofiaProNormalFontFamily
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import java.util.UUID

@Composable
fun RecentlyViewedProducts(state: FavoriteProductsVM) {
    Text(
        stringResource(R.string.recently_viewed_products),
        modifier = Modifier
            .UiTracking(label = "lbl_recently_viewed_products")
            .padding(start = 8.dp, top = 32.dp, bottom = 12.dp),
        style = defaultTextStyle().mergeFontFamily(boldFontFamily)
            .mergeFontSize(defaultTitleSize).mergeColor(
                TextColors.stronger
            )
    )
    // A new random id is generated on every recomposition, because it is not wrapped in remember.
    val productCarouselVM = ProductCarouselComposableViewHolder.setProductCarouselVM(
        ProductCarouselComposableViewHolder.Item(
            id = UUID.randomUUID().toString(),
            showAds = true,
            showTitlePrice = true,
            ltkWithProducts = state.ltkWithProducts,
        ),
        owner = state.owner,
        callbacks = remember(state) {
            { ltkWithProduct: MutableState<LtkWithProduct>, _: MutableState<LtkWithProduct> ->
                state.favoriteProduct(ltkWithProduct)
            }
        },
    )
    // Restart the carousel whenever the recently viewed list revision changes
    key(state.recentlyViewedWishRevision.intValue) {
        // Reading intValue in the key call makes this function recompose on each revision change.
        // A new key value drops the carousel's remembered state and composes it from scratch.
        ProductCarouselComposable(productCarouselVM)
    }
}

/**
 * Shows three stacked texts: a zero-results label, the search query, and a description. The whole
 * column has a white background.
 */
@Composable
private fun EmptySearchResultView(state: FavoriteProductsVM) {
    Column(
        modifier = Modifier
            .UiTracking(label = "empty_state_search_result")
            .background(RunwayColors.baseWhite),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.zero_results_for),
            modifier = Modifier
                .UiTracking(label = "lbl_empty_state_search_count")
                .padding(8.dp),
            style = defaultTextStyle().mergeFontFamily(sofiaProNormalFontFamily)
                .mergeFontSize(defaultTextSize).mergeColor(
                    TextColors.stronger
                )
        )

        // The query gets the weaker text color between the two stronger-colored texts. An empty
        // query still takes up its 8dp padding.
        Text(
            text = state.favoritesSearchState.searchQuery,
            modifier = Modifier
                .UiTracking(label = "lbl_empty_state_search_query")
                .padding(8.dp),
            style = defaultTextStyle().mergeFontFamily(sofiaProNormalFontFamily)
                .mergeFontSize(defaultTextSize).mergeColor(
                    TextColors.weak
                )
        )

        Text(
            text = stringResource(R.string.favorites_products_search_empty_text),
            modifier = Modifier
                .UiTracking(label = "lbl_empty_state_search_desc")
                .padding(8.dp),
            style = defaultTextStyle().mergeFontFamily(sofiaProNormalFontFamily)
                .mergeFontSize(defaultTextSize).mergeColor(
                    TextColors.stronger
                )
        )
    }
}
