/*
 * Draws the creator shop's gift guide and product set cards through one shared layout that differs
 * only in the tracking tag, and loads a set's products on request. The two public card functions
 * pass their arguments straight to SetCard. SetCard stacks a square photo grid, a one-line title
 * and a pluralized product count in a 160 dp column that reacts to taps as a whole.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import models.GiftGuide

/** A gift guide of the creator's shop: its cover photos, title and product count; a tap calls [onClick]. */
@Composable
fun GiftGuideCard(title: String, coverPhotoUrls: List<String>, numberOfProducts: Int, onClick: () -> Unit) =
    SetCard("card_gift_guide", title, coverPhotoUrls, numberOfProducts, onClick)

/** A product set of the creator's shop, drawn like a gift guide card. */
@Composable
fun ProductSetCard(title: String, coverPhotoUrls: List<String>, numberOfProducts: Int, onClick: () -> Unit) =
    SetCard("card_product_set", title, coverPhotoUrls, numberOfProducts, onClick)

/** Loads the products of a product set before its page opens. */
internal suspend fun loadProductSet(set: GiftGuide) {
    // Asks for the full, not skinny, product list with forceRefresh set and the cache feature flag
    // off.
    set.fetchProducts(isSkinny = false, useCacheFeatureFlag = false, forceRefresh = true)
}

/** Up to four cover photos in a 2 x 2 grid over the title and the product count. */
@Composable
private fun SetCard(tag: String, title: String, coverPhotoUrls: List<String>, numberOfProducts: Int, onClick: () -> Unit) {
    // The tracking tag, the fixed width and the click all sit on the outer column, so a tap on the
    // photos, the title or the count runs onClick.
    Column(
        modifier = Modifier
            .UiTracking(tag)
            .width(160.dp)
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Clipping before the background rounds both the grey fill and the photos inside it. The
        // grey shows through the 2 dp gaps between photos.
        Column(
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .background(RunwayColors.baseGreyBlue50),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // At most four URLs are used, two per row. Three URLs give rows [a, b] and [c], and
            // six give the same two full rows as four. An empty list draws no rows at all.
            coverPhotoUrls.take(4).chunked(2).forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                    row.forEach { url ->
                        AsyncImage(
                            model = url,
                            contentDescription = null,
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.weight(1f).aspectRatio(1f),
                        )
                    }
                    // A lone photo in a row gets an empty partner of equal weight, so it stays
                    // half width and square instead of stretching across the row.
                    if (row.size == 1) Box(Modifier.weight(1f))
                }
            }
        }
        Text(
            text = title,
            style = RunwayTypography.subtitle2,
            color = TextColors.stronger,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(horizontal = 2.dp),
        )
        // The count is both the plural quantity and the format argument, so 1 and 12 pick
        // different plural forms and each shows its number.
        Text(
            text = pluralStringResource(R.plurals.products_count, numberOfProducts, numberOfProducts),
            style = RunwayTypography.body2,
            color = TextColors.weak,
            modifier = Modifier.padding(horizontal = 2.dp),
        )
    }
}
