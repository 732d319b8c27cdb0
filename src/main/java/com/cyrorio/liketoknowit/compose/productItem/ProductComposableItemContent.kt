package com.cyrorio.liketoknowit.compose.productItem

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.app.KotlinExtensions.ifThenElse
import com.cyrorio.liketoknowit.app.KotlinExtensions.ifTrue
import com.cyrorio.liketoknowit.app.KotlinExtensions.startActivity
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.gestures.scrollFriendlyClickable
import com.cyrorio.liketoknowit.compose.lazyitem.interfaces.ILazyItem
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.Screen
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductImageVM
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductItemVM
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductItemVMPlacement
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.discover.ProductViewerActivity
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import kotlin.collections.emptyList
import models.ProductDetails

class ProductComposableItemContent(
    val owner: LifecycleOwner,
    val state: MutableState<ProductItemVM>,
    val ltksWithProduct: SnapshotStateList<LtkWithProduct> = mutableStateListOf(),
) : ILazyItem {
    val height = mutableDoubleStateOf(0.0)
    var productImageState: ProductImageVM
    val showContent = mutableStateOf(true)
    val showContentImmediately =  mutableStateOf(true)
    override fun getItemKey(index: Int): String {
        return super.getItemKey(index)
    }

    init {
        // Only a still-default modifier is replaced, so a caller-supplied column modifier is kept;
        // the TO_THE_RIGHT layout never gets the vertical product modifier.
        if(state.value.verticalColumnModifier == Modifier && state.value.showDetails != ProductItemVMPlacement.TO_THE_RIGHT)
            state.value.verticalColumnModifier =  Modifier.verticalProductModifier(state.value, ltksWithProduct)
        // Decorations on the image appear only when details are beside the image or absent; with
        // BELOW they are drawn in the details area instead.
        productImageState = ProductImageVM(
            state.value.index,
            ltkWithProduct = state.value.productVM.ltkWithProduct,
            padding = PaddingValues(0.dp),
            productImageSide = state.value.productImageSide,
            productImageHeight = state.value.productImageHeight,
            inverseSale =  mutableStateOf(state.value.productVM.ltkWithProduct.value.sale),
            showDecorations =  state.value.showDetails == ProductItemVMPlacement.TO_THE_RIGHT || state.value.showDetails == ProductItemVMPlacement.NONE,
            onClick = state.value.productVM.onClick,
            showBorder =  state.value.showBorder,
            scale =  state.value.scale,
            onLongClick = {},
            processImpressions =  state.value.processImpressions
        )
    }

    @Composable
    override fun ItemContent() {
        // result is not used
        state.value.verticalColumnModifier.background(RunwayColors.baseWhite)
        val productDetails = state.value.productVM.ltkWithProduct.value.product.productDetails
        // Recomputed only when the details object or either price changes, so calcPriceAdjusted
        // does not run on every recomposition; the result is written back into the shared view
        // model.
        state.value.priceAdjusted = remember(productDetails, productDetails?.currentPrice, productDetails?.previousPrice) {  state.value.calcPriceAdjusted() }
        // A missing productDetails falls back to an empty ProductDetails so the detail composables
        // never receive null; a new state is created only when the details object changes.
        val details = remember(productDetails) {
            mutableStateOf(
                productDetails ?: ProductDetails()
            )
        }
        // Remembers the same instance held in showContentImmediately, so toggling that field hides
        // or shows the details below the image.
        val showImmediately = remember { showContentImmediately }

        LtkTheme {
            if (showContent.value) {
                Column(
                    modifier = state.value.verticalColumnModifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Row(
                        modifier = state.value.horizontalRowModifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {

                        Box(
                            modifier = Modifier.ifThenElse(state.value.showDetails == ProductItemVMPlacement.BELOW, Modifier.wrapContentSize().background(
                                Color.White).clip(RoundedCornerShape(topEnd = 6.dp, topStart = 6.dp, bottomEnd = 0.dp, bottomStart = 0.dp)), Modifier.wrapContentSize())
                        ) {
                            Column(modifier = Modifier) {
                                // The box grows by the inset on both sides and then pads by it, so
                                // the image keeps productImageSide; for example a 150 dp side with
                                // 8 dp inset gives a 166 dp box.
                                Box(modifier = Modifier.size(state.value.productImageSide.value + state.value.inset * 2).padding(state.value.inset)) {

                                    // The object name gains a highlighted suffix when decorations
                                    // are visible, so tracking distinguishes both presentations of
                                    // the same index.
                                    val trackingModifier: Modifier =
                                        Modifier.UiTracking(
                                            objectName =
                                                if (productImageState.showDecorations.value)
                                                    "itm_product_image${state.value.index}_highlighted"
                                                else
                                                    "itm_product_image${state.value.index}",
                                            elementType = "Image",
                                            elementValue = "ProductImage",
                                            containerId = state.value.index
                                        )
                                    // Every placement except those not listed enables clicking;
                                    // with these three checks the image is clickable for all
                                    // current placements shown here.
                                    val showBelow = state.value.showDetails == ProductItemVMPlacement.TO_THE_RIGHT || state.value.showDetails == ProductItemVMPlacement.NONE  || state.value.showDetails == ProductItemVMPlacement.BELOW
                                    // Keyed on this item instance, so the lambda survives
                                    // recomposition but reads state.value at click time and
                                    // therefore always acts on the current product.
                                    val onImageClick: () -> Unit = remember(this@ProductComposableItemContent) {
                                        {
                                            // Wish collections route through the image view
                                            // model's own onClick with no sibling list, while
                                            // other screens pass ltksWithProduct so the
                                            // destination can see the related posts.
                                            if (!state.value.isWishCollection)
                                                productClick(state.value.productVM.ltkWithProduct.value, ltksWithProduct)
                                            else
                                                productImageState.onClick(state.value.productVM.ltkWithProduct.value, emptyList<LtkWithProduct>())
                                        }
                                    }
                                    // Long press opens the full-screen viewer with only the image
                                    // URL; the home activity is preferred as context and the
                                    // application context is the fallback when it is null.
                                    val onImageLongClick: () -> Unit = remember(this@ProductComposableItemContent) {
                                        {
                                            val intent = Intent(
                                                RsApplication.appBase.homeActivity ?: RsApplication.appContext,
                                                ProductViewerActivity::class.java
                                            )
                                            intent.putExtra(
                                                "PRODUCT",
                                                state.value.productVM.ltkWithProduct.value.product.imageUrl
                                            )
                                            intent.startActivity(RsApplication.appBase.homeActivity ?: RsApplication.appContext)
                                        }
                                    }

                                    Box(modifier = trackingModifier.ifTrue(showBelow,
                                        Modifier.scrollFriendlyClickable(onClick = onImageClick, onLongClick = onImageLongClick)),
                                        contentAlignment = Alignment.Center) {
                                        // With details below, the image loses its padding and gets
                                        // rounded top corners to join the details card; these
                                        // values are set on the shared image state before it is
                                        // drawn.
                                        if (state.value.showDetails == ProductItemVMPlacement.BELOW) {
                                            val shape = remember { RoundedCornerShape(topEnd = 6.dp, topStart = 6.dp, bottomEnd = 0.dp, bottomStart = 0.dp) }
                                            productImageState.shape = shape
                                            val padding = remember { PaddingValues(0.dp) }
                                            productImageState.padding = padding
                                        }
                                        ProductImageComposable(
                                            productImageState
                                        )
                                    }

                                    // Decorations use the image padding so they line up with the
                                    // image's visible edge, which is zero when details are below.
                                    if (productImageState.showDecorations.value)
                                        ShowDecorations(
                                            Modifier.align(Alignment.TopEnd).padding(productImageState.padding),
                                            state.value,
                                            productImageState
                                        )

                                    // The avatar is suppressed whenever the top backstack screen
                                    // is ProductsGrid.
                                    if (state.value.profileVM.isAvatarVisible.value && Backstack.screenAtTos is Screen.ProductsGrid == false)
                                        ShowAvatar(Modifier.align(Alignment.TopStart), state.value)

                                    // The avatar-style condition is inverted here: the favorite
                                    // control is skipped when favoriteVM is null, or when it is
                                    // hidden and the top screen is not ProductsGrid; on
                                    // ProductsGrid it is shown even if isFavoriteVisible is false,
                                    // because && binds tighter than ||.
                                    if(state.value.favoriteVM == null || state.value.favoriteVM!!.isFavoriteVisible.value == false && Backstack.screenAtTos is Screen.ProductsGrid == false) {
                                    }
                                    else {
                                        state.value.favoriteVM?.let { ShowNewNavFavorite(Modifier.align(Alignment.BottomEnd), state.value.productImageSide.value, it) }
                                    }
                                }

                                if (state.value.showDetails == ProductItemVMPlacement.BELOW) {
                                    if(showImmediately.value){
                                        Row (
                                            modifier = state.value.horizontalRowModifier,
                                            horizontalArrangement = Arrangement.Start,
                                            verticalAlignment = Alignment.Top
                                        ) {
                                            ShowDetailsVertically(details, state.value)
                                        }
                                    }
                                }
                            }
                        }
                        if (state.value.showDetails == ProductItemVMPlacement.TO_THE_RIGHT) {
                            ShowDetailsHorizontally(
                                details,
                                state.value
                            )
                        }

                    }
                }
            }
        }
    }

}
