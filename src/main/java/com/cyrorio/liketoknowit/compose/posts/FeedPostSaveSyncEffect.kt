/*
 * Runs two Compose effects that keep saved-post state consistent between a shared cache and the
 * feed's post states. One reruns whenever the ID list changes. The other listens to bookmark
 * events for as long as the composable stays in composition.
 */
package com.cyrorio.liketoknowit.compose.posts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import com.cyrorio.liketoknowit.likes.ui.LikesViewModel
import com.cyrorio.liketoknowit.likes.ui.PostSavesCache
import com.cyrorio.liketoknowit.wishcollection.api.applyToPostV3
import com.cyrorio.liketoknowit.wishcollection.api.hydrateSavedStateForPosts
import com.cyrorio.liketoknowit.wishcollection.api.syncPostSaveCacheToHeroStates
import kotlinx.coroutines.launch
import org.koin.compose.currentKoinScope
import org.koin.core.scope.Scope

/**
 * Keeps [PostSavesCache] and [FetchPosts.PostState.postV3] hero payloads aligned for the
 * composable feed: hydrates saved state for the current `postIds`, then applies cache
 * flips when bookmark add/remove events fire from [LikesViewModel].
 */
@Composable
fun FeedPostSaveSyncEffect(
    postIds: List<String>,
    heroStatesProvider: () -> List<FetchPosts.PostState>,
    refreshAggregateLikeCounts: suspend (List<String>) -> Unit,
) {
    val scope: Scope = currentKoinScope()
    // Both objects are resolved from the Koin scope and remembered per scope, so they are looked
    // up again only when the scope changes.
    val cache = remember(scope) { scope.get<PostSavesCache>() }
    val model = remember(scope) { scope.get<LikesViewModel>() }

    // Keyed on postIds, so a new list cancels any run still in progress and starts over.
    LaunchedEffect(postIds) {
        if (postIds.isEmpty()) return@LaunchedEffect
        // The states are read once here, and every later apply in this run uses that same
        // snapshot.
        val states = heroStatesProvider()
        val posts = states.map { it.postV3.value }
        hydrateSavedStateForPosts(posts, cache)
        states.forEach { state ->
            applyToPostV3(cache, state.postV3.value)
        }
        refreshAggregateLikeCounts(postIds)
        // Re-apply the cached save state after the like counts were refreshed.
        states.forEach { state ->
            applyToPostV3(cache, state.postV3.value)
        }
    }

    LaunchedEffect(Unit) {
        // Each flow gets its own child coroutine so that the two collections run side by side.
        launch {
            // Events without a post id are dropped. The provider is called again for each event,
            // so it sees the current states.
            model.bookmarkAdded.collect { delta ->
                val id = delta.ltkWithPublisher.ltk.id ?: return@collect
                syncPostSaveCacheToHeroStates(
                    id,
                    cache,
                    heroStatesProvider(),
                )
            }
        }
        launch {
            model.bookmarkRemoved.collect { delta ->
                val id = delta.ltkWithPublisher.ltk.id ?: return@collect
                syncPostSaveCacheToHeroStates(
                    id,
                    cache,
                    heroStatesProvider(),
                )
            }
        }
    }
}
