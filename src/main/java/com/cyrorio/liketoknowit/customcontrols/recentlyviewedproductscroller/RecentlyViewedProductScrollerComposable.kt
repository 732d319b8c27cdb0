/*
 * Shows a titled, horizontally scrolling row of recently viewed products, and gives a preview
 * filled with sample data. The composable reads the vm's recentlyViewedProducts list and draws one
 * RecentlyViewedProductView per entry inside a LazyRow. Each item's click and liked-click go back
 * to the vm along with that item's own MutableState, so the vm can change the item in place and
 * the row redraws. The preview builds a vm, adds four items and hands the vm to the composable.
 */
package com.cyrorio.liketoknowit.customcontrols.recentlyviewedproductscroller

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.basecontrols.recentlyviewedproduct.RecentlyViewedProductVM
import com.cyrorio.liketoknowit.basecontrols.recentlyviewedproduct.RecentlyViewedProductView
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

@Composable
fun RecentlyViewedProductScrollerComposable(
    recentlyViewedProductScroller: RecentlyViewedProductScrollerVM
) {
    val vm = recentlyViewedProductScroller
    // The click lambdas are remembered per vm so every item gets the same instance across
    // recompositions, letting RecentlyViewedProductView skip recomposition when its own state is
    // unchanged; a new vm yields new lambdas.
    val onRecentlyViewedProductClick = remember(vm) {
        { recentlyViewedProduct: MutableState<RecentlyViewedProductVM> ->
            vm.onRecentlyViewedProductClick(recentlyViewedProduct)
        }
    }
    val onRecentlyViewedProductLikedClick = remember(vm) {
        { recentlyViewedProduct: MutableState<RecentlyViewedProductVM> ->
            vm.onRecentlyViewedProductLikedClick(recentlyViewedProduct)
        }
    }
    LtkTheme {
        Column {
            // The title carries a tracking id through UiTracking. absolutePadding gives 10dp on
            // the left and right and 5dp on the top and bottom, and it keeps left as left even in
            // right-to-left layouts.
            Text(text = stringResource(
                R.string.recently_viewed_products),
                modifier = Modifier
                    .UiTracking("lbl_recently_viewed_products_text")
                    .absolutePadding(10.dp, 5.dp, 10.dp, 5.dp), color = Color.Black)
            Box {
                BoxWithConstraints {
                    // The list state is remembered, so the scroll position lasts across
                    // recompositions for as long as this row stays in composition.
                    val state = rememberLazyListState()

                    LazyRow(
                        state = state,
                    ) {
                        // Items have no key, so they are matched by position in the list. Only the
                        // visible items are composed. The MutableState itself is passed down, so
                        // the view reads the same state object that the vm's click handlers write
                        // to.
                        itemsIndexed(
                            vm.recentlyViewedProducts
                        ) { index: Int, recentlyViewedProduct: MutableState<RecentlyViewedProductVM> ->
                            RecentlyViewedProductView(
                                recentlyViewedProduct = recentlyViewedProduct,
                                _onClick = onRecentlyViewedProductClick,
                                _onLikedClick = onRecentlyViewedProductLikedClick
                            )
                        }
                    }
                }
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun RecentlyViewProductScrollerComposablePreview() {
    // A new vm is built on every composition of the preview, so items are never appended to a vm
    // from an earlier pass. Each item's state is wrapped in remember, so the same item instances
    // come back on recomposition.
    val vm = RecentlyViewedProductScrollerVM()
    // Only this first sample item starts with its liked flag true, so the preview shows both the
    // liked and the unliked look.
    vm.recentlyViewedProducts.add(
        remember {
            mutableStateOf(
                RecentlyViewedProductVM(
                    "test",
                    "https://www.unboxsocial.com/blog/wp-content/uploads/2020/06/happy-caucasian-woman-holding-falling-in-love-emoticon.jpg",
                    "https://images.example/uploads/preview-profile.jpg",
                    mutableStateOf(true)
                )
            )
        }
    )
    vm.recentlyViewedProducts.add(
        remember {
            mutableStateOf(
                RecentlyViewedProductVM(
                    "test",
                    "https://images.example/uploads/preview-product.jpg",
                    "https://images.example/uploads/preview-profile.jpg",
                    mutableStateOf(false)
                )
            )
        }
    )
    vm.recentlyViewedProducts.add(
        remember {
            mutableStateOf(
                RecentlyViewedProductVM(
                    "test",
                    "https://www.shemazing.net/wp-content/uploads/2019/02/influencerr-656x461.png",
                    "https://images.example/uploads/preview-profile.jpg",
                    mutableStateOf(false)
                )
            )
        }
    )
    vm.recentlyViewedProducts.add(
        remember {
            mutableStateOf(
                RecentlyViewedProductVM(
                    "test",
                    "https://www.scalefluence.com/wp-content/webp-express/webp-images/uploads/2020/01/vlog-make-up-artist-2SAGJD5.jpg.webp",
                    "https://images.example/uploads/preview-profile.jpg",
                    mutableStateOf(false)
                )
            )
        }
    )
    // The preview goes through the real composable, so the title, the row and the click wiring are
    // drawn just as they are in the app.
    RecentlyViewedProductScrollerComposable(recentlyViewedProductScroller = vm)
}
