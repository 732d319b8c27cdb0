/*
 * Fetches a brand by slug and opens its profile screen, with referring component
 * "autofollow-brand" and previous view "deeplink".
 */
package com.cyrorio.liketoknowit.app.appurlrouter

import androidx.compose.runtime.mutableStateOf

import api.brands.Brands

import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandProfileVM
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun toBrandProfileDeeplink(brandSlug: String) {
    Brands.fetchBrandBySlug(brandSlug).data?.let {
        it.id?.let { brandId ->
            val brandViewModel = BrandProfileVM(mutableStateOf(brandId))
            // Only navigation runs on the main dispatcher; the fetch stays in the caller's
            // context, and a null data or id skips this entirely.
            withContext(Dispatchers.Main) {
                ScreenNavigation.showBrandProfileScreen(
                    state = brandViewModel,
                    brand = it,
                    referringComponent = "autofollow-brand",
                    previousView = "deeplink",
                )
            }
        }
    }
}
