/*
 * Forwards an observer-triggered row append for one fetch generation to the view model.
 */
package com.cyrorio.liketoknowit.compose.favoriteposts

internal fun appendRowsOnObserverSet(vm: FavoritePostsVM, generation: Long) {
    vm.appendRowsAndMergePending(generation)
}
