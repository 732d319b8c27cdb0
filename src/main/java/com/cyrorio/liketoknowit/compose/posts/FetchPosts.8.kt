/*
 * Holds a Koin component's private state: two flags fixed at false, Compose snapshot lists of
 * posts and post states, and a reassignable string set that starts empty.
 */
package com.cyrorio.liketoknowit.compose.posts

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import org.koin.core.component.KoinComponent

class FetchPosts : KoinComponent {
    private val createExactSimilar: Boolean = false
    private val showAllProducts: Boolean = false
    /**
     * Compose snapshot lists notify readers on each change, so mutations trigger recomposition
     * wherever they are read.
     */
    private val newPosts : SnapshotStateList<LtkWithPublisher> = mutableStateListOf()
    private val ltkHeroImageStates : SnapshotStateList<PostState> = mutableStateListOf()
    private var excludeHeroImages: Set<String> = emptySet()

}
