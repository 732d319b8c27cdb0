/*
 * Shows a landing page that keeps a skeleton placeholder up until an initial reveal finishes, then
 * crossfades to either a grid of items or an empty-state message. The screen reads the item list
 * from the view model and asks it whether reveal content is ready and whether the reveal is
 * complete. Two launched effects end the reveal: one waits a minimum time once content is ready,
 * the other forces completion after a maximum wait. Both the grid and the empty state sit in a
 * shared column with a close button that goes back and a one-line title.
 */
package com.cyrorio.liketoknowit.compose.dynamiclandingpage

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.dynamiclandingpage.viewmodels.DynamicLandingPageVM
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonBlock
import com.cyrorio.liketoknowit.compose.skeleton.ltkSkeletonBrush
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import kotlinx.coroutines.delay
import timber.log.Timber

@Composable
fun DynamicLandingPageScreen(
    state: DynamicLandingPageVM
) {
    // Collection follows the lifecycle, so list updates are only gathered while the owner is at
    // least started.
    val dataItems by state.dataItems.collectAsStateWithLifecycle()
    val contentReady = state.isInitialDynamicLandingRevealContentReady()
    // The skeleton shows if either condition fails, so a completed reveal still shows the skeleton
    // whenever content is not ready (complete true, ready false gives showSkeleton true).
    val showSkeleton = !state.isInitialDynamicLandingRevealComplete.value || !contentReady

    LtkTheme {
        // Keyed on contentReady, so a change in readiness cancels any pending wait and starts
        // again; completion is never marked sooner than the minimum delay after content became
        // ready.
        LaunchedEffect(contentReady) {
            if (!contentReady || state.isInitialDynamicLandingRevealComplete.value) return@LaunchedEffect
            delay(DynamicLandingInitialRevealMinMs)
            // Readiness is read again after the wait so completion is only marked if content is
            // still ready at that moment.
            if (!state.isInitialDynamicLandingRevealContentReady()) return@LaunchedEffect
            state.markInitialDynamicLandingRevealComplete()
        }
        // Fallback timer keyed on showSkeleton: while the skeleton is up, completion is marked
        // after the maximum wait even if content never became ready; hiding the skeleton cancels
        // it.
        LaunchedEffect(showSkeleton) {
            if (!showSkeleton) return@LaunchedEffect
            delay(DynamicLandingInitialRevealMaxMs)
            state.markInitialDynamicLandingRevealComplete()
        }
        Box(
            modifier = Modifier
                .UiTracking(
                    testTag = "dynamic_landing_page",
                    trackingAttrs = mapOf("uiComponentType" to "Screen", "uiComponentCategory" to "Screen", "uiComponentName" to "DynamicLandingPageScreen")
                )
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // The lambda branches on showingSkeleton, the crossfade's own state, so the outgoing
            // frame keeps its old content during the 220 ms fade.
            Crossfade(targetState = showSkeleton, label = "dynamic_landing_initial_reveal", animationSpec = tween(220)) { showingSkeleton ->
                when {
                    showingSkeleton -> DynamicLandingPageInitialSkeleton()
                    // A non-empty list gets the grid; an empty one falls through to the
                    // empty-state message.
                    dataItems.isNotEmpty() -> {
                        // This log runs on every recomposition of this branch, not just once per
                        // display.
                        Timber.d("DynamicLandingPage displayed with data: ${System.currentTimeMillis()}")
                        DynamicLandingPageContent(state = state, content = { ThumbnailWithProductLikeDetailsGridComposable(state = state) })
                    }

                    else -> {
                        Timber.d("DynamicLandingPage displayed empty state: ${System.currentTimeMillis()}")
                        DynamicLandingPageContent(state = state, content = { DynamicLandingPageEmptyState() })
                    }
                }
            }
        }
    }
}

/**
 * Shared frame for both post-reveal views: close button, title, then the caller's content below
 * them.
 */
@Composable
private fun DynamicLandingPageContent(state: DynamicLandingPageVM, content: @Composable () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .padding(bottom = 8.dp),
    ) {
        // Close Button
        IconButton(onClick = {
            Backstack.onAppBack()
        }, modifier = Modifier
            .UiTracking("dynamic_notification_landing_page_close_button")
            .wrapContentSize()
            .align(Alignment.End)) {
            // The content description reuses the tracking tag string rather than a localized
            // resource.
            Icon(
                painter = painterResource(R.drawable.icon_close_x),
                contentDescription = "dynamic_notification_landing_page_close_button",
                modifier = Modifier.size(24.dp)
            )
        }
        //Title
        Text(
            text = state.pageTitle.value,
            style = ltkThemeTypography.headlineLarge,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            modifier = Modifier
                .UiTracking("dynamic_notification_title_text")
                .padding(start = 10.dp, top = 10.dp, end = 10.dp, bottom = 5.dp)
                .fillMaxWidth()

        )
        // The slot is placed last in the column, so the grid or empty state fills the space under
        // the title.
        content()

    }
}

@Composable
internal fun DynamicLandingPageEmptyState() {
    // Centered message pushed 80 dp down with 32 dp side margins.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 80.dp)
            .padding(horizontal = 32.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = stringResource(R.string.dynamic_landing_page_empty_state),
            style = ltkThemeTypography.bodyLarge
        )
    }
}

@Composable
private fun DynamicLandingPageInitialSkeleton() {
    // A single brush is shared by every block so they animate together.
    val brush = ltkSkeletonBrush("dynamic_landing_page_initial_skeleton")
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .padding(horizontal = 10.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // The title placeholder takes 64 percent of the width.
        LtkSkeletonBlock(brush = brush, modifier = Modifier.fillMaxWidth(0.64f).height(28.dp))
        // Three rows of two blocks each give six 260 dp placeholders in all.
        repeat(3) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                repeat(2) {
                    // Equal weight splits each row's width evenly between the two blocks after the
                    // 10 dp gap.
                    LtkSkeletonBlock(brush = brush, modifier = Modifier.weight(1f).height(260.dp))
                }
            }
        }
    }
}

/**
 * Minimum time the skeleton stays up after content is ready, to avoid a flash.
 */
private const val DynamicLandingInitialRevealMinMs = 300L
/**
 * Upper bound on how long the skeleton can wait before the reveal is forced complete.
 */
private const val DynamicLandingInitialRevealMaxMs = 8_000L
