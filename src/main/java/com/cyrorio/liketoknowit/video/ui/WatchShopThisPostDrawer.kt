/*
 * Shows a post's products in a two-column grid, hosted either in a dark modal bottom sheet or in a
 * light full-screen view, with both hosts passing a theme and padding choices to one shared body.
 * The body collects products and wishes from the player view model and merges them into the
 * publisher's product objects, writing the merged list back onto the publisher and its LTK. Two
 * effects then attach wishes and fetch missing details by mutating those objects in place, and
 * bump a counter that forces every tile to recompose. Products are split into exact and similar
 * sections, followed by a disclosure footer. Each tile works out its sale, price-drop and
 * back-in-stock state from the product details, opens the product when tapped and toggles the
 * wishlist from its bookmark badge.
 */
package com.cyrorio.liketoknowit.video.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.customshapes.TopEndCornerShape
import com.cyrorio.liketoknowit.compose.productItem.BackInStockBadgeComposable
import com.cyrorio.liketoknowit.compose.productItem.showAddToWishList
import com.cyrorio.liketoknowit.compose.productItem.ProductPriceDropBadgeComposable
import com.cyrorio.liketoknowit.compose.productItem.wishBookmarkBadgeDiameter
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.FavoriteObserversAndDelegates
import com.cyrorio.liketoknowit.compose.theme.getColor
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.shopnow.ShopNow
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.patcher.AvailableSale
import com.cyrorio.liketoknowit.promotion.effectiveRetailerId
import com.cyrorio.liketoknowit.utilities.DateFormat
import com.cyrorio.liketoknowit.utilities.DateFormatter
import com.cyrorio.liketoknowit.utilities.StringUtils
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import common.Sales
import common.extensions.KotlinExtensions.nullIfBlank
import common.extensions.KotlinExtensions.toDoubleOrZero
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import models.ProductDetails
import models.flows.video.viewmodels.CreatorVideoVM

/**
 * Watch tab "Shop this post" bottom sheet. Lists the tagged products of the post shown in the
 * player, with a loading indicator while the product list is still empty.
 *
 * @param item The [CreatorVideoVM] whose products are shown
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WatchShopThisPostDrawer(item: CreatorVideoVM, ltkWithPublisher: LtkWithPublisher, onDismiss: () -> Unit) {
    // With skipPartiallyExpanded = false the sheet can rest at a partial height before being
    // dragged to full height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = false)
    // The same ShopDrawerTheme fields drive every color in the shared body, so the drawer and the
    // full-screen variant differ only in theme, top padding and status-bar handling.
    val theme = ShopDrawerTheme.Dark
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = theme.surface,
        dragHandle = { BottomSheetDefaults.DragHandle(color = theme.onSurface.copy(alpha = 0.35f)) },
        modifier = Modifier.UiTracking("watch_shop_this_post_drawer")
    ) {
        // The Box stacks the close button over the grid, so the grid's top padding is what keeps
        // its first row from sitting under the button.
        Box(modifier = Modifier.fillMaxWidth()) {
            IconButton(
                onClick = onDismiss,
                modifier = Modifier.align(Alignment.TopEnd).padding(top = 4.dp, end = 8.dp)
                    .UiTracking(
                        "watch_drawer_close",
                        trackingClass = "Clickable",
                        trackingComponent = "WatchShopDrawerClose",
                        trackingSection = "WatchShopDrawer",
                    ),
            ) {
                Icon(
                    Icons.Filled.Close,
                    contentDescription = stringResource(R.string.watch_drawer_close_cd),
                    tint = theme.onSurface,
                )
            }
            // 40.dp top padding clears the overlaid close button, and status-bar insets are not
            // applied to the grid inside the sheet.
            ShopThisPostGridContent(
                vm = item,
                publisher = ltkWithPublisher,
                theme = theme,
                topPadding = 40.dp,
                applyStatusBarsPadding = false,
            )
        }
    }
}

/**
 * Full-screen, light-themed variant of [WatchShopThisPostDrawer] with its own close button.
 * Shares the product body with the drawer via [ShopThisPostGridContent].
 */
