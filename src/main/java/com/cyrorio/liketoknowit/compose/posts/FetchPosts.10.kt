package com.cyrorio.liketoknowit.compose.posts

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import org.koin.core.component.KoinComponent

class FetchPosts : KoinComponent {

    /**
     * Starts empty; because it is a snapshot state list, Compose code that reads it recomposes
     * when entries are added or removed.
     */
    private var ltkHeroImageStates: SnapshotStateList<PostState> = mutableStateListOf()
    /**
     * Stays null until assigned.
     */
    private var interestId: String? = null
    /**
     * Both mode flags start off.
     */
    private var isBanditMode: Boolean = false
    private var useSingleInterestEntryPoint: Boolean = false
    
    companion object {
    }
}
