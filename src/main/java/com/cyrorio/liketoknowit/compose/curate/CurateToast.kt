package com.cyrorio.liketoknowit.compose.curate

import models.interests.Interest

/**
 * Toast events for the curate screen: either a list of added interests, or a single
 * removed interest together with the index it can be restored at.
 */
sealed interface CurateToast {
    data class Added(val interests: List<Interest>) : CurateToast
    /**
     * restoreIndex is the list position to reinsert the removed interest at on undo.
     */
    data class Removed(val interest: Interest, val restoreIndex: Int) : CurateToast
}
