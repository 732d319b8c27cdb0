package models.flows.video.flows

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import models.VideoAt

/**
 * The pages of a video feed, one per creator ([creators]), the page and video the feed is at
 * ([videoAt]) and the cursor of the next page of the feed ([nextCursor]).
 */
class AllCreatorsVideosFlow {
    var nextCursor: String = ""

    private val _creators = MutableStateFlow<MutableList<SingleCreatorVideosFlow>>(mutableListOf())
    val creators: StateFlow<MutableList<SingleCreatorVideosFlow>> = _creators.asStateFlow()

    private val _videoAt = MutableStateFlow(VideoAt())
    val videoAt: StateFlow<VideoAt> = _videoAt.asStateFlow()

    private val _isSorted = MutableStateFlow(false)
    val isSorted: StateFlow<Boolean> = _isSorted.asStateFlow()

    /** Replaces the pages; [sorted] tells whether they are already in their final order. */
    fun updateCreators(value: List<SingleCreatorVideosFlow>, sorted: Boolean = false) {
        _creators.value = value.toMutableList()
        _isSorted.value = sorted
    }

    /** Adds the pages of the next part of the feed after the ones already there. */
    fun appendNewVideoFeeds(value: List<SingleCreatorVideosFlow>) {
        _creators.value = (_creators.value + value).toMutableList()
    }

    fun updateVideoAt(value: VideoAt) {
        _videoAt.value = value
    }

    /** Orders the pages by their sort key, largest (newest) first; equal keys keep their order. */
    fun sortAllCreators() {
        _creators.value = _creators.value.sortedByDescending { it.sortByDate }.toMutableList()
    }

    fun hasSorted() {
        _isSorted.value = true
    }
}
