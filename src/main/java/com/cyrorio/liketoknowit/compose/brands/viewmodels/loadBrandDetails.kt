/*
 * Runs four brand loads concurrently in one coroutineScope, so it returns only after all of them
 * finish, and a failure in one cancels the others.
 */
package com.cyrorio.liketoknowit.compose.brands.viewmodels

import models.brands.response.brand.Brand
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

suspend fun loadBrandDetails(state: BrandProfileVM, brand: Brand, brandId: String) {
    return coroutineScope {
        // The advertiser and follower jobs are never awaited, but the enclosing scope still waits
        // for them.
        async {
            loadBrandAdvertisers(state, brand)
        }
        async {
            loadBrandFollowers(brandId, state)
        }
        val avatarsDeferred =
            async {
                loadAvatars(brandId)
            }
        val brandPostsDeferred =
            async {
                loadPosts(state)
            }
        val avatars = avatarsDeferred.await()
        val brandPosts = brandPostsDeferred.await()
        BrandProfileVM.setBrandAndConsumerProfiles(state, brandPosts, avatars)
        // Slot 0 receives the state built from the first posts result, and slot 1 gets a new
        // BrandProfileDataVM.
        state.postList[0].value = BrandProfileVM.createBrandPostsDataState(brandPosts)
        state.postList[1].value = BrandProfileDataVM()
    }
}