@Composable
fun ShopAllProductsScreen(item: CreatorVideoVM, ltkWithPublisher: LtkWithPublisher, onClose: () -> Unit) {
    // Light theme for the full-screen variant; everything else about the body comes from the
    // shared grid composable.
    val theme = ShopDrawerTheme.Light
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(theme.surface)
            .UiTracking("shop_all_products_screen"),
    ) {
        // The close button gets statusBarsPadding here because this screen fills the window, which
        // matches the grid receiving applyStatusBarsPadding = true below.
        IconButton(
            onClick = onClose,
            modifier = Modifier.align(Alignment.TopEnd).statusBarsPadding().padding(top = 4.dp, end = 8.dp)
                .UiTracking(
                    "shop_all_products_close",
                    trackingClass = "Clickable",
                    trackingComponent = "ShopAllProductsClose",
                    trackingSection = "ShopAllProductsScreen",
                ),
        ) {
            Icon(
                Icons.Filled.Close,
                contentDescription = stringResource(R.string.watch_drawer_close_cd),
                tint = theme.onSurface,
            )
        }
        // 48.dp rather than the drawer's 40.dp, added on top of the status-bar inset, leaves room
        // for the close button in the full-screen layout.
        ShopThisPostGridContent(
            vm = item,
            publisher = ltkWithPublisher,
            theme = theme,
            topPadding = 48.dp,
            applyStatusBarsPadding = true,
        )
    }
}

/**
 * Shared body for [WatchShopThisPostDrawer] and [ShopAllProductsScreen]. Observes the products
 * and wishes from [vm], attaches wishes to the products, loads missing product details, and
 * renders the exact/similar sections plus the disclosure footer.
 */
