/*
 * Hosts a view-based PullRefreshLayout, inflated from a layout resource, inside Compose through
 * AndroidView, and places the given composable content in a nested ComposeView. The factory
 * inflates the layout. The update lambda then reads the enabled and refreshing state from
 * PullToRefreshVM and sends the refresh gesture to its onPullToRefreshRequested callback.
 */
package com.cyrorio.liketoknowit.compose.pulltorefresh

import android.content.Context
import android.view.View
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.viewinterop.AndroidView
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.pullrefreshlayout.PullRefreshLayout
import com.cyrorio.liketoknowit.widgets.PullToRefreshDrawable

@Composable
fun PullToRefreshComposable(
    state: PullToRefreshVM,
    content: @Composable () -> Unit = {},
) {
    val initLayout: (Context) -> View = remember() {
        { ctx ->
            View.inflate(
                ctx,
                R.layout.pull_to_refresh,
                null
            )
        }
    }

    val composableModifier = Modifier
        .UiTracking("ptr_pull_to_refresh")
        .fillMaxWidth()
        .fillMaxHeight()

    // Keyed on state and content, so a new lambda is built when either changes. AndroidView also
    // reruns update when Compose state read inside it changes, which reapplies isActive and
    // isRefreshIng to the layout.
    val updateView : (View) -> Unit = remember(state, content) {
        { view ->
            val layout = view.findViewById<PullRefreshLayout>(R.id.pullToRefresh)
            layout.refreshDrawable = PullToRefreshDrawable(view.context, layout)
            layout.isEnabled = state.isActive().value
            layout.setRefreshing(state.isRefreshIng())
            layout.setOnRefreshListener {
                // The property is read when the pull happens, so a callback assigned after this
                // lambda was built is still the one called.
                state.onPullToRefreshRequested()
            }

            view.findViewById<ComposeView>(R.id.pullToRefreshContent).setContent{
                content()
            }
        }
    }

    AndroidView(
        factory = initLayout,
        modifier = composableModifier,
        update = updateView
    )

}
