/*
 * Shows every gift guide for one profile: it builds the view model once from the account and
 * profile IDs, starts a single data load, and passes the view model to the screen.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui.composescreens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.LocalLifecycleOwner

import com.cyrorio.liketoknowit.compose.composenavigation.screens.giftguidesprofileall.GiftGuideProfileScreen
import com.cyrorio.liketoknowit.compose.composenavigation.screens.giftguidesprofileall.viewmodels.AllProfileGiftGuidesScreenVM

@Composable
fun ShowAllProfileGiftGuidesScreen(rsAccountId: String, profileId: String, forceRefresh: Boolean = false, subtype: String = "") {
    val lifecycleOwner = LocalLifecycleOwner.current
    // Because remember has no keys, this view model is kept across recompositions, and later
    // changes to these parameters are not picked up.
    val viewModel = remember { AllProfileGiftGuidesScreenVM(lifecycleOwner, rsAccountId, profileId, forceRefresh, subtype) }

    LaunchedEffect("") {
        viewModel.loadData(viewModel, lifecycleOwner)
    }

    GiftGuideProfileScreen(viewModel)
}
