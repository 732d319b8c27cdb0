/*
 * Holds the sizes and data for one recommended brand tile. It builds a follow pill view model from
 * the brand's follower flow and the pill size parameters, and a brand profile state that starts on
 * this brand's id. It reports a brand impression at most once per instance, as long as the flag
 * stays true.
 */
package com.cyrorio.liketoknowit.compose.brands.viewmodels

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.followinteraction.viewmodels.FollowInteractionRoundedVM
import com.cyrorio.liketoknowit.compose.followinteraction.viewmodels.FollowInteractionType
import models.brands.response.brand.Brand
import models.brands.response.recommendations.Recommendation

data class BrandBreakerItemVM(
    val recommendationItem: Recommendation,
    val brandTileWidth: Dp = 120.dp,
    val brandTileHeight: Dp = 140.dp,
    val rounded: Dp = 10.dp,
    val brandDetails: Brand,
    var showFollowPill: Boolean,
    val followPillWidth: Dp = 100.dp,
    val followPillHeight: Dp = 30.dp,
    val followPillCornerRadius: Dp = 15.dp
) {
    val followingInteractionPillVM = FollowInteractionRoundedVM(
        interactionType = FollowInteractionType.PILL,
        followingFlow = brandDetails.followerFlow,
        width = followPillWidth,
        height = followPillHeight,
        rounded = followPillCornerRadius
    )
    val brandProfileState = BrandProfileVM(
        showThisBrandIdOnEntry = mutableStateOf(brandDetails.id),
    )
    var index = 0
    var impressionEventHasBeenSent = false

    fun sendBrandImpressionEvent() {
        brandDetails.brandName?.let { brandName ->
            brandDetails.id?.let { brandId ->
                if (!impressionEventHasBeenSent) {
                    impressionEventHasBeenSent = true
                    EventTrackingManager.onBrandImpressionVisible(brandName, brandId)
                }
            }
        }
    }
}
