/*
 * Keeps a feed of per-creator video flows, the current position and a paging cursor.
 * updateCreators replaces the creators and may sort them by each one's sortByDate;
 * appendNewVideoFeeds extends the list and keeps the existing order; hasSorted then signals that
 * the order is final. Every change assigns a new list, because StateFlow compares by equality and
 * an in-place edit would not notify collectors.
 */
package models.flows.video.flows

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import models.VideoAt

/**
 * A feed of creators' videos (daily drops, watch tab): the creators in feed order, the position
 * of the video shown, and the cursor of the next page.
 */
class AllCreatorsVideosFlow {

    var nextCursor: String = ""

    private val _creators = MutableStateFlow<MutableList<SingleCreatorVideosFlow>>(mutableListOf())
    val creators: StateFlow<MutableList<SingleCreatorVideosFlow>> = _creators.asStateFlow()

    private val _videoAt = MutableStateFlow(VideoAt())
    val videoAt: StateFlow<VideoAt> = _videoAt.asStateFlow()

    private val _isSorted = MutableStateFlow(false)
    val isSorted: StateFlow<Boolean> = _isSorted.asStateFlow()

    /** Replaces the creators; with [sort] they are put in feed order (see [sortAllCreators]). */
    fun updateCreators(value: List<SingleCreatorVideosFlow>, sort: Boolean = true) {
        _creators.value = value.toMutableList()
        if (sort) {
            sortAllCreators()
        }
    }

    /** Adds the creators of a further page after the ones already in the feed. */
    fun appendNewVideoFeeds(value: List<SingleCreatorVideosFlow>) {
        // Appended creators are not sorted, so a later page always follows the earlier ones.
        _creators.value = (_creators.value + value).toMutableList()
    }

    fun updateVideoAt(value: VideoAt) {
        _videoAt.value = value
    }

    /** Unseen creators first, newest first; seen ones after them (their sort key is not positive). */
    fun sortAllCreators() {
        // sortedByDescending is stable, so ties keep their order; example: keys 5, 0, 9 give 9, 5,
        // 0.
        _creators.value = _creators.value.sortedByDescending { it.sortByDate.value }.toMutableList()
    }

    /** The creator at [videoAt]'s creator index as it is now, null when that index is outside the list. */
    val currentCreator: StateFlow<SingleCreatorVideosFlow?>
        get() = MutableStateFlow(_creators.value.getOrNull(_videoAt.value.creatorIndex)).asStateFlow()

    /** Tells the observers that the creators are in their final order. */
    fun hasSorted() {
        _isSorted.value = true
        // The counter changes on every call, so collectors hear each call even once isSorted is
        // already true and would not emit again.
        _hasSorted.value += 1
    }

    private val _hasSorted = MutableStateFlow(0)

    /** How many times the creators were put in their final order (0 before the first time). */
    val hasSorted: StateFlow<Int> = _hasSorted.asStateFlow()
}
