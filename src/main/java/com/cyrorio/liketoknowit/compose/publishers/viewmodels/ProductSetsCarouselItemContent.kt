/*
 * Renders one gift guide from the list as a product set card and, when the card is tapped while
 * online, loads that guide and opens its content page. The card shows the title, up to four cover
 * photos and the product count. On tap, a coroutine fills in a missing profileId and subtype on
 * the guide and resolves the account and profile. It then shows loading, loads the guide's
 * products on the IO dispatcher, and swaps the guide into the profile's gift guides and the memory
 * cache before navigating. If any step in the try block throws, the error is logged and loading is
 * hidden.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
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

class ProductSetsCarouselItemContent(
    private val items: List<GiftGuide>,
    private val coroutineScope: CoroutineScope,
    private val state: CreatorShopVM,
    private val owner: LifecycleOwner
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // index must lie within items, or this throws IndexOutOfBoundsException.
        val set = items[index]
        val title = set.title ?: ""
        // A guide with six cover URLs shows the first four; null shows none.
        val images = (set.coverPhotoUrls ?: emptyList()).take(4)
        // A missing count displays as 0.
        val count = set.productsCount?.toInt() ?: 0
        ProductSetCard(
            title,
            images,
            count,
            {
                if (NetworkUtilities.isOnlineOrToast()) {
                    coroutineScope.launch {
                        // Use the set's profileId; fall back to the creatorId
                        val profId = set.profileId?.takeIf { it.isNotBlank() } ?: state.creatorId.value ?: ""
                        // Fill in a missing profileId
                        if (set.profileId.isNullOrBlank()) set.profileId = profId
                        // Default a missing subtype to PRODUCT_SET
                        if (set.subtype.isNullOrBlank()) set.subtype = "PRODUCT_SET"
                        // profile may be null, and then the giftGuides merge below is skipped.
                        val (rsAccId, profile) = state.resolveRsAccountId(profId)
                        Timber.d("ProductSetCard -> rsAccId: $rsAccId, profId: $profId, collectionId: ${set.collectionId}")
                        ScreenNavigation.showLoading()
                        try {
                            // The fetch runs off the main thread, and the products size logged
                            // next is read only after it returns.
                            withContext(Dispatchers.IO) {
                                loadProductSet(set)
                            }
                            Timber.d("ProductSetCard -> fetched ${set.products.size} products subtype=${set.subtype} collectionId=${set.collectionId}")
                            val profileFound = profile != null
                            val countBefore = profile?.giftGuides?.size ?: 0
                            Timber.d("ProductSetCard -> profile found: $profileFound, giftGuides count before: $countBefore")
                            // Replace any entry with the same collectionId in the profile
                            profile?.giftGuides?.removeAll { it.collectionId == set.collectionId }
                            // Removing before adding leaves one entry for this collectionId, even
                            // if it was already present.
                            profile?.giftGuides?.add(set)
                            val countAfter = profile?.giftGuides?.size ?: 0
                            Timber.d("ProductSetCard -> giftGuides count after: $countAfter")
                            // Store in memory cache
                            MemoryCache.generalMemoryCache.addGiftGuide(set, false)
                            // Open the gift guide content page
                            ScreenNavigation.showGiftGuideContentPage(
                                owner,
                                rsAccId,
                                set.collectionId ?: "",
                                profId
                            )
                        } catch (e: Exception) {
                            Timber.e("ProductSetCard -> error fetching products: ${e.message}")
                            ScreenNavigation.hideLoading()
                        }
                    }
                }
            }
        )
    }
}
