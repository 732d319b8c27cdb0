package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * `fetchInitialData`.
 *
 * Six independent hydration calls fired in parallel via coroutines + async/await.
 *
 *  - profile
 *  - followers stats
 *  - posts stats
 *  - trending posts (via the hydration VM)
 *  - recent posts
 *  - collections (given the lifecycle owner)
 */
internal suspend fun CoroutineScope.fetchInitialData(
    vm: CreatorShopVM,
    lifecycleOwner: LifecycleOwner,
): List<Unit> = listOf(
    async { ProfileDeferred(vm)() },
    async { FollowersStatsDeferred(vm)() },
    async { PostsStatsDeferred(vm)() },
    async { vm.hydration.fetchTrendingPostsAsync() },
    async { RecentPostsDeferred(vm)() },
    async { CollectionsDeferred(vm, lifecycleOwner)() },
).awaitAll()
