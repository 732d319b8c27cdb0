/*
 * Onboarding choices held across screens. The list is snapshot state, so composables that read it
 * recompose when it changes, while currentLtk and haveDeeplink are plain fields.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher

/**
 * What the user picked on the onboarding favorites feed: the posts favorited, which creator
 * matching starts from, and the post now in front.
 */
class FavoritedLtksVM {
    /** True when the app was opened from a link, which changes where the flow ends. */
    var haveDeeplink: Boolean = false

    val ltksFavorited: SnapshotStateList<LtkWithPublisher> = mutableStateListOf()

    var currentLtk: LtkWithPublisher? = null

    /**
     * Leaves haveDeeplink as it is.
     */
    fun clear() {
        ltksFavorited.clear()
        currentLtk = null
    }
}
