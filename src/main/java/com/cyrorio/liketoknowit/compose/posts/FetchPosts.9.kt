/*
 * Holds boolean flags for likes, wishes and like-count hydration, a lifecycle owner and a Compose
 * snapshot list of post states.
 */
package com.cyrorio.liketoknowit.compose.posts

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.LifecycleOwner
import org.koin.core.component.KoinComponent

/**
 * Wishes default to false and like-count hydration to true, and KoinComponent gives access to
 * Koin's global container.
 */
class FetchPosts(
    private val alsoFetchLikes: Boolean,
    private val alsoFetchWishes: Boolean = false,
    private val owner: LifecycleOwner,
    private val alsoHydrateAggregateLikeCounts: Boolean = true,
    private var ltkHeroImageStates: SnapshotStateList<PostState>,
) : KoinComponent {

}
