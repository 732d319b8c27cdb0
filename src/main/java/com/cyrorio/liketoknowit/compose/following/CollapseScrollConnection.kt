/*
 * Decides whether the top chrome is minimized from the direction of the user's drag. Drag deltas
 * are summed while the finger moves, then judged once when a fling starts, and the sum is reset
 * afterwards. Every callback returns zero, so the connection never consumes scroll or fling and
 * the grid scrolls as usual.
 */
package com.cyrorio.liketoknowit.compose.following

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity

import com.cyrorio.liketoknowit.compose.following.viewmodels.FollowingScreenVM

class CollapseScrollConnection(
    private val vm: FollowingScreenVM,
    private val topEpsilonPx: Float,
    private val dragThresholdPx: Float,
    private val topChromeMinimized: MutableState<Boolean>,
) : NestedScrollConnection {
    /**
     * Net vertical drag since the last fling start, where negative means the finger moved up. Only
     * user input adds to it, and onPreFling clears it.
     */
    var dragAccumY: Float = 0f

    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
        if (source == NestedScrollSource.UserInput) dragAccumY += available.y
        return Offset.Zero
    }

    override fun onPostScroll(
        consumed: Offset,
        available: Offset,
        source: NestedScrollSource,
    ): Offset {
        return Offset.Zero
    }

    /**
     * The top check wins over the drag sum, so at index 0 with an offset within topEpsilonPx the
     * chrome expands even after a long upward drag. Example with dragThresholdPx 40: a sum of -55
     * collapses, while a sum of 30 leaves the state unchanged.
     */
    override suspend fun onPreFling(available: Velocity): Velocity {
        val idx = vm.gridState.firstVisibleItemIndex
        val offPx = vm.gridState.firstVisibleItemScrollOffset.toFloat()
        when {
            // At real top: snap back to expanded.
            idx == 0 && offPx <= topEpsilonPx -> {
                topChromeMinimized.value = false
            }
            // Decisive upward drag (scrolling down content): collapse.
            dragAccumY < -dragThresholdPx -> {
                topChromeMinimized.value = true
            }
            // Decisive downward drag (scrolling up content): expand.
            dragAccumY > dragThresholdPx -> {
                topChromeMinimized.value = false
            }
            else -> Unit
        }
        // The sum is reset so that the next gesture is judged on its own deltas only.
        dragAccumY = 0f
        return Velocity.Zero
    }

    override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
        return Velocity.Zero
    }
}
