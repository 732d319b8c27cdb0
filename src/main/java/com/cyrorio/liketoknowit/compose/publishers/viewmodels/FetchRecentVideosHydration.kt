/*
 * Does the same work as the async hydration variant: it fills the stats and saved-id Ref holders
 * for the given post ids. It passes constructor arguments by position, so their order must match
 * the deferred classes' parameters.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import models.socialproof.PostStatsResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class FetchRecentVideosHydration(
    private val postsStatsResponse: Ref.ObjectRef<PostStatsResponse?>,
    private val savedIds: Ref.ObjectRef<List<String>>,
    private val viewModel: CreatorShopHydrationVM,
    private val postIds: List<String>,
) {
    // Stats and saved ids are fetched concurrently, then stored in order.
    suspend operator fun invoke(scope: CoroutineScope) {
        // Launched before the saved lookup and awaited first; awaiting stats does not stop the
        // saved lookup, which is already running.
        val deferredStats = scope.async {
            FetchRecentVideosAsyncStatsDeferred(viewModel, postIds)()
        }
        val deferredSaved = scope.async {
            FetchRecentVideosAsyncSavedDeferred(postIds)()
        }
        postsStatsResponse.element = deferredStats.await()
        savedIds.element = deferredSaved.await()
    }
}
