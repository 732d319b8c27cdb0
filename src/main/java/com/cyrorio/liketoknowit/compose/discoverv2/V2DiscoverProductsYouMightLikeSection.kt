/*
 * Draws the "products you might like" section from the view model's list of product and feed-item
 * pairs, and draws nothing when that list is empty. A white, padded column carries the section's
 * tracking attributes and holds a title, a subtitle and a fixed-height horizontal lazy row of
 * product cards. Each card gets its position, its pair and the same tracking section as the
 * column.
 */
package com.cyrorio.liketoknowit.compose.discoverv2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.discover.DiscoverDataVM
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * Section header followed by a horizontal row of product cards.
 * Nothing is shown when the list is empty.
 */
@Composable
internal fun V2DiscoverProductsYouMightLikeSection(state: DiscoverDataVM) {
    val rows = state.v2DiscoverProductsYouMightLike.value
    // The empty check comes before any layout, so an empty list leaves no header, padding or
    // spacing behind.
    if (rows.isEmpty()) {
        return
    }

    // Read once so the section modifier and every card share one section value.
    val uiTrackingSection = state.uiTrackingSection

    val sectionModifier = Modifier
        .fillMaxWidth()
        .background(color = RunwayColors.baseWhite)
        .padding(horizontal = 16.dp, vertical = 8.dp)
        .UiTracking(
            testTag = "V2DiscoverProductsYouMightLike",
            trackingAttrs = mapOf("type" to "Section", "section" to "${uiTrackingSection}", "additionalProps" to "${mapOf("data-discover-surface" to "discover_plus")}"),
        )

    Column(
        modifier = sectionModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.discover_v2_products_you_might_like_title),
            color = TextColors.stronger,
            style = RunwayTypography.subtitle2,
        )
        Text(
            text = stringResource(R.string.discover_v2_products_you_might_like_subtitle),
            modifier = Modifier.padding(top = 4.dp),
            color = TextColors.weak,
            style = RunwayTypography.caption2,
        )

        // Padding is applied after height, so the 12dp top padding sits inside the 286dp and the
        // cards get 274dp.
        val rowModifier = Modifier
            .fillMaxWidth()
            .height(286.dp)
            .padding(top = 12.dp)
            .testTag("V2DiscoverProductsYouMightLike")

        LazyRow(
            modifier = rowModifier,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            itemsIndexed(
                items = rows,
                key = { index, (product, _) -> "${index}_${product.id}" },
            ) { index, (product, feedLtk) ->
                DiscoverV2ProductCard(
                    index = index,
                    product = product,
                    lwp = feedLtk,
                    trackingSection = uiTrackingSection,
                    modifier = Modifier.width(discoverV2ProductCardWidth),
                )
            }
        }
    }
}
