/*
 * Draws pill-shaped selectable chips and a horizontally scrolling row of them. RunwayGlassChipRow
 * lays the chips out in a LazyRow keyed by each chip's key. It marks the chip at selectedIndex as
 * selected and reports taps as positions through onSelect, so selection only moves when the caller
 * passes the new index back in. Whenever selectedIndex or the chip count changes, an effect
 * scrolls the row: it goes back to the start for a pinned chip, and otherwise brings the chosen
 * chip into view and centers it. The unselected styling parameters are handed unchanged to every
 * chip in the row.
 */
package com.galnerel.runway.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.Surface
import com.galnerel.runway.foundations.TextColors

@Composable
public fun RunwayGlassChip(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    leadingIcon: Painter? = null,
    contentDescription: String? = null,
    unselectedBackgroundColor: Color = Surface.strong,
    unselectedAlpha: Float = UNSELECTED_CHIP_ALPHA,
    unselectedBorderColor: Color = Color.Transparent,
    unselectedBorderWidth: Dp = 0.dp,
) {
    // A chip counts as icon-only when its text is empty and it has an icon. It then gets a 13dp
    // icon and zero horizontal padding, so the 32dp minimum width sets its size instead of 16dp of
    // padding on each side.
    val iconOnly = text.isEmpty() && leadingIcon != null
    val iconSize = if (iconOnly) 13.dp else 16.dp
    val backgroundColor = if (selected) {
        RunwayColors.baseGreyBlue50
    } else {
        // Background composites the token color at the configured alpha.
        unselectedBackgroundColor.copy(alpha = unselectedAlpha)
    }
    val contentColor = if (selected) TextColors.stronger else TextColors.strong
    val shape = RoundedCornerShape(50)
    // Selected chips never draw a border, whatever unselectedBorderWidth is.
    val borderWidth = if (selected) 0.dp else unselectedBorderWidth
    val borderColor = if (selected) {
        Color.Transparent
    } else {
        // The border color uses the same alpha as the background.
        unselectedBorderColor.copy(alpha = unselectedAlpha)
    }
    // Clip comes before background and selectable so the fill and the press ripple stay inside the
    // pill. defaultMinSize comes before padding, so the 32dp minimum includes the padding.
    // Role.Tab tells accessibility services to treat each chip as one tab in a group.
    Row(
        modifier = modifier
            .height(CHIP_HEIGHT.dp)
            .clip(shape)
            .background(backgroundColor)
            .border(width = borderWidth, color = borderColor, shape = shape)
            .selectable(
                selected = selected,
                role = Role.Tab,
                onClick = onClick,
            )
            .defaultMinSize(minWidth = CHIP_MIN_WIDTH.dp)
            .padding(
                horizontal = if (iconOnly) {
                    CHIP_ICON_ONLY_HORIZONTAL_PADDING.dp
                } else {
                    CHIP_HORIZONTAL_PADDING.dp
                },
            ),
        horizontalArrangement = Arrangement.spacedBy(
            space = 6.dp,
            alignment = Alignment.CenterHorizontally,
        ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 6dp spacing only appears when both the icon and the text are present.
        if (leadingIcon != null) {
            Icon(
                painter = leadingIcon,
                contentDescription = contentDescription,
                modifier = Modifier.size(iconSize),
                tint = contentColor,
            )
        }
        // A chip with neither text nor icon still renders as an empty 32 by 32dp pill.
        if (text.isNotEmpty()) {
            Text(
                text = text,
                color = contentColor,
                fontSize = 14.sp,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
            )
        }
    }
}

@Composable
public fun RunwayGlassChipRow(
    chips: List<RunwayGlassChipData>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
    state: LazyListState = rememberLazyListState(),
    containerColor: Color = Color.Transparent,
    unselectedBackgroundColor: Color = Surface.strong,
    unselectedAlpha: Float = UNSELECTED_CHIP_ALPHA,
    unselectedBorderColor: Color = Color.Transparent,
    unselectedBorderWidth: Dp = 0.dp,
) {
    // The effect is keyed on selectedIndex and chips.size, so replacing chips without changing the
    // count does not re-scroll. Each new key cancels a scroll that is still running. An
    // out-of-range index, such as -1, does nothing.
    LaunchedEffect(selectedIndex, chips.size) {
        val selectedChip = chips.getOrNull(selectedIndex) ?: return@LaunchedEffect
        // A pinned selection scrolls to the first item instead of centering the chip.
        if (selectedChip.isPinned) {
            state.animateScrollToItem(0)
            return@LaunchedEffect
        }

        // Scroll the selected chip into view, then center it in the viewport.
        state.animateScrollToItem(index = selectedIndex)
        val layoutInfo = state.layoutInfo
        // If the item is still not laid out as visible, centering is skipped.
        val itemInfo = layoutInfo.visibleItemsInfo.firstOrNull { it.index == selectedIndex }
            ?: return@LaunchedEffect
        val viewportCenter = (layoutInfo.viewportStartOffset + layoutInfo.viewportEndOffset) / 2
        val itemCenter = itemInfo.offset + itemInfo.size / 2
        state.animateScrollBy(value = (itemCenter - viewportCenter).toFloat())
    }

    LazyRow(
        modifier = modifier
            .background(containerColor)
            .selectableGroup(),
        state = state,
        contentPadding = PaddingValues(start = 10.dp, top = 8.dp, end = 10.dp, bottom = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        itemsIndexed(
            items = chips,
            key = { _, chip -> chip.key },
        ) { index, chip ->
            RunwayGlassChip(
                text = chip.text,
                selected = index == selectedIndex,
                onClick = { onSelect(index) },
                modifier = if (chip.testTag != null) {
                    Modifier.testTag(chip.testTag)
                } else {
                    Modifier
                },
                leadingIcon = chip.leadingIcon,
                contentDescription = chip.contentDescription,
                unselectedBackgroundColor = unselectedBackgroundColor,
                unselectedAlpha = unselectedAlpha,
                unselectedBorderColor = unselectedBorderColor,
                unselectedBorderWidth = unselectedBorderWidth,
            )
        }
    }
}

/**
 * The sizes are in dp and the alpha is a 0 to 1 fraction.
 */
private const val CHIP_HEIGHT = 32
private const val CHIP_HORIZONTAL_PADDING = 16
private const val CHIP_ICON_ONLY_HORIZONTAL_PADDING = 0
private const val CHIP_MIN_WIDTH = 32
/**
 * By default the same 0.16 alpha applies to both the background and the border of unselected
 * chips.
 */
private const val UNSELECTED_CHIP_ALPHA = 0.16f
