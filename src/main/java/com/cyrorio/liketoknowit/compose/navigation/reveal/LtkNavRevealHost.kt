/*
 * Wraps screen content in a skeleton overlay chosen by a reveal policy. With None the content is
 * shown as is. With FirstLoadSkeleton the content is composed at once, and a skeleton sits over it
 * until the policy is marked reveal-complete. One effect marks it after minShowMs once content is
 * ready, and another marks it after maxShowMs in any case.
 */
package com.cyrorio.liketoknowit.compose.navigation.reveal

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import kotlinx.coroutines.delay

@Composable
fun LtkNavRevealHost(
    policy: LtkNavRevealPolicy,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    when (policy) {
        LtkNavRevealPolicy.None -> content()

        is LtkNavRevealPolicy.FirstLoadSkeleton -> {
            FirstLoadSkeletonRevealHost(
                skeleton = policy,
                modifier = modifier,
                content = content,
            )
        }
    }
}

@Composable
private fun FirstLoadSkeletonRevealHost(
    skeleton: LtkNavRevealPolicy.FirstLoadSkeleton,
    modifier: Modifier,
    content: @Composable () -> Unit,
) {
    // Both derived states are remembered per revealKey, so a new key starts tracking afresh.
    val ready by remember(skeleton.revealKey) { derivedStateOf { skeleton.isContentReady() } }
    val showSkeleton by remember(skeleton.revealKey) { derivedStateOf { !skeleton.isRevealComplete() } }
    LaunchedEffect(ready, skeleton.revealKey) {
        // If content isn't ready yet (or reveal done), stop minShow timer
        if (!ready) return@LaunchedEffect
        if (skeleton.isRevealComplete()) return@LaunchedEffect
        delay(skeleton.minShowMs)
        // Readiness is checked again after the wait. For example, with minShowMs 300 and content
        // ready at 0, the reveal completes at 300 only if the content is still ready then.
        if (!skeleton.isContentReady()) return@LaunchedEffect
        skeleton.markRevealComplete()
    }

    // starvation guard
    LaunchedEffect(showSkeleton, skeleton.revealKey) {
        if (!showSkeleton) return@LaunchedEffect

        // For example, with maxShowMs 5000, the skeleton is dismissed 5000 ms after it shows, even
        // if the content never reports ready.
        delay(skeleton.maxShowMs)

        if (!skeleton.isRevealComplete()) {
            skeleton.markRevealComplete()
        }
    }

    // Content is emitted first, so the skeleton is drawn over it inside the Box.
    Box(modifier = modifier) {
        // content always composed (never destroyed)
        content()

        // skeleton is only composed while visible
        AnimatedVisibility(
            visible = showSkeleton,
            exit = fadeOut(),
        ) {
            skeleton.skeleton()
        }
    }
}
