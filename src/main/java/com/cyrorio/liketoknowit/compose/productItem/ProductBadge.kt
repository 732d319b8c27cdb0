/*
 * Decides which single badge, if any, a product tile shows above its image, and draws it. The flow
 * runs from rememberProductBadgeKindForTile, which gathers the sale, price, stock and availability
 * facts from the product, into resolveProductBadgeKind, which picks one kind by fixed priority.
 * ProductBadge then turns that kind into a chip. Two composition locals let callers hide badges or
 * change the chip size without passing extra parameters. Only the sale chip uses the size's height
 * and font size; the price-drop and back-in-stock chips draw their own fixed composables.
 */
package com.cyrorio.liketoknowit.compose.productItem

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.promotion.effectiveRetailerId
import com.cyrorio.liketoknowit.promotion.saleBadgeLabelOr
import com.cyrorio.liketoknowit.utilities.DateFormat
import com.cyrorio.liketoknowit.utilities.DateFormatter

import common.Sales

/** Explicit `BackInStockDate` window (ms). */
private const val BACK_IN_STOCK_WINDOW_MS: Long = 7L * 24 * 60 * 60 * 1000

/** Max width of the sale badge label (dp). */
private const val PRODUCT_SALE_BADGE_TEXT_MAX_WIDTH_DP = 86

/**
 * ProductBadge reads this to decide whether to draw at all: Hidden suppresses every kind, and the
 * Automatic default also suppresses any size whose hideOnAutomatic is true.
 */
val LocalProductBadgeVisibility: ProvidableCompositionLocal<ProductBadgeVisibility> =
    compositionLocalOf { ProductBadgeVisibility.Automatic }
/**
 * Supplies the sale chip's height and font size, and the hideOnAutomatic flag that ProductBadge
 * checks under Automatic visibility.
 */
val LocalProductBadgeSize = compositionLocalOf { ProductBadgeSize.Default }

/**
 * Dropping the font padding removes the extra space above and below the glyphs, so the label can
 * sit centred in the fixed-height sale chip.
 */
private val badgeGlyphCenteringStyle = PlatformTextStyle(includeFontPadding = false)
/**
 * Centres the text within its line height and trims the extra line space on both top and bottom,
 * so the glyphs line up with the 10dp icon.
 */
private val badgeGlyphLineHeightStyle =
    LineHeightStyle(
        alignment = LineHeightStyle.Alignment.Center,
        trim = LineHeightStyle.Trim.Both,
    )

/**
 * Resolves the pre-image badge for product tiles. Sale dominates everything; otherwise
 * out-of-stock hides badges, followed by price drop then recent back-in-stock.
 *
 * @param isAvailable when false, suppress PriceDrop and BackInStock so an OOS state can never
 *   collide with another badge.
 */
fun resolveProductBadgeKind(
    sale: Sales?,
    isPriceAdjusted: Boolean,
    isBackInStock: Boolean,
    isAvailable: Boolean,
): ProductBadgeKind =
    when {
        // The order of branches is the priority. Sale is tested before availability, so sale !=
        // null with isAvailable = false still yields Sale.
        sale != null -> ProductBadgeKind.Sale
        // When not available, both PriceDrop and BackInStock are skipped, even if isPriceAdjusted
        // and isBackInStock are both true.
        !isAvailable -> ProductBadgeKind.None
        // When both alerts apply, PriceDrop wins over BackInStock.
        isPriceAdjusted -> ProductBadgeKind.PriceDrop
        isBackInStock -> ProductBadgeKind.BackInStock
        else -> ProductBadgeKind.None
    }

/**
 * Remembered [resolveProductBadgeKind]: recomputes only when one of its inputs changes.
 */
@Composable
fun rememberProductBadgeKind(
    sale: Sales?,
    isPriceAdjusted: Boolean,
    isBackInStock: Boolean,
    isAvailable: Boolean,
): ProductBadgeKind = remember(sale, isPriceAdjusted, isBackInStock, isAvailable) {
    resolveProductBadgeKind(sale, isPriceAdjusted, isBackInStock, isAvailable)
}