@Composable
private fun ShopThisPostGridContent(
    vm: CreatorVideoVM,
    publisher: LtkWithPublisher,
    theme: ShopDrawerTheme,
    topPadding: Dp,
    applyStatusBarsPadding: Boolean,
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so the
    // sheet does not keep observing both flows while in the background.
    val productsState by vm.products.collectAsStateWithLifecycle()
    val wishesState by vm.wishes.collectAsStateWithLifecycle()

    // Reuse the publisher's existing products where possible, convert the rest from the player's
    // models, and store the resulting list back on the publisher and its LTK.
    val productIds = productsState.map { it.id }
    // The cache is keyed on the id list rather than on the product objects, so an emission with
    // the same ids in the same order reuses the previous list and skips the write-back. For
    // example, ids [a, b] followed by [a, b] hits the cache, while [a, b, c] rebuilds the list.
    val products = remember(publisher, productIds) {
        // Reusing an existing publisher instance keeps any wish or details already set on it; only
        // ids the publisher lacks are converted into a fresh Product with fromKtor.
        val merged = productsState.map { product ->
            publisher.products?.firstOrNull { it.id == product.id }
                ?: com.cyrorio.liketoknowit.discover.model.Product().fromKtor(product)
        }
        // Each toMutableList call builds a separate list, so the publisher and its LTK hold
        // different lists that point at the same product instances.
        publisher.products = merged.toMutableList()
        publisher.ltk.products = merged.toMutableList()
        merged
    }
    // Bumped after wishes or details are written onto the products, so the tiles recompose.
    var productUpdates by remember { mutableStateOf(0) }

    // Attach the matching wish to products that don't carry one yet.
    LaunchedEffect(products, wishesState) {
        // Products are mutated in place rather than copied; bumping productUpdates recomposes
        // the tiles so a newly attached wish shows up.
        products.forEach { p ->
            if (p.wish == null) {
                // The wishes flow takes priority; the wish carried on the player's own product
                // model is used only when the flow has no entry for that id.
                val wish =
                    wishesState.firstOrNull { it.productId == p.id }
                        ?: productsState.firstOrNull { it.id == p.id }?.wish
                // Removed wishes and wishes with a blank productId are skipped, so they never make
                // a product read as wished.
                if (wish != null && !wish.removed && wish.productId.isNotBlank()) {
                    // The wish is copied field by field into the wishcollection Wish type that the
                    // product's wish property holds; fields not listed here are not carried over.
                    val safeWish = com.cyrorio.liketoknowit.wishcollection.model.Wish().apply {
                        id = wish.id
                        ltkId = wish.ltkId
                        productId = wish.productId
                        productDetailsId = wish.productDetailsId
                        retailerId = wish.retailerId
                        pricePercentChange = wish.pricePercentChange
                        currency = wish.currency
                        currentPrice = wish.currentPrice
                        previousPrice = wish.previousPrice
                        dateWishedFor = wish.dateWishedFor
                        dateWishUpdated = wish.dateWishUpdated
                        removed = wish.removed
                    }
                    p.wish = safeWish
                    // Any change in this counter reaches every tile through key(productUpdates) in
                    // the grid, not only the tile whose product changed.
                    productUpdates++
                }
            }
        }
    }

    // Fetch details for products that don't have them yet.
    LaunchedEffect(products) {
        // Only products that lack details but have a non-blank details id are requested, and
        // distinct removes repeated ids, so ids d1, d1, d2 lead to one request for [d1, d2].
        val detailIds = products
            .filter { it.productDetails == null && !it.productDetailsId.isNullOrBlank() }
            .mapNotNull { it.productDetailsId }
            .distinct()
        // With nothing to fetch the effect ends without switching dispatchers.
        if (detailIds.isEmpty()) return@LaunchedEffect
        // The fetch runs on the IO dispatcher; if the product list changes or the body leaves
        // composition, the effect is cancelled and its result is dropped.
        val fetched = withContext(Dispatchers.IO) { fetchShopThisPostProducts(detailIds) }
        // Fetched details are matched back to products by productDetailsId, and each match bumps
        // the counter so the tiles rebuild with the new name, price and badges.
        fetched.forEach { details ->
            products.firstOrNull { it.productDetailsId == details.id }?.let { product ->
                product.productDetails = details
                productUpdates++
                // Back-fill the image from the fetched details when it isn't blank.
                details.imageUrl?.takeIf { it.isNotBlank() }?.let { product.imageUrl = it }
            }
        }
    }

    // The comparison ignores case, so "exact" and "Exact" both count, and the second filter is the
    // exact complement, so each product lands in exactly one section.
    val exactProducts = products.filter { it.matching.equals("EXACT", ignoreCase = true) }
    val similarProducts = products.filter { !it.matching.equals("EXACT", ignoreCase = true) }

    // An empty merged list is treated as still loading, so the spinner stays until the player's
    // product flow emits a non-empty list.
    if (products.isEmpty()) {
        // Loading state.
        val imageModifier = Modifier.fillMaxWidth().padding(top = topPadding, bottom = 48.dp)
            .let { if (applyStatusBarsPadding) it.then(Modifier.statusBarsPadding()) else it }
        Box(
            modifier = imageModifier,
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(color = theme.progressColor)
        }
        // Returning early means the grid and its footer are not composed at all while loading.
        return
    }

    // Navigation-bar padding always applies, status-bar padding applies only in full-screen, and
    // topPadding is added after those insets, so it stacks on top of them.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = Modifier.fillMaxWidth().navigationBarsPadding()
            .let { if (applyStatusBarsPadding) it.then(Modifier.statusBarsPadding()) else it }
            .padding(top = topPadding),
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        if (exactProducts.isNotEmpty()) {
            // maxLineSpan makes the header fill both columns, so the section's first tiles start
            // on a new row.
            item(span = { GridItemSpan(maxLineSpan) }) {
                WatchDrawerSectionHeader(stringResource(R.string.watch_drawer_exact_products), theme.onSurface)
            }
            // The section prefix keeps lazy-grid keys apart across the two items calls. Wrapping
            // each tile in key(productUpdates) discards and rebuilds its composition, including
            // its remembered sale and price values, whenever the counter changes, which is how the
            // in-place mutations become visible.
            items(exactProducts, key = { "exact-${it.id}" }) { product ->
                key(productUpdates) { WatchDrawerProductTile(product, publisher, vm.post.id, theme) }
            }
        }

        // Mirrors the exact section for every product whose matching value is not "EXACT".
        if (similarProducts.isNotEmpty()) {
            item(span = { GridItemSpan(maxLineSpan) }) {
                WatchDrawerSectionHeader(stringResource(R.string.watch_drawer_similar_products), theme.onSurface)
            }
            items(similarProducts, key = { "similar-${it.id}" }) { product ->
                key(productUpdates) { WatchDrawerProductTile(product, publisher, vm.post.id, theme) }
            }
        }

        // Disclosure footer spans both columns so it reads as a single centered line of copy.
        item(span = { GridItemSpan(maxLineSpan) }) {
            // The muted theme color is faded further inside the footer.
            WatchDrawerPaidLinksFooter(theme.mutedOnSurface)
        }
    }
}

/**
 * Full-width section title with small side insets that line up with the tile content.
 */
