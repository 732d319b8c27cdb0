/*
 * Arranges child composables into equal-width columns, masonry style, by adding each next child to
 * whichever column is currently shortest. The measure pass picks a column count and measures
 * children in order while any column is still under an optional pixel cutoff, dropping the rest.
 * It reports the number of kept children and the tallest column's height through a callback. The
 * placement pass then replays the same shortest-column choice to position the kept children.
 */
package com.cyrorio.liketoknowit.compose.staggeredgrid

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.compose.theme.LtkTheme

import kotlin.math.ceil

@Composable
fun FixedStaggeredVerticalGrid (
    modifier: Modifier = Modifier,
    forceColumns: Int = 0,
    maxColumnWidth: Dp = 0.dp,
    cutoffHeightDp: Dp? = null,
    numberOfPlaceables: (Int, Int?) -> Unit = { _, _ -> },
    children: @Composable () -> Unit,
) {
    // -1 means no cutoff
    val cutoffHeight = cutoffHeightDp?.let { with(LocalDensity.current) { it.toPx() }.toInt() } ?: -1
    LtkTheme {
        // The policy is rebuilt whenever a key changes, so a callback lambda created anew on each
        // recomposition also rebuilds it.
        val measurePolicy = remember(forceColumns, maxColumnWidth, cutoffHeight, numberOfPlaceables) {
            object : MeasurePolicy {
                override fun MeasureScope.measure(
                    measurables: List<Measurable>,
                    constraints: Constraints,
                ): MeasureResult {
                    // Column width is derived from maxWidth, so an infinite width could not be
                    // split into columns.
                    if (!constraints.hasBoundedWidth) {
                        throw IllegalStateException("Unbounded width not supported")
                    }
                    // A forceColumns of 0 falls back to a count derived from maxColumnWidth,
                    // e.g. a 1000 px width with 300 px columns gives ceil(3.33) = 4 columns.
                    val columnCount = if (forceColumns > 0) {
                        forceColumns
                    } else {
                        ceil(constraints.maxWidth / maxColumnWidth.toPx()).toInt()
                    }

                    // Integer division leaves any remainder unused at the right edge, e.g. 1000 px
                    // over 3 columns gives 333 px each and 1 px spare.
                    val columnWidth = constraints.maxWidth / columnCount
                    val itemConstraints = constraints.copy(maxWidth = columnWidth)
                    val colHeights = IntArray(columnCount) { 0 } // track each column's height
                    val placeables = ArrayList<Placeable>()

                    // A child is still measured while at least one column is below the cutoff,
                    // even if it then overshoots it: with a 500 px cutoff and heights [480, 600],
                    // the next 200 px child goes to column 0, making 680, and every later child is
                    // skipped.
                    measurables.forEach { measurable ->
                        val placeable: Placeable? = if (cutoffHeight == -1 || colHeights.any { it < cutoffHeight }) {
                            // Measure next Placeable constrained to the current minimum height column's available width
                            val column = shortestColumn(colHeights)
                            measurable.measure(itemConstraints).apply {
                                colHeights[column] += height
                            }
                        } else {
                            null
                        }

                        if (placeable != null) {
                            placeables.add(placeable)
                        }
                    }

                    val colMaxHeight = colHeights.maxOrNull()

                    // Runs on every measure pass, so the caller gets fresh values whenever
                    // constraints or children change.
                    numberOfPlaceables(
                        placeables.size,
                        colMaxHeight,
                    )

                    // The height follows the tallest column, clamped into the incoming minimum and
                    // maximum height.
                    val layoutHeight = colMaxHeight?.coerceIn(constraints.minHeight, constraints.maxHeight)
                        ?: constraints.minHeight

                    // Set the size of the layout and place the children
                    return layout(
                        width = constraints.maxWidth,
                        height = layoutHeight,
                    ) {
                        // Track the columns y co-ords
                        val colY = IntArray(columnCount) { 0 }
                        // colY grows by the same heights in the same order as colHeights did while
                        // measuring, so each child lands in the column it was counted in.
                        placeables.forEach { placeable ->
                            val column = shortestColumn(colY)
                            placeable.place(
                                x = columnWidth * column,
                                y = colY[column],
                            )
                            colY[column] += placeable.height
                        }
                    }
                }
            }
        }

        Layout(
            content = children,
            modifier = modifier,
            measurePolicy = measurePolicy,
        )
    }
}

/**
 * Scans left to right with a strict comparison, so ties go to the lowest index, e.g. [300, 200,
 * 200] returns 1; an empty array returns 0.
 */
private fun shortestColumn(colHeights: IntArray): Int {
    var minHeight = Int.MAX_VALUE
    var column = 0
    colHeights.indices.forEach {
        if (colHeights[it] < minHeight) {
            column = it
            minHeight = colHeights[it]
        }
    }
    return column
}