/**
 * Resolves the [Sales] entry for this tile by the product's effective retailer id.
 */
fun productSaleForTile(ltkWithPublisher: LtkWithPublisher, product: Product): Sales? {
    // A product with no effective retailer id can never get a Sale badge, because the sale lookup
    // is skipped.
    val retailerId = product.effectiveRetailerId() ?: return null
    return ltkWithPublisher.getSaleForProducts(retailerId)
}

/**
 * Derives the pre-image badge for a catalog tile. Price-drop and back-in-stock are gated behind
 * [ABTest.showBackInStockAndPriceDropAlert]; OOS suppresses those alerts but does not hide sale.
 */
@Composable
fun rememberProductBadgeKindForTile(ltkWithPublisher: LtkWithPublisher, product: Product): ProductBadgeKind {
    val sale = productSaleForTile(ltkWithPublisher, product)
    val productDetails = product.productDetails
    // The flag is read on every composition, but it is not a remember key. The remembered results
    // below only pick up a changed flag when their other keys change.
    val abTestEnabled = ABTest.showBackInStockAndPriceDropAlert
    val currentPrice = productDetails?.currentPrice
    val previousPrice = productDetails?.previousPrice
    // Worked example: previous 50.0 and current 40.0 gives true. Current 50.0 gives false, because
    // an equal price is not a drop. Either price missing also gives false.
    val isPriceAdjusted =
        remember(productDetails, currentPrice, previousPrice) {
            // A current price of -1.0 is excluded explicitly, so it never produces a price drop;
            // only a current price below the previous price counts.
            abTestEnabled &&
                previousPrice != null &&
                currentPrice != null &&
                currentPrice != -1.0 &&
                currentPrice < previousPrice
        }
    val backInStockDate = productDetails?.backInStockDate
    val availability = productDetails?.available
    val isBackInStock =
        remember(productDetails, backInStockDate, availability) {
            // An unknown availability (null) counts as not available, so it never yields
            // back-in-stock.
            abTestEnabled && isBackInStockWithinSevenDays(backInStockDate, availability == true)
        }
    // Treat the product as available until ProductDetails arrives.
    val catalogActive = productDetails?.catalogRetailerProductActive
    // Worked example: with details loaded, available = true but catalogRetailerProductActive =
    // null gives false. That leaves None, unless there is a sale.
    val isAvailable = remember(productDetails, availability, catalogActive) {
        productDetails == null || (availability == true && catalogActive == true)
    }
    return rememberProductBadgeKind(sale, isPriceAdjusted, isBackInStock, isAvailable)
}

/**
 * Returns true only for an available product whose date parses and is at most seven days before
 * now. Worked example: back in stock 3 days ago gives true, 8 days ago gives false. A future date
 * also gives true.
 */
fun isBackInStockWithinSevenDays(backInStockDate: String?, isAvailable: Boolean): Boolean {
    if (!isAvailable) return false
    if (backInStockDate.isNullOrEmpty()) return false
    return try {
        // Any exception from parsing with the given format makes the result false, rather than
        // propagating.
        val backInStockTime = DateFormatter.getTimeInMills(backInStockDate, DateFormat.WISH_COUNT_DATE_FORMAT)
        System.currentTimeMillis() <= backInStockTime + BACK_IN_STOCK_WINDOW_MS
    } catch (_: Exception) {
        false
    }
}

/**
 * Draws the chip for [kind]. Draws nothing for [ProductBadgeKind.None], or when
 * [LocalProductBadgeVisibility] hides it (Automatic hides sizes with
 * [ProductBadgeSize.hideOnAutomatic]).
 */