@Composable
private fun WatchDrawerSectionHeader(text: String, color: Color) {
    Text(
        text = text,
        style = RunwayTypography.heading4,
        color = color,
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 4.dp, end = 4.dp, top = 8.dp, bottom = 4.dp),
    )
}

/**
 * "Paid links" disclosure rendered once at the bottom of the drawer.
 */
@Composable
private fun WatchDrawerPaidLinksFooter(mutedColor: Color) {
    // The row fills the width and centers its text across both grid columns.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp, bottom = 4.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
    ) {
        // Alpha 0.55 is applied on top of the theme's muted color, so the disclosure reads lighter
        // than the price text.
        Text(
            text = stringResource(R.string.paid_links),
            color = mutedColor.copy(alpha = 0.55f),
            style = RunwayTypography.caption2.copy(fontWeight = FontWeight.Normal),
        )
    }
}

/**
 * One product cell in the drawer: square image tile (image + back-in-stock top-start + price-drop
 * or sale badge top-end + wishlist bottom-end) that opens the product when tapped, then the
 * product name and a sale-aware price line.
 */
@Composable
internal fun WatchDrawerProductTile(
    product: com.cyrorio.liketoknowit.discover.model.Product,
    publisher: LtkWithPublisher,
    postId: String,
    theme: ShopDrawerTheme,
) {
    // Read on every composition rather than remembered, so the bookmark shows the latest wish
    // after a counter-driven rebuild or a toggle.
    val wished = product.isWishedFor()
    val context = LocalContext.current
    val details = product.productDetails
    val name = details?.name ?: ""
    // The keys include product and detail fields that are mutated in place; their values are
    // captured at this composition, and the key(productUpdates) rebuild in the grid also discards
    // these cached values.
    val sale = remember(product, product.retailerId, details?.retailerId) {
        resolveSaleForProduct(product)
    }
    val isAPriceDrop = remember(details, details?.previousPrice, details?.currentPrice) {
        isPriceAdjusted(details)
    }
    val isBackInStock = remember(details, details?.backInStockDate, details?.available) {
        isBackInStockWindow(product)
    }
    // Both flags must be true; a null value for either one counts as unavailable.
    val isProductAvailable = details?.available == true && details?.catalogRetailerProductActive == true

    // Remembering the lambda gives clickable a stable instance; isAPriceDrop is one of the keys
    // because its value is passed to browseProduct.
    val onTileClick: () -> Unit = remember(postId, publisher, product, context, isAPriceDrop) {
        {
            // The tap is logged against the post id before the product page is opened.
            EventTrackingManager.logWatchTabRailAction("shop-this-post-product", postId)
            ShopNow.browseProduct(
                LtkWithProduct(publisher, product),
                context,
                ShopNow.UserClickView.IMAGE,
                ShopNow.Source.NEW_PRODUCT_CARD,
                isAPriceDrop,
            )
        }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onTileClick)
            .UiTracking(
                "watch_drawer_product_tile",
                trackingClass = "Clickable",
                trackingComponent = "WatchShopDrawerProductTile",
                trackingSection = "WatchShopDrawer",
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // BoxWithConstraints exposes maxWidth, the tile's side length, which sizes both the sale
        // corner and the bookmark badge relative to the tile.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(RoundedCornerShape(8.dp))
                .background(theme.tileBackground),
        ) {
            // The product's own image is preferred, with the details image as a fallback; the
            // details fetch may also write its image onto the product.
            val imageUrl = product.imageUrl ?: details?.imageUrl
            // When there is no image URL the tile shows only its background color.
            if (!imageUrl.isNullOrBlank()) {
                // When the name is empty the content description is null, so accessibility
                // services skip the image rather than read an empty label.
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(imageUrl)
                        .crossfade(true)
                        .build(),
                    contentDescription = name.ifEmpty { null },
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1f),
                    contentScale = ContentScale.Crop,
                )
            }

            // The back-in-stock badge sits top-start, so it never collides with the price-drop or
            // sale badge at top-end.
            if (isBackInStock) {
                Box(modifier = Modifier.align(Alignment.TopStart)) {
                    BackInStockBadgeComposable()
                }
            }

            // The price-drop badge needs both a drop and availability. Otherwise the sale badge is
            // shown when one exists, so a dropped but unavailable product on sale shows the sale
            // badge instead.
            if (isAPriceDrop && isProductAvailable) {
                Box(modifier = Modifier.align(Alignment.TopEnd)) {
                    ProductPriceDropBadgeComposable()
                }
            } else if (sale != null) {
                // Sale badge in the top-end corner of the image.
                DrawerSaleBadge(sale, maxWidth, Modifier.align(Alignment.TopEnd))
            }

            // Wishlist bookmark badge at the bottom-end of the image: tap toggles the wish,
            // long-press opens add-to-list and wishes the product if it isn't already.
            val updateBookmark: () -> Unit = remember(product) { { FavoriteObserversAndDelegates.favoriteProductOptimistic(product) } }
            // The isWishedFor check runs when add-to-list calls back, not at composition, so a
            // product wished in the meantime is not toggled off.
            val onLongClick: () -> Unit = remember(product, updateBookmark) {
                {
                    showAddToWishList(product) {
                        if (!product.isWishedFor()) updateBookmark()
                    }
                }
            }

            // The badge diameter is derived from the tile width by the shared helper, so it scales
            // with the grid cell.
            WatchDrawerBookmarkButton(
                isWished = wished,
                onToggle = updateBookmark,
                diameter = wishBookmarkBadgeDiameter(maxWidth),
                modifier = Modifier.align(Alignment.BottomEnd),
                onLongClick = onLongClick,
            )
        }

        // The spacer is added only along with the name, so a tile without a name puts the price
        // line directly under the image.
        if (name.isNotEmpty()) {
            Spacer(Modifier.height(6.dp))
            Text(
                text = name,
                style = RunwayTypography.body2,
                color = theme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }

        // The price line receives the same drop and availability flags as the badges, so the badge
        // and the price stay consistent.
        DrawerTilePrice(details, isAPriceDrop, isProductAvailable, theme)
    }
}

