/*
 * Fills two caller-owned Ref holders for the given post ids: decoded post stats and the ids found
 * saved. Each lookup runs in its own async child of the caller's scope. Each lookup catches its
 * own exceptions, so a failed lookup leaves null or an empty list instead of failing the scope.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import models.socialproof.PostStatsResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class FetchRecentVideosAsyncHydration(
    private val postsStatsResponse: Ref.ObjectRef<PostStatsResponse?>,
    private val savedIds: Ref.ObjectRef<List<String>>,
    private val viewModel: CreatorShopHydrationVM,
    private val postIds: List<String>,
) {
    // Stats and saved ids are fetched concurrently, then stored in order.
    suspend operator fun invoke(scope: CoroutineScope) {
        val deferredStats = scope.async {
            FetchRecentVideosAsyncStatsDeferred(
                viewModel = viewModel,
                postIds = postIds,
            )()
        }
        val deferredSaved = scope.async {
            FetchRecentVideosAsyncSavedDeferred(
                postIds = postIds,
            )()
        }
        // Both children are already running before the first await, so the total wait is roughly
        // the slower lookup, not the sum of both.
        postsStatsResponse.element = deferredStats.await()
        savedIds.element = deferredSaved.await()
    }
}
