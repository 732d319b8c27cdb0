/*
 * Shows the messages screen through CollabsScreen and sends each navigation event it emits to
 * CollabsBukimiNavigationEventHandler with a messages-specific config, while back presses go to
 * Backstack.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.bukimi.BukimiNavigationEvent
import com.cyrorio.liketoknowit.compose.collabs.CollabsBukimiNavigationConfig
import com.cyrorio.liketoknowit.compose.collabs.CollabsBukimiNavigationEventHandler
import com.cyrorio.liketoknowit.compose.collabs.CollabsBukimiOpenRoutes
import com.cyrorio.liketoknowit.compose.collabs.CollabsScreen
import com.cyrorio.liketoknowit.compose.collabs.viewmodels.CollabsScreenVM
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack

@Composable
fun ShowMessagesScreen(state: CollabsScreenVM) {
    val context = LocalContext.current
    // The config tags logs with "Messages" and builds https paths with the attribution query. Its
    // onBeforeNewWebLoad hook sets the web view's textZoom to 75.
    val onBukimiEvent: (BukimiNavigationEvent) -> Unit = { event ->
        CollabsBukimiNavigationEventHandler.handle(
            event = event,
            state = state,
            config = CollabsBukimiNavigationConfig(
                logPrefix = "Messages",
                pathForHttps = CollabsBukimiOpenRoutes::messagingPathWithAttributionQuery,
                onBeforeNewWebLoad = {
                    state.webView.value.settings.textZoom = 75
                },
                false,
            ),
            context = context,
        )
    }
    // The three unnamed positional callbacks are no-ops, so those events do nothing on this
    // screen.
    CollabsScreen(
        state = state,
        onNavEvent = onBukimiEvent,
        {},
        { _, _ -> },
        {},
        onBack = {Backstack.onAppBack()},
        containerColor = RunwayColors.baseWhite,
    )
}
