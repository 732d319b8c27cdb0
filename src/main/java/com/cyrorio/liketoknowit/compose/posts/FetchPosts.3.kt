/*
 * Keeps a Compose-observable list of posts paired with their publishers, and can reach Koin
 * dependencies.
 */
package com.cyrorio.liketoknowit.compose.posts

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import org.koin.core.component.KoinComponent

class FetchPosts: KoinComponent {
    /**
     * Composables reading this snapshot list recompose when entries change; being a var, the whole
     * list can also be replaced.
     */
    var newPosts = SnapshotStateList<LtkWithPublisher>()

    private val alsoHydrateAggregateLikeCounts = false

}
