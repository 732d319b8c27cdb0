/*
 * Runs pull-to-refresh from nested scroll events and keeps all of its state in the shared
 * PullRefreshVM. While dragging, onPostScroll adds to the pull and onPreScroll first takes it
 * back. On release, onPreFling decides whether to refresh.
 */
package com.cyrorio.liketoknowit.compose.pullrelease

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity

/**
 * Nested scroll connection that turns a downward over-pull at the top of a list into
 * [PullRefreshVM.currentRefreshPullDistance]; a release beyond the trigger distance starts a refresh.
 */
class PullRefresh(val pullRefreshVM: PullRefreshVM) : NestedScrollConnection {

    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
        // Scrolling back up while pulled first takes back the pull distance.
        val distance = pullRefreshVM.currentRefreshPullDistance.value
        if (source == NestedScrollSource.UserInput && available.y < 0 && distance > 0) {
            // Both values are negative. With 30 px of upward scroll and a 20 px pull, maxOf picks
            // -20, the pull drops to 0, and the other 10 px still reach the list.
            val consumed = maxOf(available.y, -distance.toFloat())
            pullRefreshVM.currentRefreshPullDistance.value = (distance + consumed).toInt()
            return Offset(0f, consumed)
        }
        return Offset.Zero
    }

    override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
        // What the list could not scroll down any more is the pull.
        if (source == NestedScrollSource.UserInput && available.y > 0 && !pullRefreshVM.isRefreshing.value) {
            // The pull grows at half the finger's travel: 40 px left over adds 20, yet all 40 px
            // are consumed. No pull builds up while a refresh runs.
            pullRefreshVM.currentRefreshPullDistance.value += (available.y / 2).toInt()
            return Offset(0f, available.y)
        }
        return Offset.Zero
    }

    override suspend fun onPreFling(available: Velocity): Velocity {
        if (pullRefreshVM.currentRefreshPullDistance.value >= pullRefreshVM.refreshTriggerDistance &&
            !pullRefreshVM.isRefreshing.value
        ) {
            // The flag is raised before onRefresh runs and is never cleared here, so later pulls
            // stay blocked until something else resets it.
            pullRefreshVM.isRefreshing.value = true
            pullRefreshVM.onRefresh()
        }
        // The pull drops to zero on every release, whether or not it reached the trigger. At 150
        // px with the default trigger of 200, nothing refreshes.
        pullRefreshVM.currentRefreshPullDistance.value = 0
        return Velocity.Zero
    }
}
