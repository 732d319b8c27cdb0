/*
 * Renders one search result card inside LtkTheme and picks one of two layouts from
 * state.includeProductOverflow. With overflow, a column as wide as state.ltkWidth stacks the hero
 * image over a product overflow row. Without it, the hero image stands alone. Both branches build
 * new view models from state.post and state.index on each composition, so nothing is kept between
 * recompositions.
 */
package com.cyrorio.liketoknowit.compose.searchpostitem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.AbsoluteRoundedCornerShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.compose.ltkheroimage.LtkHeroImageComposableItemContent
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.LtkHeroImageVM
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.Style
import com.cyrorio.liketoknowit.compose.productoverflow.ProductOverflowComposable
import com.cyrorio.liketoknowit.compose.productoverflow.viewmodels.ProductOverflowVM
import com.cyrorio.liketoknowit.compose.searchpostitem.viewmodels.SearchPostItemVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.color_gray_search_border

@Composable
fun SearchPostItemComposable(state: SearchPostItemVM) {
    LtkTheme {
        if (state.includeProductOverflow) {
            // The image sits above the product row, so only its top corners are rounded.
            // AbsoluteRoundedCornerShape takes top-left, top-right, bottom-right and bottom-left
            // and ignores layout direction. The style is fixed width, and fromSearchPost gets
            // false here but true in the other branch.
            val heroImageVM = LtkHeroImageVM.fromSearchPost(state.index, state.post, false).apply {
                style = Style.FIXED_WIDTH
                isImageLoaded.value = true
                side = state.ltkWidth
                shape = AbsoluteRoundedCornerShape(20.dp, 20.dp, 0.dp, 0.dp)
                borderColor = color_gray_search_border
            }
            // When post.products is null, this passes an empty mutable list, so ProductOverflowVM
            // always gets a list. toMutableList copies the list rather than sharing post.products.
            val products = state.post.products?.toMutableList() ?: mutableListOf()
            val productOverflowVM = ProductOverflowVM(state.post, products, index = state.index)

            Column(
                modifier = Modifier
                    .wrapContentHeight()
                    .width(state.ltkWidth),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                LtkHeroImageComposableItemContent(heroImageVM).ItemContent()

                // The Box takes the same width as the column and the image, so the product row
                // lines up under the image's edges.
                Box(
                    modifier = Modifier.width(state.ltkWidth),
                    contentAlignment = Alignment.TopStart
                ) {
                    ProductOverflowComposable(productOverflowVM)
                }
            }
        } else {
            // This branch leaves style at whatever fromSearchPost sets and rounds all four corners
            // by 20.dp, because nothing sits below the image.
            val heroImageVM = LtkHeroImageVM.fromSearchPost(state.index, state.post, true).apply {
                isImageLoaded.value = true
                side = state.ltkWidth
                shape = RoundedCornerShape(20.dp)
                borderColor = color_gray_search_border
            }
            LtkHeroImageComposableItemContent(heroImageVM).ItemContent()
        }
    }
}
