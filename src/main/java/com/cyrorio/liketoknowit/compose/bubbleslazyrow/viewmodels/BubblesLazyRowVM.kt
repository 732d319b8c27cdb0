/*
 * Holds the bubbles, test labels and a row height that depends on whether a title row is shown.
 */
package com.cyrorio.liketoknowit.compose.bubbleslazyrow.viewmodels

import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.compose.bubble.viewmodels.BaseBubbleVM

class BubblesLazyRowVM(
    var bubbles: List<BaseBubbleVM>,
    val testTag: String,
    val testDescription: String,
    val showTitleRow: Boolean = true
    ) {
    /**
     * With showTitleRow true (the default) the height is 240.dp; when false it is 175.dp.
     */
    val height = if (showTitleRow) 240.dp else 175.dp
}
