/*
 * Renders a brand profile screen and, once on entry, records the view in the shared ViewTracking
 * fields and reports a brand profile view event.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.brands

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState

import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.brands.brandprofile.BrandProfileScreen
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandProfileVM

import models.brands.response.brand.Brand

@Composable
fun ShowBrandProfileScreen(state: MutableState<BrandProfileVM>,
                           brand: Brand,
                           referringComponent: String,
                           previousView: String? = null) {

    LaunchedEffect(key1 = "") {
        ViewTracking.currentView = "brand-page"
        // A null previousView keeps whatever previous view was already set.
        if (previousView != null)
        {
            ViewTracking.previousView = previousView
        }

        // This remap runs after the caller's value is applied, so "/page/my-lists" is rewritten
        // whether it came from the caller or was already stored.
        if (ViewTracking.previousView == "/page/my-lists") {
            ViewTracking.previousView = "home-feed"
        }
        // A missing id or brand name is sent as an empty string.
        EventTrackingManager.onBrandProfileView(brand.id ?: "", brand.brandName ?: "", referringComponent = referringComponent)
    }
    BrandProfileScreen(viewModel = state.value)
}
