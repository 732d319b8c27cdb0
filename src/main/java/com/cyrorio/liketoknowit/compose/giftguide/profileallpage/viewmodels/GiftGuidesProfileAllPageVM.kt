/*
 * Backs a profile page that lists one profile's gift guides or product sets. fetchData clears the
 * loading flag and loads data on the IO scope, or calls whenDone at once when the profile is
 * already cached. loadData then reads the memory cache and productSets, builds the grid view model
 * and the follow-button publisher, and sets isLoaded. The subtype chooses the path: either of the
 * two constants uses the productSets list, and any other value shows the giftGuides of the cached
 * profile.
 */
package com.cyrorio.liketoknowit.compose.giftguide.profileallpage.viewmodels

import android.content.Context

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels.FollowButtonVM
import com.cyrorio.liketoknowit.compose.giftguide.giftguidesgrid.viewmodels.VerticalGiftGuidesGridVM
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

import common.CoroutineScope
import common.Repo
import common.api.Api

import kotlinx.coroutines.async

import memorycache.MemoryCache
import memorycache.MemoryCacheType

import models.GiftGuide
import models.GiftGuidesReturn

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The default title comes from a string resource only when owner is a Context. Otherwise it is an
 * empty string.
 */
class GiftGuidesProfileAllPageVM(
    val owner: LifecycleOwner?,
    var rsAccountId: String = "",
    var profileId: String = "",
    var forceRefresh: Boolean = false,
    var title: String = (owner as? Context)?.getString(R.string.gift_guide_my_gift_guides) ?: "",
    var onGiftGuideClick: ((GiftGuide, List<LtkWithProduct>?) -> Unit)? = null,
    var subtype: String = ""
): KoinComponent {
    val isLoaded = mutableStateOf(false)
    val isInitialGiftGuidesRevealComplete = mutableStateOf(false)
    /**
     * This is built once, from the profileId held at construction. Later changes to profileId do
     * not reach it.
     */
    var followButtonVM = FollowButtonVM.create(
        profileId,
        mutableStateOf(false),
        mutableStateOf(false),
        mutableStateOf(false),
        publisher = mutableStateOf(Publisher(ProfileLegacy()))
    )
    /**
     * This shares the same followButtonVM instance, so loadData's writes through
     * profileVM.followButtonVM change the object held above.
     */
    var profileVM = ProfileVM(
        profileId = profileId,
        hasRightContentSpacing = mutableStateOf(true),
        isProfileHeader = mutableStateOf(true),
        profileImageSize = 28.dp,
        followButtonVM = followButtonVM
    )
    var products = mutableListOf<LtkWithProduct>()
    private val repo: Repo by inject()
    private val api: Api by inject()
    var giftGuides = mutableListOf<GiftGuide>()
    var giftGuidesProducts = mutableListOf<List<LtkWithProduct>>()
    /**
     * A snapshot-state list that fetchData fills for both subtypes. The same list instance is
     * handed to the grid in loadData.
     */
    var productSets = mutableStateListOf<GiftGuide>()
    /**
     * This grid starts with only an owner. loadData swaps in a new grid with data by assigning to
     * the state's value.
     */
    val verticalGiftGuidesGridVM = mutableStateOf(
        VerticalGiftGuidesGridVM(
            owner = owner
        )
    )

    fun fetchData(
        whenDone: () -> Unit
    ) {
        ScreenNavigation.globalSearchHeaderState.value.hideGlobalSearchResults()
        ScreenNavigation.globalSearchHeaderState.value.showGlobalSearch()
        isLoaded.value = false
        // Both subtypes take the async path every time. Each call fetches from the API, whether or
        // not the profile is cached.
        if (subtype == PRODUCT_SET_SUBTYPE || subtype == GIFT_GUIDE_SUBTYPE) {
            CoroutineScope.ioScope.async {
                try {
                    // A missing profile is fetched first, always without forceRefresh, so that
                    // loadData can later set the title and publisher from the cache.
                    var tempProfile = MemoryCache.generalMemoryCache.fetchProfile(rsAccountId, profileId, true)
                    if (tempProfile == null) {
                        repo.fetchGiftGuideByProfileId(
                            rsAccountId,
                            IsFeatureFlag.useNetworkCache(),
                            "",
                            "",
                            true,
                            MemoryCacheType.INFLUENCER,
                            false,
                            profileId,
                            false
                        )
                    }
                    val ggr: GiftGuidesReturn

                    if (subtype == PRODUCT_SET_SUBTYPE) {
                        ggr = api.giftGuides.fetchProductSetsByProfile(profileId, "50", "", IsFeatureFlag.useNetworkCache())
                    } else {
                        ggr = api.giftGuides.fetchGiftGuidesByProfile(profileId, "50", "", IsFeatureFlag.useNetworkCache())
                    }
                    val gg = ggr.giftGuides
                    // A null result leaves the previous productSets in place. A non-null result
                    // replaces them completely, and an empty list clears them.
                    if (gg != null) {
                        productSets.clear()
                        productSets.addAll(gg)
                    }
                } catch(exception: Exception) {}
            }.invokeOnCompletion { whenDone() }
        }
        else {
            // In the default path, a cached profile means no network call at all, and whenDone
            // runs synchronously on the caller's thread.
            val profile = MemoryCache.generalMemoryCache.fetchProfile(rsAccountId, profileId, true)
            if (profile == null) {
                CoroutineScope.ioScope.async {
                    try {
                        // Only this path passes forceRefresh through to the repository.
                        repo.fetchGiftGuideByProfileId(
                            rsAccountId,
                            IsFeatureFlag.useNetworkCache(),
                            "",
                            "",
                            true,
                            MemoryCacheType.INFLUENCER,
                            forceRefresh,
                            profileId,
                            false
                        )
                    } catch (exception: Exception) { }
                }.invokeOnCompletion { whenDone() }
            }
            else {
                whenDone()
            }

        }
    }

    fun markInitialGiftGuidesRevealComplete() {
        isInitialGiftGuidesRevealComplete.value = true
    }

    /**
     * Reports true once the reveal has been marked complete or once loadData has finished,
     * whichever happens first.
     */
    fun isInitialGiftGuidesRevealContentReady(): Boolean {
        return isInitialGiftGuidesRevealComplete.value || isLoaded.value
    }

    /**
     * Does nothing when rsAccountId is blank.
     */
    fun loadData(owner: LifecycleOwner) {
        if (rsAccountId.isNotBlank()) {


            val profile = MemoryCache.generalMemoryCache.fetchProfile(rsAccountId, profileId, true)
            // For both subtypes, isLoaded becomes true and loading is hidden even when no profile
            // is cached. In that case the publisher and title keep their earlier values.
            if(subtype== PRODUCT_SET_SUBTYPE || subtype==GIFT_GUIDE_SUBTYPE) {
                if(profile!=null) {
                    profileVM.followButtonVM.publisher.value = Publisher(
                        com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
                            .fromNewProfile(profile)
                    )
                    profileVM.followButtonVM.lifecycleScope = owner.lifecycleScope
                    title = profile.displayName?: ""
                }

                // The grid is built from productSets as it stands, which may be empty if fetchData
                // failed.
                verticalGiftGuidesGridVM.value=VerticalGiftGuidesGridVM(
                    productSets,
                    owner,
                    onGiftGuideClick = onGiftGuideClick
                )

                isLoaded.value = true

                ScreenNavigation.hideLoading()
                return
            }


            // In the default path, a missing profile leaves isLoaded false and the loading
            // indicator showing.
            if (profile != null) {
                    val p = Publisher(
                        com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
                            .fromNewProfile(profile)
                    )

                    verticalGiftGuidesGridVM.value=VerticalGiftGuidesGridVM(
                        profile.giftGuides,
                        owner,
                        onGiftGuideClick = onGiftGuideClick
                    )
                    profileVM.followButtonVM.publisher.value = p
                    profileVM.followButtonVM.lifecycleScope = owner.lifecycleScope


                        isLoaded.value = true

                        ScreenNavigation.hideLoading()





            }
        }
    }

    /**
     * These values are compared with subtype. Any other value, including the empty default, shows
     * the profile's own giftGuides.
     */
    companion object {
        const val GIFT_GUIDE_SUBTYPE = "GIFT_GUIDE"
        const val PRODUCT_SET_SUBTYPE = "PRODUCT_SET"
    }

}
