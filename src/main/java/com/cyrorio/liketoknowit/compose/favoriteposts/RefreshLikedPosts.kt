/*
 * Passes a fresh liked-posts list to the post builder. When the builder signals completion, it
 * updates the view model's loading and overlay state on the main scope.
 */
package com.cyrorio.liketoknowit.compose.favoriteposts

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.compose.page.notify
import com.cyrorio.liketoknowit.compose.posts.FetchPosts
import com.cyrorio.liketoknowit.discover.model.ApiResponseListLtkWithPublisher
import common.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun refreshLikedPosts(vm: FavoritePostsVM, apiResponse: ApiResponse<ApiResponseListLtkWithPublisher>, generation: Long) {
    vm.fetchPosts.createPostsForLikes(apiResponse.data.list, notify {
        CoroutineScope.mainScope.launch {
            vm.isLoading = false
            // If a newer load has changed loadSavedPostsGeneration since this one started, the
            // callback only clears isLoading.
            if (generation == vm.loadSavedPostsGeneration) {
                vm.navigateFooterWipeGeneration = vm.navigateFooterWipeGeneration + 1
                if (vm.showExplanationOverlay) {
                    vm.showExplanationOverlay = false
                    // If storing the count fails, the error is swallowed and the overlay stays
                    // hidden.
                    try {
                        vm.preferences.setInt(SaliencyApiClient.SP_KEY_EXPLANATION_SHOWING_COUNT, 3)
                    } catch (_: Throwable) { }
                }
            }
        }
    })
}
