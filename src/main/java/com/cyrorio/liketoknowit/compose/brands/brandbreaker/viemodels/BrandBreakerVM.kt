/*
 * Configures a brand carousel view model on top of BrandsBaseVM, with the follow pill always on
 * and the entry point fixed to BRANDS_YOULL_LOVE. It also records whether the carousel's appear
 * analytics event has gone out, so repeated calls report it once unless forced.
 */
package com.cyrorio.liketoknowit.compose.brands.brandbreaker.viemodels

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import api.brands.BrandsApi
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandsBaseVM
import com.cyrorio.liketoknowit.compose.brands.viewmodels.allBrandsListFollowPillCornerRadius
import com.cyrorio.liketoknowit.compose.brands.viewmodels.allBrandsListFollowPillHeight
import com.cyrorio.liketoknowit.compose.brands.viewmodels.allBrandsListFollowPillWidth
import com.cyrorio.liketoknowit.compose.carousel.viewmodels.CarouselVM

/**
 * Tile size, corner radius and item count pass straight through to the base class, while the
 * follow pill's size reuses the all-brands list constants.
 */
class BrandBreakerVM(
    brandTileWidth: Dp = 120.dp,
    brandTileHeight: Dp = 140.dp,
    cornerRadius: Dp = 10.dp,
    numItems: Int = 5
) : BrandsBaseVM(
    brandTileWidth = brandTileWidth,
    brandTileHeight = brandTileHeight,
    rounded = cornerRadius,
    numItems = numItems,
    showFollowPill = true,
    entryPoint = BrandsApi.Companion.BrandsEntryPoints.BRANDS_YOULL_LOVE,
    followPillWidth = allBrandsListFollowPillWidth,
    followPillHeight = allBrandsListFollowPillHeight,
    followPillCornerRadius = allBrandsListFollowPillCornerRadius
) {

    /**
     * The carousel follows the base class's brand items as they load.
     */
    val carouselVM = CarouselVM(flowItemContents = brandItems)
    var appearEventHasBeenSent = false

    fun sendBrandCarouselAppearEvent(
        referringComponent: String = "home-feed",
        force: Boolean = false
    ) {
        // Passing force skips this check but still sets the flag, so a forced send also suppresses
        // later unforced ones.
        if (appearEventHasBeenSent && !force) {
            // Don't send multiple appear events
            return
        } else {
            appearEventHasBeenSent = true
        }

        EventTrackingManager.onBrandCarouselAppear(referringComponent = referringComponent)
    }
}
