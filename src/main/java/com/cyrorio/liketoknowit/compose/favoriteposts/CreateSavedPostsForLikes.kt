/*
 * Asks the view model's post fetcher to create posts for a list of liked items. Its notify
 * callback then launches the row append on the main scope, carrying the generation and completion
 * callback through unchanged.
 */
package com.cyrorio.liketoknowit.compose.favoriteposts

import com.cyrorio.liketoknowit.compose.page.notify
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import kotlinx.coroutines.launch

internal class CreateSavedPostsForLikes(
    private val vm: FavoritePostsVM,
    private val list: List<LtkWithPublisher>,
    private val generation: Long,
    private val runWhenDone: () -> Unit,
) {
    suspend fun run() {
        vm.fetchPosts.createPostsForLikes(list, notify { results ->
            notifyDone(results)
        })
    }

    /** Appends the new rows on the main scope once the posts are created. */
    private fun notifyDone(results: List<*>) {
        common.CoroutineScope.mainScope.launch {
            AppendSavedPostRows(vm, generation, runWhenDone).run()
        }
    }
}
