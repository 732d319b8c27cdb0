/*
 * Appends one ActivityVM to the snapshot list for each ExactSimilarProductsVM, in input order,
 * pairing each with the posts' owner inside new mutable Compose state.
 */
package com.cyrorio.liketoknowit.compose.posts

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.cyrorio.liketoknowit.compose.following.viewmodels.ActivityVM
import com.cyrorio.liketoknowit.compose.following.viewmodels.ExactSimilarProductsVM

internal suspend fun processExactSimilarProducts(
    exactSimilarProductsStates: List<ExactSimilarProductsVM>,
    uiItems: SnapshotStateList<ActivityVM>,
    posts: FetchPosts,
) {
    // An empty input adds nothing. Existing items are neither removed nor deduplicated.
    exactSimilarProductsStates.forEach { vm ->
        uiItems.add(ActivityVM(posts.owner, mutableStateOf(vm)))
    }
}
