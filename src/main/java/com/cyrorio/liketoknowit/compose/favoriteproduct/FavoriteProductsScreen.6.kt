package com.cyrorio.liketoknowit.compose.favoriteproduct

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.System
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.discoverv2.DiscoverV2ProductCard
import com.cyrorio.liketoknowit.compose.discoverv2.discoverV2ProductImageHeight
import com.cyrorio.liketoknowit.compose.productItem.productClick
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsItem
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsItemViewModel
import com.cyrorio.liketoknowit.utilities.StringUtils
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import common.extensions.KotlinExtensions
import models.PriceHistory

@Composable
private fun ConsumerProfileWishPriceLine(wish: Wish) {
    val minSaleDouble = wish.product?.productDetails?.minSalePrice?.toDoubleOrNull()
    // Price falls back from the wish's current price to the parsed min sale price, then to the
    // local price.
    val priceVal = wish.currentPrice
        ?: minSaleDouble
        ?: wish.product?.productDetails?.localPrice
    // A zero or negative price counts as missing, so no price line is drawn.
    if (priceVal == null || priceVal <= 0) return
    val pct = wish.pricePercentChange ?: 0.0
    // A null percent change counts as no change, so only a drop turns the price red.
    val decreased = pct < 0.0
    // Currency defaults to USD; if formatting yields null, nothing is drawn.
    val formatted = StringUtils.formatCurrency(priceVal, wish.currency ?: "USD") ?: return
    Text(
        text = formatted,
        style = RunwayTypography.caption2,
        color = if (decreased) System.red500 else TextColors.stronger,
        modifier = Modifier.padding(top = 4.dp)
    )
}

@Composable
private fun ConsumerProfileDiscoverStyleProductGridCell(
    index: Int,
    wish: Wish,
    state: FavoriteProductsVM,
    showWishHeart: Boolean = true
) {
    // Keyed on the wish and its position so the item and its ComposeView are built once, not on
    // every recomposition; a change to any key rebuilds them.
    val item = remember(wish.id, index, wish.productId) {
        favoriteProductsItemForWish(index, wish, state)
    }
    val model = remember(item) { FavoriteProductsItemViewModel(item, state) }
    val (offer, publisher) = productAndLwpFromWish(wish)
    val composeView = LocalView.current
    val ltkWithProduct =
        remember(offer.id, publisher.ltk.id) { LtkWithProduct(publisher, offer) }
    val clickReference = { productClick(ltkWithProduct, listOf(ltkWithProduct)) }

    DiscoverV2ProductCard(
        position = index,
        product = offer,
        publisher = publisher,
        analyticsClassName = "ConsumerProfileFavoriteProducts",
        modifier = Modifier.fillMaxWidth(),
        imageModifier = Modifier
            .fillMaxWidth()
            .height(discoverV2ProductImageHeight),
        imageCornerRadius = 4.dp,
        priceSlot = {
            ConsumerProfileWishPriceLine(wish)
        },
        favoriteSlot = {
            ConsumerProfileDiscoverStyleProductGridCell(composeView, model)
        },
        showFavoriteOverlay = showWishHeart,
        showShopOverlay = false,
        onNavigationClick = clickReference
    )
}

private fun favoriteProductsItemForWish(
    index: Int,
    wish: Wish,
    state: FavoriteProductsVM
): FavoriteProductsItem.Item {
    // Prefers the home activity as context, else the application context.
    val context =
        RsApplication.appBase.homeActivity ?: RsApplication.appContext
    val composeView = ComposeView(context)
    val pub = wish.ltkWithPublisher?.publisher
    val priceHistory = PriceHistory(
        currency = wish.currency,
        currentPrice = wish.currentPrice
            ?: KotlinExtensions.toDoubleOrZero(wish.product?.productDetails?.minSalePrice),
        previousPrice = wish.previousPrice
            ?: KotlinExtensions.toDoubleOrZero(wish.product?.productDetails?.minPrice)
    )
    return FavoriteProductsItem.Item(
        index,
        composeView,
        wish,
        pub,
        mutableStateOf(priceHistory),
        state.favoritesSearchState.searchQuery
    )
}

/** Builds the product and [LtkWithPublisher] for [DiscoverV2ProductCard] from a wish, creating them when the wish lacks them. */
private fun productAndLwpFromWish(wish: Wish): Pair<Product, LtkWithPublisher> {
    // When the wish has a product, that same object is changed here: missing ids and the
    // back-reference to the wish are written onto it.
    val product = wish.product ?: Product()
    // Fill in ids missing on the product from the wish.
    if (product.id.isNullOrBlank() && !wish.productId.isNullOrBlank()) {
        product.id = wish.productId
    }
    if (product.ltkId.isNullOrBlank() && !wish.ltkId.isNullOrBlank()) {
        product.ltkId = wish.ltkId
    }
    product.wish = wish
    // With no stored publisher, a minimal one is made around this product; productIds lists the id
    // only when it is non-blank.
    val ltkWithPublisher = wish.ltkWithPublisher ?: LtkWithPublisher().apply {
        ltk = Ltk(wish.ltkId ?: "").apply {
            productIds = listOfNotNull(product.id.takeIf { it.isNotBlank() })
            products = mutableListOf(product)
        }
        // Shares the ltk's list instance rather than copying it.
        products = ltk.products
    }
    return product to ltkWithPublisher
}
