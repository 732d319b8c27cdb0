/*
 * Draws a horizontally scrolling strip of tabs, one per filter, over a dark gradient band. The tab
 * whose index equals selectedIndex gets a bold white label and a white underline, and the others
 * get a dimmed label and no visible underline. Tapping a tab only reports its index through
 * onSelect. The row never changes the selection itself, so the caller must hold selectedIndex and
 * pass the new value back for the highlight to move. If selectedIndex is outside the list, for
 * example -1, no tab is drawn as selected.
 */
package com.cyrorio.liketoknowit.compose.watch

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayTypography
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.watch.WatchLocationFilter

/** Label color for tabs that are not selected. */
private val WatchFilterUnselected = Color.White.copy(alpha = 0.58f)

@Composable
fun WatchFilterTabRow(
    filters: List<WatchLocationFilter>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The gradient goes from transparent to dark and back to transparent from top to bottom, so
    // only the middle band behind the labels is dimmed.
    Box(
        modifier =
            modifier
                .fillMaxWidth()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color.Transparent,
                            // Dark scrim in the middle of the row.
                            Color.Black.copy(alpha = 0.42f),
                            Color.Transparent,
                        ),
                    ),
                )
                .padding(horizontal = 12.dp, vertical = 10.dp),
    ) {
        // The end padding comes after horizontalScroll, so it sits inside the scrolled content and
        // leaves 8dp of space after the last tab when scrolled to the end. rememberScrollState
        // keeps the scroll offset across recompositions.
        Row(
            modifier = Modifier
                .horizontalScroll(rememberScrollState())
                .padding(end = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            filters.forEachIndexed { index, filter ->
                val selected = index == selectedIndex
                // The label falls back from name to location to interest. With a blank name,
                // location "Paris" and any interest, the label is "Paris". When all three are
                // blank, the interest is shown as it is.
                val label = filter.name.ifBlank { filter.location.ifBlank { filter.interest } }
                // The screen-reader text combines the label with a selected or not-selected state
                // string, so each tab is read with its state.
                val filterStateLabel =
                    stringResource(
                        if (selected) R.string.watch_accessibility_filter_selected
                        else R.string.watch_accessibility_filter_not_selected,
                    )
                val filterChipDescription = stringResource(
                    R.string.watch_filter_chip_accessibility,
                    label,
                    filterStateLabel,
                )
                // The order of the modifiers sets the touch area. The outer 4dp padding is applied
                // before clickable, so it is not tappable and spaces the tabs apart. The inner 8dp
                // padding is applied after clickable, so it is inside the clickable area and
                // enlarges the touch target around the text.
                Column(
                    modifier = Modifier
                        .wrapContentWidth(unbounded = true)
                        .padding(horizontal = 4.dp, vertical = 4.dp)
                        .semantics { contentDescription = filterChipDescription }
                        .clickable(
                            onClick = { onSelect(index) },
                        )
                        .padding(horizontal = 8.dp, vertical = 8.dp),
                    // Changes to `verticalArrangement` arrange the title row and the selected indicator smaller bar
                    // vertically. The value used below arranges all items at the `Top` of the `Column`.
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The font size is read once so that the label's line height can be set equal
                    // to it.
                    val base = RunwayTypography.body2
                    val fs = base.fontSize
                    Text(
                        text = label,
                        modifier = Modifier.wrapContentWidth(unbounded = false),
                        color = if (selected) {
                            Color.White
                        } else {
                            WatchFilterUnselected
                        },
                        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                        overflow = TextOverflow.Visible,
                        softWrap = false,
                        maxLines = 1,
                        style = base.copy(
                            lineHeight = fs, // Line height equal to the font size.
                            // "Both" trims font padding from both ascent and descent to reduce height for vertical
                            // centering of text.
                            lineHeightStyle = LineHeightStyle(
                                alignment = LineHeightStyle.Alignment.Center,
                                trim = LineHeightStyle.Trim.Both,
                            ),
                        ),
                    )
                    // Indicator bar under the title; white only for the selected tab.
                    Box(
                        modifier = Modifier
                            .padding(top = 4.dp)
                            .fillMaxWidth()
                            .height(2.dp)
                            .background(
                                if (selected) {
                                    Color.White
                                } else {
                                    // Unselected tabs still get the 2dp bar, only transparent, so
                                    // every tab keeps the same height. fillMaxWidth makes the bar
                                    // match the column, which wraps to the label's width.
                                    Color.Transparent
                                },
                            ),
                    )
                }
            }
        }
    }
}
