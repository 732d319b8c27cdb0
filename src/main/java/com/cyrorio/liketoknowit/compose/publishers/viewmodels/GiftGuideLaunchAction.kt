/*
 * Opens a gift guide's content page from a card tap, but only when the device is online. It
 * resolves the account and profile, loads the guide's products on the IO dispatcher while a
 * loading indicator shows, swaps the fresh guide into the profile's list and the memory cache,
 * then navigates. A failure in either stage is logged and hides the indicator.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.lifecycle.LifecycleOwner

import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.utilities.NetworkUtilities

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import memorycache.MemoryCache

import models.GiftGuide

import timber.log.Timber

class GiftGuideLaunchAction(
    private val coroutineScope: CoroutineScope,
    private val giftGuide: GiftGuide,
    private val state: CreatorShopVM,
    private val owner: LifecycleOwner,
) : () -> Unit {
    override fun invoke() {
        launchIfOnline()
    }

    fun launchIfOnline() {
        // When offline it returns early, so no coroutine is launched.
        if (!NetworkUtilities.isOnlineOrToast()) return

        coroutineScope.launch {
            val profileId = giftGuide.profileId.orEmpty()
            // This lookup runs before showLoading, so the indicator appears only after it
            // finishes.
            val (rsAccountId, profile) = state.resolveRsAccountId(profileId)

            ScreenNavigation.showLoading()

            try {
                withContext(Dispatchers.IO) {
                    giftGuide.fetchProducts(false, false, true)
                }
            } catch (e: Exception) {
                Timber.e("GiftGuideCard -> error: ${e.message}")
                ScreenNavigation.hideLoading()
                return@launch
            }

            try {
                // Replace the profile's copy of this gift guide
                profile?.let {
                    // Removing entries by collectionId first keeps a single copy of this guide in
                    // the list; with a null profile or list, this step is skipped.
                    it.giftGuides?.removeAll {
                        it.collectionId == giftGuide.collectionId
                    }
                    it.giftGuides?.add(giftGuide)
                }

                // Add to memory cache
                MemoryCache.generalMemoryCache.addGiftGuide(giftGuide, false)

                // Open the gift guide page
                ScreenNavigation.showGiftGuideContentPage(
                    owner,
                    rsAccountId,
                    giftGuide.collectionId.orEmpty(),
                    profileId,
                )
            } catch (e: Exception) {
                Timber.e("GiftGuideCard -> error: ${e.message}")
                // On success this action never calls hideLoading itself.
                ScreenNavigation.hideLoading()
            }
        }
    }
}
