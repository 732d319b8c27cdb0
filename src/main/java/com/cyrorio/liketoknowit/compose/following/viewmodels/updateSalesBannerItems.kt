/*
 * Replaces the view model's sales-banner list with the given items as a whole.
 */
package com.cyrorio.liketoknowit.compose.following.viewmodels

import com.cyrorio.liketoknowit.compose.following.SalesBannerUiModel

internal suspend fun FollowingScreenVM.updateSalesBannerItems(retryItems: List<SalesBannerUiModel>) {
    salesBannerItems = retryItems
}
