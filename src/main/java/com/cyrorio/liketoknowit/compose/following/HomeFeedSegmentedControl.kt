/*
 * Draws a row of home feed segment labels with a sliding underline beneath the selected one. On
 * every layout, each label writes its x position in the row and its pixel width into two snapshot
 * state lists. The selected index picks one entry from each list, converts it to Dp and animates
 * it over 250 ms to place and size a 2dp bar under the row. A tap only calls onSegmentSelected
 * with that segment's index, so the caller must pass the new selectedIndex back before the
 * highlight and bar move.
 */
package com.cyrorio.liketoknowit.compose.following

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

import kotlin.math.roundToInt

@Composable
fun HomeFeedSegmentedControl(
    selectedIndex: Int,
    onSegmentSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val segments = HomeFeedSegment.staticDefault(false)
    val density = LocalDensity.current
    val segmentCount = segments.size
    // Both lists are filled with one zero per segment so the indexed writes in
    // onGloballyPositioned always land on an existing slot.
    val segmentOffsets = remember {
        mutableStateListOf<Int>().apply { repeat(segmentCount) { add(0) } }
    }
    val segmentWidths = remember {
        mutableStateListOf<Int>().apply { repeat(segmentCount) { add(0) } }
    }

    // getOrElse gives 0 for an index outside the list, such as -1, which puts the bar at x = 0
    // with zero width. Before the first layout every entry is still 0, so the bar grows from zero
    // to the measured size.
    val offsetDp = with(density) { segmentOffsets.getOrElse(selectedIndex) { 0 }.toDp() }
    val widthDp = with(density) { segmentWidths.getOrElse(selectedIndex) { 0 }.toDp() }

    val targetOffset by animateDpAsState(
        targetValue = offsetDp,
        animationSpec = tween(durationMillis = 250),
        label = "offset",
    )
    val targetWidth by animateDpAsState(
        targetValue = widthDp,
        animationSpec = tween(durationMillis = 250),
        label = "width",
    )

    Column(
        modifier = modifier
            .UiTracking(
                testTag = "home_feed_segmented_control",
                trackingAttrs = mapOf("name" to "SegmentedControl", "contentDesc" to "HomeFeedSegmentedControl", "screenName" to "FollowingScreen"),
            )
            .fillMaxWidth()
            .padding(start = 10.dp, top = 4.dp, end = 10.dp, bottom = 6.dp),
    ) {
        Row(
            modifier = Modifier.height(IntrinsicSize.Min),
        ) {
            segments.forEachIndexed { index, segment ->
                val labelRes = segment.labelRes
                // A segment with no label resource falls back to the "all" string.
                val title = stringResource(labelRes ?: R.string.home_feed_segment_all)
                val isSelected = selectedIndex == index
                val weight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal
                val color = if (isSelected) TextColors.stronger else TextColors.weak
                // Remembered per loop position. It is passed to clickable with a null indication,
                // so taps show no ripple.
                val interactionSource = remember { MutableInteractionSource() }

                Text(
                    text = title,
                    modifier = Modifier
                        .onGloballyPositioned { coordinates ->
                            segmentOffsets[index] = coordinates.positionInParent().x.roundToInt()
                            // This modifier comes before the vertical-only padding, so the width
                            // is the text's own width.
                            segmentWidths[index] = coordinates.size.width
                        }
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                        ) { onSegmentSelected(index) }
                        .padding(vertical = 8.dp),
                    color = color,
                    fontSize = 16.sp,
                    fontWeight = weight,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // Spacers go only between labels, never after the last one.
                if (index != segments.lastIndex) {
                    Spacer(modifier = Modifier.width(20.dp))
                }
            }
        }
        // offset moves only where the bar is drawn, not its layout slot, so the bar slides while
        // staying directly below the row.
        Box(
            modifier = Modifier
                .offset(x = targetOffset)
                .width(targetWidth)
                .height(2.dp)
                .clip(RoundedCornerShape(1.dp))
                .background(RunwayColors.shopper.skyBlue500),
        )
    }
}
