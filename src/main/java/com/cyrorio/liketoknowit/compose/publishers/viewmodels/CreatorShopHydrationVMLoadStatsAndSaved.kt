/*
 * Starts the stats and saved-id calls concurrently in the receiver scope, then writes their
 * results into the two Ref holders, stats first. It returns once both calls have been awaited.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlin.jvm.internal.Ref
import models.socialproof.PostStatsResponse

private suspend fun CoroutineScope.loadStatsAndSaved(
    vm: CreatorShopHydrationVM,
    postIds: List<String>,
    postsStatsResponse: Ref.ObjectRef<PostStatsResponse?>,
    savedIds: Ref.ObjectRef<List<String>>,
) {
    val statsDeferred = async { PostStatsDeferred(vm, postIds)(this) }
    val savedDeferred = async { SavedPostIdsDeferred(postIds)(this) }
    postsStatsResponse.element = statsDeferred.await()
    savedIds.element = savedDeferred.await()
}
