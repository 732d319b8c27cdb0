/*
 * Builds the hero image view state for posts in feed grids and wires each one's tap to open the
 * post. The second overload builds through the first and also appends the new state to a
 * caller-held list.
 */
package com.cyrorio.liketoknowit.compose.brands.brandprofile

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.LtkHeroImageVM
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.Style
import com.cyrorio.liketoknowit.compose.postcard.BadgeVisibility
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.mappers.toLegacyLtkWithPublisher
import models.PostV3

/**
 * Hero image state of a post in a feed grid, [width] wide. With [autoCollapse] the image takes its
 * own height, otherwise the grid's fixed width style; [hideHeroIndicator] hides the pin and
 * storytelling badges. A tap (when online) opens the post.
 */
fun createLtkHeroImageState(
    ltkWithPublisher: LtkWithPublisher?,
    postV3: PostV3?,
    index: Int,
    width: Dp,
    autoCollapse: Boolean = true,
    hideHeroIndicator: Boolean = false,
): LtkHeroImageVM {
    // The LTK to show comes from the given value if present, otherwise from postV3 converted,
    // otherwise from an empty PostV3 converted, so the state always gets an LTK.
    val ltk = ltkWithPublisher ?: (postV3 ?: PostV3()).toLegacyLtkWithPublisher()
    // The same width feeds both fixedWidth and side, and the padding is zero, so the image fills
    // its cell.
    val state = LtkHeroImageVM(
        index = index,
        ltkWithPublisher = mutableStateOf(ltk),
        style = if (autoCollapse) Style.WRAP else Style.FIXED_WIDTH,
        fixedWidth = mutableStateOf(width),
        side = width,
        padding = PaddingValues(0.dp),
        postV3 = postV3,
        storytellingVisibility = if (hideHeroIndicator) BadgeVisibility.Hidden else BadgeVisibility.Visible,
    )
    // The click handler is attached after the state is built and captures the LTK chosen above
    // with the post and index.
    state.onClickOpen(ltk, postV3, index)
    return state
}

/** As above for a post of [postV3]; the new state is also added to [heroImageStates]. */
fun createLtkHeroImageState(
    ltkWithPublisher: LtkWithPublisher?,
    postV3: PostV3,
    heroImageStates: SnapshotStateList<LtkHeroImageVM>,
    index: Int,
    width: Dp,
    autoCollapse: Boolean = true,
): LtkHeroImageVM =
    createLtkHeroImageState(ltkWithPublisher, postV3, index, width, autoCollapse)
        .also { heroImageStates.add(it) }

/**
 * Posts an LtkSelectedEvent on MainBus carrying the LTK, the post index and the source post.
 * Nothing is posted when isOnlineOrToast returns false.
 */
private fun LtkHeroImageVM.onClickOpen(ltk: LtkWithPublisher, postV3: PostV3?, index: Int) {
    onClick = {
        if (NetworkUtilities.isOnlineOrToast()) {
            MainBus.sBus.post(
                LtkSelectedEvent(ltk, postIndex = index).apply { sourcePostV3 = postV3 }
            )
        }
    }
}