@Composable
fun ProductBadge(
    kind: ProductBadgeKind,
    modifier: Modifier = Modifier,
    sale: Sales? = null,
) {
    // None returns before the composition locals are read, so nothing is drawn and no size is
    // consulted.
    if (kind == ProductBadgeKind.None) {
        return
    }
    val badgeVisibility = LocalProductBadgeVisibility.current
    val size = LocalProductBadgeSize.current
    if (badgeVisibility == ProductBadgeVisibility.Hidden) {
        return
    }
    if (badgeVisibility == ProductBadgeVisibility.Automatic &&
        size.hideOnAutomatic
    ) {
        return
    }
    // The None branch keeps the when exhaustive over the enum. The early return above already
    // covers it.
    when (kind) {
        ProductBadgeKind.None -> Unit
        // With no sale object, or a null badgeText, the chip falls back to the default label.
        ProductBadgeKind.Sale -> SaleBadgeChip(modifier, size, sale?.badgeText)
        ProductBadgeKind.PriceDrop -> PriceDropBadgeChip(modifier)
        ProductBadgeKind.BackInStock -> BackInStockBadgeChip(modifier)
    }
}

/** Draws the tile sale badge. */
@Composable
private fun SaleBadgeChip(
    modifier: Modifier,
    size: ProductBadgeSize,
    badgeText: String?,
) {
    // The localized default label is passed to saleBadgeLabelOr as its alternative to the sale's
    // own text.
    val displayText = saleBadgeLabelOr(badgeText, stringResource(R.string.sale_badge_default))
    LtkTheme {
        // The height comes from the size, and the minimum width equals that height. A very short
        // label therefore still gives a chip at least as wide as it is tall.
        Row(
            modifier =
                modifier
                    .UiTracking("bdg_product_sale")
                    .height(size.height)
                    .defaultMinSize(minWidth = size.height)
                    .clip(RoundedCornerShape(6.dp))
                    .background(RunwayColors.app.saleOrangeBadge)
                    .padding(horizontal = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon is decorative, so it has no content description. Its size is a fixed 10dp,
            // whatever the badge size.
            Image(
                painter = painterResource(R.drawable.ic_deal_sale_badge),
                contentDescription = null,
                modifier = Modifier
                    .UiTracking("img_deal_sale_badge")
                    .size(10.dp),
            )
            // The label is capped at PRODUCT_SALE_BADGE_TEXT_MAX_WIDTH_DP and kept to one line.
            // Longer sale text is cut off with an ellipsis instead of widening the chip.
            Text(
                text = displayText,
                modifier =
                    Modifier
                        .UiTracking("lbl_product_sale_badge_text")
                        .padding(start = 3.dp)
                        .widthIn(max = PRODUCT_SALE_BADGE_TEXT_MAX_WIDTH_DP.dp),
                color = RunwayColors.baseWhite,
                style = LocalTextStyle.current.copy(
                    platformStyle = badgeGlyphCenteringStyle,
                    lineHeightStyle = badgeGlyphLineHeightStyle,
                ),
                fontSize = size.fontSize,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/** Draws the pre-image price-drop chip. */
@Composable
private fun PriceDropBadgeChip(modifier: Modifier) {
    // The shape arguments run top-start, top-end, bottom-end, bottom-start. So only the top-start
    // and bottom-end corners are rounded.
    Box(
        modifier =
            modifier
                .wrapContentWidth()
                .wrapContentHeight()
                .clip(RoundedCornerShape(6.dp, 0.dp, 6.dp, 0.dp)),
    ) {
        ProductPriceDropBadgeComposable()
    }
}

/** Draws the pre-image recently-back-in-stock chip. */
@Composable
private fun BackInStockBadgeChip(modifier: Modifier) {
    // Uses the same corner shape as the price-drop chip, so the two alerts match on the tile.
    Box(
        modifier =
            modifier
                .wrapContentWidth()
                .wrapContentHeight()
                .clip(RoundedCornerShape(6.dp, 0.dp, 6.dp, 0.dp)),
    ) {
        BackInStockBadgeComposable()
    }
}
