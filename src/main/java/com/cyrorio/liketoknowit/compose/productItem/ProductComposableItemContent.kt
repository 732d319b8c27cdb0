/*
 * Renders one product tile for a lazy list, along with the helper composables that draw its image
 * overlays and its name and price details. ProductComposableItemContent reads a ProductItemVM from
 * MutableState and builds a ProductImageVM from it once, in init. Each ItemContent pass then picks
 * a layout from the VM's showDetails placement: details below the image, to its right, or none.
 * Taps go to ShopNow through the two modifier extensions, to productClick, or to a full-screen
 * image viewer on long press. Corner overlays (badge, avatar, favorite bookmark) sit inside the
 * fixed-size image box, and their visibility and badge kind depend on VM state, the top back-stack
 * screen and ABTest flags.
 */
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
import android.content.Context
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import com.galnerel.runway.foundations.System.red500
import com.cyrorio.liketoknowit.compose.carousel.viewmodels.CarouselVM
import com.cyrorio.liketoknowit.compose.following.PostEngagementTracker
import com.cyrorio.liketoknowit.compose.giftguidebanner.ShopNowButtonComposable
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.FavoritedLtksVM
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.favoritesfeed.setFavorite
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.FavoriteType
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.FavoriteVM
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductVM
import com.cyrorio.liketoknowit.compose.productcarousel.viewholders.ProductCarouselComposableViewHolder
import com.cyrorio.liketoknowit.compose.productcarousel.viewmodels.ProductCarouselVM
import com.cyrorio.liketoknowit.compose.profile.ProfileAvatarComposable
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.compose.theme.appFontFamily
import com.cyrorio.liketoknowit.compose.theme.boldFontFamily
import com.cyrorio.liketoknowit.discover.api.model.Products
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.discover.shopnow.ShopNow
import com.cyrorio.liketoknowit.discover.shopnow.ShopNowMissingEvent
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.utilities.DateFormat
import com.cyrorio.liketoknowit.utilities.DateFormatter
import com.cyrorio.liketoknowit.utilities.StringUtils
import common.extensions.KotlinExtensions.toDoubleOrZero
import java.lang.ref.WeakReference
import java.util.UUID

/**
 * Lazy-list item for one product; ltksWithProduct is the sibling list handed to click handlers so
 * the opened product view can page through it, and it defaults to an empty snapshot list.
 */
