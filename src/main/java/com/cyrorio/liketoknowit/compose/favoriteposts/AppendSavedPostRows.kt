/*
 * Forwards a generation number and completion callback to the view model's row-append-and-merge
 * step.
 */
package com.cyrorio.liketoknowit.compose.favoriteposts

internal class AppendSavedPostRows(
    private val vm: FavoritePostsVM,
    private val generation: Long,
    private val runWhenDone: () -> Unit,
) {
    fun run() {
        vm.appendRowsAndMergePending(generation, runWhenDone)
    }
}
