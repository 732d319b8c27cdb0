/*
 * Wraps one Brand for display and reports its search impression to event tracking at most once per
 * Brand object, using a flag stored on that Brand.
 */
package com.cyrorio.liketoknowit.compose.brands.viewmodels

import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.following.vm.IBaseVM

import models.brands.response.brand.Brand

class MatchingBrandVM(val brand: Brand = Brand()) : IBaseVM {
    var index = 0

    fun sendBrandImpressionEvent() {
        val brandName = brand.brandName
        val brandId = brand.id
        // Brands with no name or id are skipped and are not flagged.
        if (brandName != null && brandId != null && !brand.impressionEventHasBeenSent) {
            brand.impressionEventHasBeenSent = true
            EventTrackingManager.onBrandImpressionVisible(
                brandName,
                brandId,
                "search"
            )
        }
    }
}
