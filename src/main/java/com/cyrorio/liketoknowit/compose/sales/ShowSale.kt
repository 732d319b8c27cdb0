/*
 * Places a sale banner for an item inside a padded box, choosing the test tag and the corner by
 * the new sale badge A/B flag.
 */
package com.cyrorio.liketoknowit.compose.sales

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.featureflag.ABTest

import common.Sales

@Composable
fun LtkWithPublisher.ShowSale(padding: PaddingValues, sales: Sales?) {
    // One modifier serves both branches: it attaches the tracking tag and attributes, sizes to the
    // content, then applies the caller's padding.
    val salePaddingModifier = Modifier.UiTracking(
        testTag = "${if (ABTest.showNewSalePostBadgeTreatment) "bnr_new_sale_banner" else "bnr_sale_banner"}",
        trackingAttrs = mapOf("componentName" to "SaleBanner", "componentType" to "Box", "feedContainer" to "LtkHeroImage")
    ).wrapContentWidth().wrapContentHeight().padding(padding)
    // With the treatment on, the banner sits in the top start corner; otherwise it sits in the top
    // end corner, with the same banner content.
    if (ABTest.showNewSalePostBadgeTreatment) {
        Box(modifier = salePaddingModifier, contentAlignment = Alignment.TopStart) {
            SaleBannerComposable(sales)
        }
    } else {
        Box(modifier = salePaddingModifier, contentAlignment = Alignment.TopEnd) {
            SaleBannerComposable(sales)
        }
    }
}