/** The sale badge for the tile: a small filled sale tag when the new badge treatment is on,
 * otherwise a colored corner sized to the thumbnail. */
@Composable
private fun DrawerSaleBadge(sales: Sales, imageSide: Dp, modifier: Modifier) {
    // The A/B flag is read at composition and picks one of two unrelated badge styles.
    if (ABTest.showNewSalePostBadgeTreatment) {
        Box(
            modifier = modifier
                .size(DpSize(16.dp, 16.dp))
                .clip(RoundedCornerShape(0.dp, 6.dp, 0.dp, 6.dp))
                .background(RunwayColors.app.saleOrangeBadge),
            contentAlignment = Alignment.Center,
        ) {
            // The description uses badgeText when it is not blank and falls back to promoTitle
            // otherwise.
            Image(
                painter = painterResource(R.drawable.ic_product_sale_badge),
                contentDescription = sales.badgeText?.nullIfBlank() ?: sales.promoTitle,
                modifier = Modifier.size(10.dp),
                contentScale = ContentScale.Fit,
            )
        }
    } else {
        // The corner shape is sized to the full image side and aligned top-end, filled with the
        // sale's promo color.
        TopEndCornerShape(
            modifier.size(imageSide),
            0.dp,
            0.dp,
            getColor(sales.promoColor),
        )
    }
}

/**
 * Sale-aware price line under the tile name: on a price drop show the regular price struck through
 * in muted gray plus the sale price in bold red; otherwise a single gray currency string.
 * Renders nothing when there's no usable price.
 */
