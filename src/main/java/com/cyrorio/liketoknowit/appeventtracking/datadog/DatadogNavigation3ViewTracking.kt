/*
 * Mirrors the current navigation key into Datadog RUM as a view, started on entering composition
 * and stopped when it leaves.
 */
package com.cyrorio.liketoknowit.appeventtracking.datadog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import com.datadog.android.rum.GlobalRumMonitor
import com.cyrorio.liketoknowit.compose.navigation.navkeys.base.LtkNavKey

@Composable
fun TrackDatadogNavigation3View(key: LtkNavKey?) {
    val activeKey = key ?: return
    val view  = DatadogNavigation3RumView.from(activeKey.internalId, activeKey.name)
    // Keying on view.id stops the previous view before the next one starts whenever the id
    // changes.
    DisposableEffect(view.id) {
        GlobalRumMonitor.get().startView(view.id, view.name)
        onDispose {
            GlobalRumMonitor.get().stopView(view.id)
        }
    }
}