class ProductComposableItemContent(
    val owner: LifecycleOwner,
    val state: MutableState<ProductItemVM>,
    val ltksWithProduct: SnapshotStateList<LtkWithProduct> = mutableStateListOf(),
) : ILazyItem {
    val height = mutableDoubleStateOf(0.0)
    /**
     * Declared without an initializer, so init must assign it before any composition reads it;
     * ItemContent mutates its shape and padding for the BELOW layout.
     */
    var productImageState: ProductImageVM
    /**
     * Gates the whole tile: while false, ItemContent emits only the theme wrapper and nothing
     * inside it.
     */
    val showContent = mutableStateOf(true)
    /**
     * Only consulted for the BELOW placement, where it decides whether the details row under the
     * image is composed.
     */
    val showContentImmediately =  mutableStateOf(true)
    /**
     * Delegates to the ILazyItem default key; nothing item-specific is mixed in here.
     */
    override fun getItemKey(index: Int): String {
        return super.getItemKey(index)
    }

    init {
        // Equality with the Modifier companion means no caller has customised the column modifier
        // yet, so a caller-supplied modifier is kept; TO_THE_RIGHT tiles also keep the plain
        // Modifier and so get no ShopNow click on the column.
        if(state.value.verticalColumnModifier == Modifier && state.value.showDetails != ProductItemVMPlacement.TO_THE_RIGHT)
            state.value.verticalColumnModifier =  Modifier.verticalProductModifier(state.value, ltksWithProduct)
        // Built once from the VM value present at construction; state objects such as
        // ltkWithProduct are passed through, so later changes to them reach the image, while plain
        // values like the placement are copied at this point. showDecorations is true only for
        // TO_THE_RIGHT or NONE, so BELOW tiles get no badge overlay.
        productImageState = ProductImageVM(
            state.value.index,
            ltkWithProduct = state.value.productVM.ltkWithProduct,
            padding = PaddingValues(0.dp),
            productImageSide = state.value.productImageSide,
            productImageHeight = state.value.productImageHeight,
            inverseSale =  mutableStateOf(state.value.productVM.ltkWithProduct.value.sale),
            showDecorations =  mutableStateOf(state.value.showDetails == ProductItemVMPlacement.TO_THE_RIGHT || state.value.showDetails == ProductItemVMPlacement.NONE),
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
        // May be null when details have not been loaded; both derived values below handle that
        // case.
        val productDetails = state.value.productVM.ltkWithProduct.value.product.productDetails
        // Recomputed only when the details object or its current or previous price changes, then
        // written back to the VM during composition; ShowDecorations and ShowDetailsVertically
        // read vm.priceAdjusted later in the same pass.
        state.value.priceAdjusted = remember(productDetails, productDetails?.currentPrice, productDetails?.previousPrice) {  state.value.calcPriceAdjusted() }
        // Keyed on the details object, so a new object replaces the state; a null value becomes an
        // empty ProductDetails, so the detail composables never receive null.
        val details = remember(productDetails) {
            mutableStateOf(
                productDetails ?: ProductDetails()
            )
        }
        // Remembers the class-level state object itself, so toggling showContentImmediately.value
        // recomposes this tile.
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

                        // For BELOW, the image container gets a white background with rounded top
                        // corners, so it joins the details panel, whose bottom corners are
                        // rounded; other placements just wrap their content.
                        Box(
                            modifier = Modifier.ifThenElse(state.value.showDetails == ProductItemVMPlacement.BELOW, Modifier.wrapContentSize().background(
                                Color.White).clip(RoundedCornerShape(topEnd = 6.dp, topStart = 6.dp, bottomEnd = 0.dp, bottomStart = 0.dp)), Modifier.wrapContentSize())
                        ) {
                            Column(modifier = Modifier) {
                                // The box side is the image side plus the inset on both edges,
                                // padded back by the inset; for example, a 150dp image with a 4dp
                                // inset gives a 158dp box with a 150dp content area, and the
                                // overlays align to that inner area.
                                Box(modifier = Modifier.size(state.value.productImageSide.value + state.value.inset * 2).padding(state.value.inset)) {

                                    // The test tag gains a _highlighted suffix while decorations
                                    // are shown, so the two image states can be told apart in
                                    // tests.
                                    val trackingModifier: Modifier =
                                        Modifier.UiTracking(
                                            testTag = "${if (productImageState.showDecorations.value)
                                                    "itm_product_image${state.value.index}_highlighted"
                                                else
                                                    "itm_product_image${state.value.index}"}",
                                            trackingAttrs = mapOf("elementType" to "Image", "elementValue" to "ProductImage", "containerId" to "${state.value.index}")
                                        )
                                    // Image tap and long-press handlers are attached only for
                                    // these three placements.
                                    val showBelow = state.value.showDetails == ProductItemVMPlacement.TO_THE_RIGHT || state.value.showDetails == ProductItemVMPlacement.NONE  || state.value.showDetails == ProductItemVMPlacement.BELOW
                                    // Remembered per item instance so the lambda stays stable
                                    // across recompositions; it reads state.value when tapped, so
                                    // it always acts on the current VM.
                                    val onImageClick: () -> Unit = remember(this@ProductComposableItemContent) {
                                        {
                                            // Wish-collection tiles bypass productClick and call
                                            // the image VM's own handler with an empty sibling
                                            // list.
                                            if (!state.value.isWishCollection)
                                                productClick(state.value.productVM.ltkWithProduct.value, ltksWithProduct)
                                            else
                                                productImageState.onClick(state.value.productVM.ltkWithProduct.value, emptyList<LtkWithProduct>())
                                        }
                                    }
                                    // Long press opens the product image viewer, passing the image
                                    // URL under the PRODUCT extra; the application context stands
                                    // in when no home activity is available.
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

                                    // The tracking modifier is always applied; the scroll-friendly
                                    // click is chained on only when showBelow holds.
                                    Box(modifier = trackingModifier.ifTrue(showBelow,
                                        Modifier.scrollFriendlyClickable(onClick = onImageClick, onLongClick = onImageLongClick)),
                                        contentAlignment = Alignment.Center) {
                                        // BELOW swaps the image to top-only rounded corners with
                                        // no padding so it meets the details panel flush; remember
                                        // keeps the same shape and padding instances on every
                                        // pass.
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

                                    // The badge overlay is aligned to the top-end corner and inset
                                    // by the image padding, so it stays over the image and not the
                                    // box margin.
                                    if (productImageState.showDecorations.value)
                                        ShowDecorations(
                                            Modifier.align(Alignment.TopEnd).padding(productImageState.padding),
                                            state.value,
                                            productImageState
                                        )

                                    // The avatar is drawn at the top-start corner only when the
                                    // profile VM marks it visible and the top back-stack screen is
                                    // not ProductsGrid.
                                    if (state.value.profileVM.isAvatarVisible.value && Backstack.screenAtTos is Screen.ProductsGrid == false)
                                        ShowAvatar(Modifier.align(Alignment.TopStart), state.value)

                                    // Because && binds tighter than ||, the empty branch runs when
                                    // there is no favoriteVM, or when it is hidden and the top
                                    // screen is not ProductsGrid. The bookmark is therefore shown
                                    // whenever favoriteVM exists and is either visible or on a
                                    // ProductsGrid screen.
                                    if(state.value.favoriteVM == null || state.value.favoriteVM!!.isFavoriteVisible().value == false && Backstack.screenAtTos is Screen.ProductsGrid == false) {
                                    }
                                    else {
                                        state.value.favoriteVM?.let { ShowNewNavFavorite(Modifier.align(Alignment.BottomEnd), state.value.productImageSide.value, it) }
                                    }
                                }

                                // Vertical details are drawn inside the same column as the image
                                // box, directly under it, and only while showImmediately is true.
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
                        // Horizontal details sit in the outer row beside the whole image
                        // container, not inside it.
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

/**
 * The chain starts from a fresh Modifier, so none of the receiver's elements carry over. It then
 * adds tracking attributes, an optional border when showBorder is set, a 5dp rounded clip, and a
 * click that opens the product through ShopNow.
 */
internal fun Modifier.verticalProductModifier(
    state: ProductItemVM,
    ltksWithProduct: List<LtkWithProduct>
) = let { modifier1 ->
    (Modifier.UiTracking(
        testTag = "img_product_vertical_product_modifier",
        trackingAttrs = mapOf("clickActionType" to "Clickable", "navAction" to "Clickable", "tileIndex" to "${state.index}")
    )).wrapContentSize()
}.ifTrue(
    state.showBorder,
    Modifier.border(state.border, RoundedCornerShape(5.dp))
).clip(RoundedCornerShape(5.dp))
.clickable {
    // Passes every non-null product from the sibling list as the browsable set, together with this
    // tile's product, its id, the sibling list itself and its LTK; the fifth argument is left
    // null.
    ShopNow.onProductClick(
        Products(
            ltksWithProduct.mapNotNull { it.product }.toMutableList()
        ),
        state.productVM.ltkWithProduct.value.product,
        state.productVM.ltkWithProduct.value.product.id,
        ltksWithProduct,
        null,
        state.productVM.ltkWithProduct.value.ltk
    )
}

/**
 * Like the vertical variant, this builds a new chain without the receiver and fills the available
 * width; a tap browses this product with the FAVORITE source.
 */
internal fun Modifier.horizontalProductModifier(
    state: ProductItemVM,
    context: Context,
) = let { modifier1 ->
    (Modifier.UiTracking(
        testTag = "img_product_horizontal_product_modifier",
        trackingAttrs = mapOf("clickActionType" to "Clickable", "navAction" to "Clickable", "tileIndex" to "${state.index}")
    )).fillMaxWidth()
}.clickable {
    // isAPriceDrop falls back to false when the VM carries no saleInfo.
    ShopNow.browseProduct(
        ltkWithProduct = state.productVM.ltkWithProduct.value,
        context = context,
        source = ShopNow.Source.FAVORITE,
        isAPriceDrop = state.saleInfo?.isAPriceDrop() ?: false
    )
    // A separate event call with a fixed path string is made after every browse.
    ShopNowMissingEvent.browseProduct("/product-browser-missing-event-test")
}

/**
 * Draws the optional highlight and then one product badge whose kind is chosen from sale,
 * price-adjustment, back-in-stock and availability inputs.
 */
@Composable
fun ShowDecorations(modifier: Modifier, vm: ProductItemVM, productImageVM: ProductImageVM) {
    if (vm.productVM.highlighted.value) {
        HighlightProductComposable(productImageVM, vm.inset)
    }
    // Reading the sales state here subscribes this composable to sale changes, so the badge is
    // recomposed when the sale changes.
    val value = productImageVM.sales.value
    val favoriteVM = vm.favoriteVM
    // Details come through favoriteVM, so without a favoriteVM both derived flags below fall back
    // to their null-details results.
    val productDetails = favoriteVM?.ltkWithProduct?.value?.product?.productDetails

    // Re-evaluated only when the feature flag, the details object, its back-in-stock date or its
    // availability changes; a flag that is off suppresses the badge without parsing the date.
    val isBackInStockBadgeShown = remember(
        ABTest.showBackInStockAndPriceDropAlert, productDetails, productDetails?.backInStockDate, productDetails?.available
    ) {
        ABTest.showBackInStockAndPriceDropAlert && isBackInStockBadge(vm)
    }

    // An unknown product (null details) counts as available; otherwise both flags must be exactly
    // true, so a null value counts as unavailable.
    val isAvailable = remember(
        productDetails, productDetails?.available, productDetails?.catalogRetailerProductActive
    ) {
        productDetails == null
                || (productDetails.available == true && productDetails.catalogRetailerProductActive == true)
    }

    // The price-adjusted input requires the feature flag, plus either the VM's priceAdjusted or a
    // non-blank savings string from saleInfo.
    ProductBadge(
        kind = rememberProductBadgeKind(
            sale = value,
            isPriceAdjusted = ABTest.showBackInStockAndPriceDropAlert
                    && (vm.priceAdjusted || (vm.saleInfo?.getSavings()?.isNullOrBlank() == false)),
            isBackInStock = isBackInStockBadgeShown,
            isAvailable = isAvailable
        ),
        modifier = modifier,
        sale = value
    )
}

/**
 * True only when a back-in-stock date exists, the current time is within a week of it and the
 * product is marked available; a missing or empty date returns false without parsing.
 */
private fun isBackInStockBadge(vm: ProductItemVM): Boolean = with(vm) {
    val productDetails = favoriteVM?.ltkWithProduct?.value?.product?.productDetails
    val backInStockDateStr = productDetails?.backInStockDate
    val currentTime = System.currentTimeMillis()
    if (!backInStockDateStr.isNullOrEmpty()) {
        // Converted to epoch milliseconds with the wish-count date format; for example, a parsed
        // value of 1,000,000,000,000 keeps the badge until 1,000,604,800,000 ms.
        val backInStockDate = DateFormatter.getTimeInMills(
            backInStockDateStr,
            DateFormat.WISH_COUNT_DATE_FORMAT
        )
        // Back in stock badge is shown for a week after the product returns in stock
        if (currentTime <= backInStockDate + 604800000L &&
            productDetails?.available == true
        ) return true
    }
    // Reached when the date is missing, the week has passed or the product is not available.
    return false
}

/**
 * Wraps the profile avatar in a circular clip, adding a 1dp grey-blue circle border only when the
 * tile shows borders.
 */
@Composable
fun ShowAvatar(modifier: Modifier, vm: ProductItemVM) {
    modifier.ifTrue(
        vm.showBorder,
        Modifier.border(
            width = 1.dp,
            color = RunwayColors.baseGreyBlue100,
            shape = CircleShape
        )
    )
        .clip(CircleShape).let {
            Box(modifier = it) {
                ProfileAvatarComposable(vm.profileVM)
            }
        }
}

// Show Wishlist button and implement logic

@Composable
private fun ShowNewNavFavorite(
    modifier: Modifier,
    productImageSide: Dp,
    vm: FavoriteVM,
) {
    // Without an LTK there is nothing to favorite, so the composable returns before drawing any
    // bookmark.
    val ltksWithProduct = vm.ltkWithProduct.value.ltk
    val ltk = ltksWithProduct ?: return

    // Created and seeded through setFavorite once per call site; remember has no keys, so a
    // different vm later does not reseed it.
    val favoritedLtksVM = remember { FavoritedLtksVM().also { setFavorite(it, vm, ltk) } }
    // Saved state is re-derived on every recomposition from the source that fits the favorite
    // type: the onboarding favorites list, the post's liked flag or the product's wished-for flag.
    vm.isAFavorite.value = when (vm.favoriteType) {
        FavoriteType.ONBOARDING -> favoritedLtksVM.ltksFavorited.contains(ltk)
        FavoriteType.POST -> ltk.isLiked
        FavoriteType.PRODUCT -> vm.ltkWithProduct.value.product.isWishedFor
    }

    // The badge size is scaled from the image side, so the bookmark grows and shrinks with the
    // tile.
    val badgeDiameter =
        wishBookmarkBadgeDiameter(productImageSide)

    LtkTheme {
        WishBookmarkBadge(
            diameter = badgeDiameter,
            isSaved = vm.isAFavorite.value,
            onClick = remember(vm) {
                {
                    // The save is recorded only when the item is not saved at tap time; the check
                    // runs before vm.onClick receives the current favorite state.
                    if (!vm.isAFavorite.value) {
                        PostEngagementTracker.recordProductSaved(
                            vm.ltkWithProduct.value.ltk.ltk.id,
                            vm.ltkWithProduct.value.product.id
                        )
                    }
                    vm.onClick(vm.ltkWithProduct, vm.isAFavorite)
                }
            },
            modifier = modifier,
            onLongClick = remember(vm) {
                {
                    // The saved state is captured at long-press time, so once the add-to-wish-list
                    // flow completes, onClick runs only for items that were not already saved.
                    val wasFav = vm.isAFavorite.value
                    showAddToWishList(vm.ltkWithProduct.value.product) {
                        if (!wasFav) {
                            vm.onClick(vm.ltkWithProduct, vm.isAFavorite)
                        }
                    }
                }
            },
            "Add to Wish List"
        )
    }
}

/**
 * Name, price and a Shop Now button laid out beside the image, with every value read from the
 * passed details state.
 */
@Composable
fun ShowDetailsHorizontally(
    productDetailsState: MutableState<ProductDetails>,
    vm: ProductItemVM
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
    ) {
        Row(
            modifier = (Modifier.fillMaxWidth().wrapContentHeight()),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Column(modifier = Modifier.fillMaxWidth().padding(start = 10.dp, end = 10.dp)) {
                // Kept to one ellipsized line with 30dp of end padding, so long names leave room
                // at the right edge.
                Text(
                    text = productDetailsState.value.name ?: "",
                    modifier = Modifier
                        .UiTracking(
                            testTag = "lbl_details_name_text${vm.index}",
                        )
                        .fillMaxWidth()
                        .padding(end = 30.dp),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = appFontFamily,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // The sale layout needs a price drop in saleInfo and, when doNotShowPriceDrop is
                // on, a product that is both available and catalog-active; otherwise only the
                // regular price is shown.
                if (vm.saleInfo?.isAPriceDrop() == true &&
                    (
                            !ABTest.doNotShowPriceDrop ||
                                    (
                                            productDetailsState.value.available == true &&
                                                    productDetailsState.value.catalogRetailerProductActive == true
                                            )
                            )
                ) {
                    Row(
                        modifier = Modifier.padding(top = 2.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The original minimum price is struck through and followed by the red
                        // sale price. Missing prices become 0.0, a missing currency becomes USD,
                        // and a null formatter result becomes empty text.
                        Text(
                            text = StringUtils.formatCurrency(
                                priceStr = productDetailsState.value.minPrice.toDoubleOrZero(),
                                currency = productDetailsState.value.currency ?: "USD"
                            ) ?: "",
                            modifier = Modifier
                                .UiTracking(
                                    testTag = "lbl_previous_price_text${vm.index}",
                                ),
                            fontSize = 12.sp,
                            fontFamily = appFontFamily,
                            textDecoration = TextDecoration.LineThrough,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                        Text(
                            text = StringUtils.formatCurrency(
                                priceStr = productDetailsState.value.minSalePrice.toDoubleOrZero(),
                                currency = productDetailsState.value.currency ?: "USD"
                            ) ?: "",
                            modifier = Modifier
                                .UiTracking(
                                    testTag = "lbl_current_price_text${vm.index}",
                                )
                                .padding(start = 5.dp),
                            color = red500,
                            fontSize = 16.sp,
                            fontFamily = boldFontFamily,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                        // The savings label is added after the prices only when saleInfo yields a
                        // non-blank string.
                        if (!vm.saleInfo?.getSavings().isNullOrBlank()) {
                            Text(
                                text = vm.saleInfo?.getSavings() ?: "",
                                modifier = Modifier
                                    .UiTracking(
                                        testTag = "lbl_sale_info",
                                    ).padding(start = 8.dp),
                                color = red500,
                                fontSize = 14.sp,
                                fontFamily = boldFontFamily
                            )
                        }
                    }
                } else {
                    // Plain price path: a null price is formatted as 0.0 in the product currency
                    // or USD.
                    Text(
                        text = StringUtils.formatCurrency(
                            priceStr = productDetailsState.value.price ?: 0.0,
                            currency = productDetailsState.value.currency ?: "USD"
                        ) ?: "",
                        modifier = Modifier
                            .padding(top = 2.dp)
                            .UiTracking(
                                testTag = "lbl_price_text${vm.index}",
                            ),
                        fontSize = 12.sp,
                        fontFamily = appFontFamily,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                // The button delegates to the product VM's openShopNow and passes the tile index
                // through.
                ShopNowButtonComposable(
                    modifier = Modifier
                        .wrapContentWidth()
                        .padding(top = 5.dp)
                        .clip(RoundedCornerShape(6.dp)),
                    onClick = vm.productVM::openShopNow,
                    index = vm.index
                )
            }
        }
    }
}

/**
 * Panel under the image, fixed to the image width, with rounded bottom corners and a minimum
 * content height of 72dp, so tiles stay aligned even when text is missing.
 */
@Composable
fun ShowDetailsVertically(
    productDetailsState: MutableState<ProductDetails>,
    vm: ProductItemVM
) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(0.dp, 0.dp, 6.dp, 6.dp))
            .background(Color.White)
            .width(vm.productImageSide.value)
            .wrapContentHeight()
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
        ) {
            // A 1dp grey-blue line separates the image from the text area.
            HorizontalDivider(
                modifier = Modifier.padding(top = 0.dp).fillMaxWidth(),
                thickness = 1.dp,
                color = RunwayColors.baseGreyBlue100
            )
            Column(
                modifier = Modifier.fillMaxWidth().defaultMinSize(minHeight = 72.dp).padding(10.dp),
            ) {
                // Both the name and the prices are drawn only while removeMPCWithDetails is on;
                // without it the panel holds just the divider and the padded minimum-height area.
                if (ABTest.removeMPCWithDetails) {
                    Text(
                        text = productDetailsState.value.name ?: "",
                        modifier = Modifier
                            .UiTracking(
                                testTag = "productDetailsNameText${vm.index}"
                            )
                            .fillMaxWidth(),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = appFontFamily,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                if (ABTest.removeMPCWithDetails) {
                    // This layout keys the sale display on vm.priceAdjusted, which ItemContent
                    // sets, rather than on saleInfo's price-drop check; doNotShowPriceDrop applies
                    // the same availability gate as the horizontal layout.
                    if (vm.priceAdjusted &&
                        (
                                !ABTest.doNotShowPriceDrop ||
                                        (
                                                productDetailsState.value.available == true &&
                                                        productDetailsState.value.catalogRetailerProductActive == true
                                                )
                                )
                    ) {
                        Text(
                            text = StringUtils.formatCurrency(
                                priceStr = productDetailsState.value.minSalePrice.toDoubleOrZero(),
                                currency = productDetailsState.value.currency ?: "USD"
                            ) ?: "",
                            modifier = Modifier
                                .UiTracking(
                                    testTag = "productDetailsCurrentPriceText${vm.index}"
                                )
                                .padding(top = 5.dp)
                                .fillMaxWidth(),
                            color = red500,
                            fontSize = 12.sp,
                            fontFamily = appFontFamily,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                        // The struck-through original price is added under the sale price only
                        // when removeMPC is off.
                        if (!ABTest.removeMPC) {
                            Text(
                                text = StringUtils.formatCurrency(
                                    priceStr = productDetailsState.value.minPrice.toDoubleOrZero(),
                                    currency = productDetailsState.value.currency ?: "USD"
                                ) ?: "",
                                modifier = Modifier
                                    .UiTracking(
                                        testTag = "productDetailsPreviousPriceText${vm.index}"
                                    )
                                    .padding(bottom = 5.dp)
                                    .fillMaxWidth(),
                                fontSize = 12.sp,
                                fontFamily = appFontFamily,
                                textDecoration = TextDecoration.LineThrough,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }
                    } else {
                        // The regular price carries 21dp of bottom padding, so the panel's height
                        // is close to the sale layout's two rows.
                        Text(
                            text = StringUtils.formatCurrency(
                                priceStr = productDetailsState.value.price ?: 0.0,
                                currency = productDetailsState.value.currency ?: "USD"
                            ) ?: "",
                            modifier = Modifier
                                .UiTracking(
                                    testTag = "productDetailsPriceText${vm.index}"
                                )
                                .padding(top = 5.dp, bottom = 21.dp)
                                .fillMaxWidth(),
                            color = RunwayColors.baseGrey700,
                            fontSize = 12.sp,
                            fontFamily = appFontFamily,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }
            }
        }
    }
}

/**
 * Preview of the horizontal details: it builds a product, its LTK state and a full ProductItemVM,
 * with a PRODUCT-type favorite VM, then renders the details from a separate state.
 */
@Preview
@Composable
private fun ShowDetailsHorizontallyPreview() {
    val product = Product(
        "fdsa",
        "https://product-images.example/preview-image",
        "https://product-images.example/preview-image",
        productDetailsId = "fsda"
    )
    val productState = remember {
        mutableStateOf(
            LtkWithProduct(
                LtkWithPublisher(),
                product
            )
        )
    }

    val pdetails = remember {
        ProductDetails().apply {
            id = "fsda"
            advertiserName = "advertiser"
            name = "namenamename"
            price = 324.32
            available = true
        }
    }
    // Attaching the details to the product makes them reachable through the VM's ltkWithProduct
    // and favoriteVM paths.
    product.productDetails = pdetails
    // Remembered so the preview keeps one VM graph across recompositions; the favorite VM keeps
    // only a weak reference to the product state as its creator.
    val productItemVM = remember {
        ProductItemVM(
            index = 0,
            profileVM = ProfileVM(id = UUID.randomUUID().toString()),
            productVM = ProductVM(
                ltkWithProduct = productState,
                onClick = { _, _ -> }
            ),
            favoriteVM = FavoriteVM.create(
                id = productState.value.product.id,
                favoriteType = FavoriteType.PRODUCT,
                ltkWithProduct = productState,
                productCarouselVM = ProductCarouselVM(
                    id = mutableStateOf("fjsadkl"),
                    carouselVM = CarouselVM(),
                    item = ProductCarouselComposableViewHolder.Item(
                        id = "",
                        showPublisher = true,
                        showFavorite = false
                    )
                ),
                source = "preview",
                creator = WeakReference(productState)
            )
        )
    }

    // This separate, empty ProductDetails state is what ShowDetailsHorizontally reads for the name
    // and prices.
    val pdmutableStateOf = remember {
        mutableStateOf(
            ProductDetails()
        )
    }


    ShowDetailsHorizontally(pdmutableStateOf, productItemVM)
}
