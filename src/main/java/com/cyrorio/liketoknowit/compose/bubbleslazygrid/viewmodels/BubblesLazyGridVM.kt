package com.cyrorio.liketoknowit.compose.bubbleslazygrid.viewmodels

import com.cyrorio.liketoknowit.compose.bubble.viewmodels.BaseBubbleVM

/**
 * The bubbles shown as a grid of [columns] columns under [title]; [testTag] names the grid.
 */
class BubblesLazyGridVM(
    val bubbles: MutableList<BaseBubbleVM>,
    val testTag: String,
    val title: String,
    val columns: Int = 3,
)
