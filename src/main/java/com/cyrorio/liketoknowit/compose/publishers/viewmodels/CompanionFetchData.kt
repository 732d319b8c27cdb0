/*
 * Fills a BrandProfileVM for the brand given on entry, in one fixed order. It resolves that brand
 * and loads its advertisers, and when the brand resolved it installs it and syncs the follow pill.
 * It then turns a blocked-filtered follower sample into consumer profiles appended to the shared
 * list. Only after that does it pass posts and profiles to the CreatorShopVM helpers and fill the
 * two post slots.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.compose.runtime.snapshots.SnapshotStateList
import api.brands.Brands
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandProfileDataVM
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandProfileVM
import com.cyrorio.liketoknowit.publishers.blockprofile.filterBlocked
import models.brands.request.UserIdsRequest
import models.brands.response.profiles.ConsumerProfile
import models.flows.followinglistflow.FollowingFollowerType
import models.flows.followinglistflow.FollowingListFlow

/**
 * Loads the brand shown on entry, its advertisers, follower sample profiles and posts
 * into [state].
 */
internal class CompanionFetchData(
    private val state: BrandProfileVM,
    private val consumerProfiles: SnapshotStateList<ConsumerProfile>,
) {
    suspend operator fun invoke() {
        val initialBrand =
            state.showThisBrandIdOnEntry.value?.let {
                Brands.fetchBrandById(it, true).data?.profiles?.firstOrNull()
            }
        // With no resolved entry brand, advertisers are still requested, with an empty account id.
        val advertisersResponse =
            Brands.fetchBrandAdvertisers(initialBrand?.accountId ?: "")
        state.brandAdvertisers = advertisersResponse.data
        // Brand and follow state are only applied when the entry brand was resolved
        if (initialBrand != null) {
            state.brand.value = initialBrand
            FollowingListFlow.fetchFollowers(
                listOf(state.showThisBrandIdOnEntry.value.orEmpty()),
                followerType = FollowingFollowerType.BRAND
            )
            state.brand.value.update()
            // The profile id is set before update so the follow flow reflects this brand's
            // following state.
            state.followingInteractionPillState.followingFlow.profileId = state.brand.value.id.orEmpty()
            state.followingInteractionPillState.followingFlow.update(state.brand.value.isFollowing().value)
        }

        // Uses the entry id and falls back to the current brand's id when none was given.
        Brands.fetchBrandFollowerSample(
            state.showThisBrandIdOnEntry.value ?: state.brand.value.id.orEmpty(),
            useCacheFeatureFlag = false
        )
            .data?.filterBlocked()?.nodes?.filter {
                it?.type == "user"
            }?.mapNotNull { it?.id }?.let {
                // Only user-type nodes with ids are kept, and an empty id list still issues this
                // request.
                Brands.fetchConsumerProfiles(UserIdsRequest(userIds = it), false)
                    ?.data?.filterBlocked()?.consumerProfiles?.let {
                        // Appends to the list shared with the caller, keeping any entries already
                        // in it.
                        consumerProfiles.addAll(it)
                    }
            }

        state.isShowingPosts.value = true
        val firstPosts = state.fetchPostsForBrand().firstOrNull()
        CreatorShopVM.setBrandAndConsumerProfiles(
            state,
            firstPosts,
            consumerProfiles
        )
        val postListResponse =
            CreatorShopVM.createBrandPostsDataState(
                firstPosts
            )
        // Slot 0 gets the first posts and slot 1 is reset, so postList needs at least two entries.
        state.postList[0].value = postListResponse
        state.postList[1].value = BrandProfileDataVM()
    }
}
