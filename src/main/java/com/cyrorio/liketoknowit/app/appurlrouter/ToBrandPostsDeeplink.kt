/*
 * Fetches a brand by slug and opens its brand profile screen with a BrandProfileVM holding the
 * brand id, tagged with the brand-posts deeplink referring component.
 */
package com.cyrorio.liketoknowit.app.appurlrouter

import androidx.compose.runtime.mutableStateOf

import api.brands.Brands

import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandProfileVM
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun toBrandPostsDeeplink(brandSlug: String) {
    // A null data or null id ends the call silently, with no screen and no fallback.
    Brands.fetchBrandBySlug(brandSlug).data?.let {
        it.id?.let { brandId ->
            val brandViewModel = BrandProfileVM(mutableStateOf(brandId))
            withContext(Dispatchers.Main) {
                ScreenNavigation.showBrandProfileScreen(
                    state = brandViewModel,
                    brand = it,
                    referringComponent = "deeplink_brand_posts",
                )
            }
        }
    }
}
