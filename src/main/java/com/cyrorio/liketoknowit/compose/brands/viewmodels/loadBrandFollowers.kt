/*
 * Fetches the brand's followers, then refreshes the brand and sets the following pill from the
 * brand's isFollowing value, so the fetch must finish first.
 */
package com.cyrorio.liketoknowit.compose.brands.viewmodels

import models.flows.followinglistflow.FollowingFollowerType
import models.flows.followinglistflow.FollowingListFlow

suspend fun loadBrandFollowers(brandId: String, state: BrandProfileVM) {
    FollowingListFlow.fetchFollowers(listOf(brandId), followerType = FollowingFollowerType.BRAND)
    state.brand.value.update()
    state.followingInteractionPillState.followingFlow.update(state.brand.value.isFollowing().value)
}