@Composable
private fun DrawerTilePrice(
    details: ProductDetails?,
    isAPriceDrop: Boolean,
    isProductAvailable: Boolean,
    theme: ShopDrawerTheme,
) {
    // Without details there is no price line, for example while the details fetch is still
    // pending.
    if (details == null) return
    // The USD fallback applies only to the struck-through branch; the single-price branch formats
    // straight from details.
    val currency = details.currency ?: "USD"

    // A single price is shown when there is no drop, or when the doNotShowPriceDrop flag is on and
    // the product is unavailable. With that flag off, a drop shows the two-price row even for an
    // unavailable product.
    if (!isAPriceDrop || (ABTest.doNotShowPriceDrop && !isProductAvailable)) {
        val formatted = StringUtils.formatCurrency(details) ?: ""
        if (formatted.isEmpty()) return
        Text(
            text = formatted,
            style = RunwayTypography.body2,
            color = theme.mutedOnSurface,
            modifier = Modifier.padding(top = 2.dp),
        )
    } else {
        val regular = StringUtils.formatCurrency(details.minPrice.toDoubleOrZero(), currency) ?: ""
        val onSale = StringUtils.formatCurrency(details.minSalePrice.toDoubleOrZero(), currency) ?: ""
        Row(
            modifier = Modifier.padding(top = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Each half of the row is skipped on its own when its formatted string is empty.
            if (regular.isNotEmpty()) {
                Text(
                    text = regular,
                    style = RunwayTypography.body2,
                    color = theme.mutedOnSurface,
                    textDecoration = TextDecoration.LineThrough,
                )
            }
            // The start padding separates the sale price from the struck-through price when both
            // are shown.
            if (onSale.isNotEmpty()) {
                Text(
                    text = onSale,
                    style = RunwayTypography.body2.copy(fontWeight = FontWeight.Bold),
                    color = com.galnerel.runway.foundations.System.red500,
                    modifier = Modifier.padding(start = 6.dp),
                )
            }
        }
    }
}

/**
 * Looks up the available sale for the product's effective retailer id.
 */
private fun resolveSaleForProduct(product: com.cyrorio.liketoknowit.discover.model.Product): Sales? {
    // A product with no effective retailer id gets no sale, and therefore no sale badge.
    val retailerId = product.effectiveRetailerId() ?: return null
    // Takes the first sale returned for that retailer; an empty result gives null.
    return AvailableSale.getInstance().get(listOf(retailerId)).firstOrNull()
}

/** True when both prices are known, the current price isn't -1, and the current price is lower. */
fun isPriceAdjusted(details: ProductDetails?): Boolean {
    // For example, previous 50.0 and current 40.0 gives true, current 60.0 gives false, and a
    // missing price on either side gives false.
    val previous = details?.previousPrice ?: return false
    val current = details.currentPrice ?: return false
    if (current == -1.0) return false
    // Only a lower current price counts; a price increase does not read as adjusted.
    return current < previous
}

/**
 * Parses backInStockDate with WISH_COUNT_DATE_FORMAT and returns true when the product is
 * available and now is no later than that time plus 604,800,000 ms. A date six days ago gives true
 * and one eight days ago gives false; a future date also gives true.
 */
private fun isBackInStockWindow(product: com.cyrorio.liketoknowit.discover.model.Product): Boolean {
    val details = product.productDetails ?: return false
    // An empty date string is treated the same as a missing one.
    val backInStockDate = details.backInStockDate?.takeIf { it.isNotEmpty() } ?: return false
    val timeInMillis = DateFormatter.getTimeInMills(
        backInStockDate,
        DateFormat.WISH_COUNT_DATE_FORMAT,
    )
    // Within seven days of the back-in-stock date.
    return details.available == true && System.currentTimeMillis() <= timeInMillis + (7 * 24 * 60 * 60 * 1000L)
}

/**
 * White circular wishlist bookmark badge overlaid on a tile's image, with a solid glyph when the
 * product is wished for and a light one otherwise. Tap calls [onToggle], long-press [onLongClick].
 */
@Composable
private fun WatchDrawerBookmarkButton(
    isWished: Boolean,
    onToggle: () -> Unit,
    diameter: Dp,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
) {
    // combinedClickable handles both the tap and the long-press; when onLongClick is null only the
    // tap is handled. The tracking id switches with the wished state.
    Box(
        modifier = modifier
            .size(diameter)
            .clip(CircleShape)
            .background(Color.White)
            .combinedClickable(
                onLongClickLabel = stringResource(R.string.add_to_list_long_press_label),
                onLongClick = onLongClick,
                onClick = onToggle)
            .UiTracking(
                if (isWished) "watch_drawer_bookmark_on" else "watch_drawer_bookmark_off",
                trackingClass = "Clickable",
                trackingComponent = "WatchShopDrawerBookmark",
                trackingSection = "WatchShopDrawer",
            ),
        contentAlignment = Alignment.Center,
    ) {
        // The glyph is half the badge diameter, so a 32.dp badge draws a 16.dp icon, and the
        // description changes to match the action a tap would take.
        Icon(
            painter = painterResource(
                if (isWished) R.drawable.ic_bookmark_solid_vector else R.drawable.ic_bookmark_light_vector,
            ),
            contentDescription = stringResource(
                if (isWished) R.string.watch_drawer_remove_from_wishlist_cd else R.string.watch_drawer_add_to_wishlist_cd,
            ),
            modifier = Modifier.size(diameter * 0.5f),
            tint = Color.Black,
        )
    }
}
