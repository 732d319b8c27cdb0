/*
 * Shows a gift guide content screen for one account and collection, optionally narrowed by profile
 * and product. The view model is built once with the first arguments, and later argument changes
 * are copied onto its page view model before its data is reloaded.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui.composescreens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.LocalLifecycleOwner

import com.cyrorio.liketoknowit.compose.composenavigation.screens.giftguidecontent.GiftGuideContentScreen
import com.cyrorio.liketoknowit.compose.composenavigation.screens.giftguidecontent.viewmodels.GiftGuideContentScreenVM

@Composable
fun ShowGiftGuideContentScreen(
    rsAccountId: String,
    collectionId: String,
    forceRefresh: Boolean = false,
    profileId: String = "",
    productId: String = "",
) {
    val owner = LocalLifecycleOwner.current
    // remember has no keys, so the constructor arguments reflect only the first composition and
    // are not refreshed by later arguments.
    val vm = remember {
        GiftGuideContentScreenVM(
            owner = owner,
            rsAccountId = rsAccountId,
            collectionId = collectionId,
            forceRefresh = forceRefresh,
            profileId = profileId,
            productId = productId,
        )
    }
    // Any change to one of these five keys cancels and restarts the effect, so new arguments
    // overwrite the stale ones and trigger loadData again.
    LaunchedEffect(rsAccountId, collectionId, profileId, productId, forceRefresh) {
        vm.giftGuideContentPageVM.also {
            it.rsAccountId = rsAccountId
            it.collectionId = collectionId
            it.profileId = profileId
            it.productId = productId
            it.forceRefresh = forceRefresh
            it.loadData()
        }
    }
    GiftGuideContentScreen(vm)
}
