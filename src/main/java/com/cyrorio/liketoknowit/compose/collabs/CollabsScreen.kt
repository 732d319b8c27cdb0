/*
 * Shows a shared WebView inside a Material 3 scaffold, with toolbar actions taken from the view
 * model and a skeleton placeholder over the page during the first reveal. CollabsScreen reads its
 * state from CollabsScreenVM. It loads activeWebUrl into the WebView only when that URL names a
 * different page, and it forwards the view model's navEvents to onNavEvent. System back and the
 * back icon call state.goBack while state.canGoBack holds. The skeleton stays up until the reveal
 * is marked complete and the view model reports its content ready.
 */
package com.cyrorio.liketoknowit.compose.collabs

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.fullstory.FS
import com.cyrorio.liketoknowit.bukimi.BukimiNavigationEvent
import com.cyrorio.liketoknowit.compose.collabs.viewmodels.CollabsScreenVM
import com.cyrorio.liketoknowit.compose.skeleton.ltkSkeletonBrush
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonBlock
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonCircle
import kotlinx.coroutines.delay

/**
 * The icon name is lowercased before it is compared with this value, so this value must stay
 * lowercase or it will never match.
 */
private const val BUKIMI_PROFILE_TOOLBAR_ICON = "ltk-user-light"

/** Bukimi toolbar icon names that represent notifications. */
private val BUKIMI_NOTIFICATION_TOOLBAR_ICONS: Set<String> = setOf(
    "ltk-bell-light",
    "ltk-notification-bell-light",
)

/**
 * Once the content is ready, the skeleton stays up for at least this long before the reveal is
 * marked complete.
 */
private const val CollabsInitialRevealMinMs = 300L
/**
 * After this delay the reveal is marked complete even if the content is not ready. The skeleton
 * still shows until readiness also becomes true.
 */
private const val CollabsInitialRevealMaxMs = 8_000L

@Composable
fun CollabsScreen(
    state: CollabsScreenVM,
    onNavEvent: (BukimiNavigationEvent) -> Unit,
    title: @Composable () -> Unit = {},
    // App-provided icon mapper for Bukimi toolbar icon names.
    iconMapper: @Composable (icon: String, label: String) -> Unit = { _, _ -> },
    backIcon: (@Composable () -> Unit)? = null,
    onBack: (() -> Unit)? = null,
    containerColor: Color = Color.White,
    hideNotificationToolbarIcons: Boolean = false,
    hideProfileToolbarIcon: Boolean = false,
) {
    // Optionally hide notification and profile icons from the Bukimi toolbar.
    val availableItems = state.toolbarState.collectAsState().value.filter {
        // Lowercasing makes the match case-insensitive, so "LTK-User-Light" is treated as the
        // profile icon.
        val key = it.icon.lowercase()
        val isNotification = BUKIMI_NOTIFICATION_TOOLBAR_ICONS.contains(key)
        val isProfile = key == BUKIMI_PROFILE_TOOLBAR_ICON
        // An item is dropped only when its category flag is set. Every other item, including
        // unknown icons, is kept.
        when {
            hideNotificationToolbarIcons && isNotification -> false
            hideProfileToolbarIcon && isProfile -> false
            else -> true
        }
    }

    val context: Context = LocalContext.current

    val initialRevealReady by remember {
        derivedStateOf { state.isInitialCollabsRevealContentReady() }
    }
    // Derived from both values, so the skeleton shows while either the reveal is incomplete or the
    // content is not ready.
    val showInitialCollabsSkeleton by remember {
        derivedStateOf {
            !state.isInitialCollabsRevealComplete.value || !initialRevealReady
        }
    }

    // Keyed on readiness, so this effect restarts whenever readiness flips. If readiness turns
    // false during the delay, the pending wait is cancelled.
    LaunchedEffect(initialRevealReady) {
        if (!initialRevealReady || state.isInitialCollabsRevealComplete.value) return@LaunchedEffect
        delay(CollabsInitialRevealMinMs)
        // Readiness is checked again after the delay because it may have changed during the 300 ms
        // wait.
        if (!state.isInitialCollabsRevealContentReady()) return@LaunchedEffect
        state.markInitialCollabsRevealComplete()
    }

    // Fallback timer. It restarts whenever the skeleton's visibility changes and is cancelled once
    // the skeleton hides. If the skeleton is still showing after 8 s, the reveal is forced
    // complete.
    LaunchedEffect(showInitialCollabsSkeleton) {
        if (!showInitialCollabsSkeleton) return@LaunchedEffect
        delay(CollabsInitialRevealMaxMs)
        state.markInitialCollabsRevealComplete()
    }

    /**
     * Back is enabled only when the WebView can go back and is not on the base page.
     */
    val activeWebViewForBack = state.webView.value
    // Recomputed only when a different WebView instance is set, not on every URL change inside the
    // same view. Both the base URL and the base URL with a trailing slash count as the base page.
    LaunchedEffect(activeWebViewForBack) {
        state.canGoBack = state.webView.value.canGoBack()
            && state.webView.value.url != state.baseWebView
            && state.webView.value.url != "${state.baseWebView}/"
    }

    // Keyed on Unit, so collection starts once and runs for as long as this composable stays in
    // the composition.
    LaunchedEffect(Unit) {
        state.navEvents.collect { onNavEvent(it) }
    }

    val activeWebUrl = state.activeWebUrl
    LaunchedEffect(activeWebUrl) {
        // Skip reloading while navigating back.
        if (state.isNavigatingBack) return@LaunchedEffect
        val wv = state.webView.value
        val requestedUrl = state.activeWebUrl
        val currentWebViewUrl = wv.url
        // A null url means nothing has been loaded yet, so the requested URL always loads.
        // Otherwise samePageForLoad decides whether a reload is needed.
        if (currentWebViewUrl != null &&
            CollabsWebUrlMatch.samePageForLoad(currentWebViewUrl, requestedUrl)
        ) {
            return@LaunchedEffect
        }

        // Tracking is registered only on the load path, just before each real load. A skipped load
        // is not tracked.
        FS.trackWebView(wv)
        // Only reload when the requested page differs.
        wv.loadUrl(requestedUrl)
    }

    // Simple Android Back -> Bukimi history, until there's nowhere to go back.
    BackHandler(enabled = state.canGoBack) {
        state.goBack()
    }

    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        topBar = {
            TopAppBar(
                title = title,
                navigationIcon = {
                    if (backIcon != null) {
                        // The back icon prefers the WebView's own history and falls back to
                        // onBack. When neither applies, no icon is shown.
                        if (state.canGoBack) {
                            IconButton(onClick = { state.goBack() }) { backIcon() }
                        } else if (onBack != null) {
                            IconButton(onClick = onBack) { backIcon() }
                        }
                    }
                },
                actions = {
                    availableItems.forEach { item ->
                        key(item.id, item.event) {
                            // The enclosing key uses both id and event, so when the list is
                            // reordered or filtered each button keeps its own composition state.
                            IconButton(
                                onClick = {
                                    state.sendToolbarEvent(item.event)
                                },
                            ) {
                                iconMapper(item.icon, item.label)
                            }
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = containerColor,
                    scrolledContainerColor = containerColor,
                ),
            )
        },
        containerColor = containerColor,
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            contentAlignment = Alignment.TopStart,
        ) {
            // The factory runs when the view is created. The shared WebView is first removed from
            // any previous parent, because Android rejects adding a view that already has one.
            AndroidView(
                factory = {
                    FrameLayout(context).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                        )
                        val parent = state.webView.value.parent
                        (parent as? ViewGroup)?.removeView(state.webView.value)
                        addView(state.webView.value)
                    }
                },
                modifier = Modifier.fillMaxSize(),
                update = {
                    // The WebView is set up entirely in the factory.
                },
            )

            // This is declared after AndroidView inside the Box, so it draws on top of the WebView
            // and fades out when hidden.
            AnimatedVisibility(
                visible = showInitialCollabsSkeleton,
                exit = fadeOut(),
            ) {
                CollabsInitialSkeleton(Modifier.fillMaxSize())
            }
        }
    }
}

@Composable
private fun CollabsInitialSkeleton(modifier: Modifier = Modifier) {
    // The brush is shared by every placeholder shape below, so they all animate together.
    val brush = ltkSkeletonBrush("collabs_initial_skeleton")
    Column(
        modifier = modifier
            .background(Color.White)
            .padding(horizontal = 20.dp, vertical = 20.dp)
            .testTag("collabs_initial_skeleton"),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        LtkSkeletonBlock(
            brush = brush,
            modifier = Modifier
                .fillMaxWidth()
                .height(120.dp),
        )
        // The skeleton has a 120 dp header block followed by four placeholder rows. Each row has a
        // 44 dp circle, a line at 72% width and a 64 dp block.
        repeat(4) {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                LtkSkeletonCircle(brush, Modifier.size(44.dp))
                LtkSkeletonBlock(
                    brush = brush,
                    modifier = Modifier
                        .fillMaxWidth(0.72f)
                        .height(16.dp),
                )
                LtkSkeletonBlock(
                    brush = brush,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(64.dp),
                )
            }
        }
    }
}
