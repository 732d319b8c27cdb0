/*
 * Holds one shared composable lambda, taking an AnimatedVisibilityScope it never reads, that draws
 * FullBleedVideoLoadingLogo; since it is an object field, every reader gets the same instance.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.video

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

@Suppress("UNUSED_ANONYMOUS_PARAMETER", "UNCHECKED_CAST")
internal object ComposableSingletonsShowFullScreenVideoKt {
  /**
   * The same integer serves as this lambda's key and as the trace event key below.
   */
  internal val `lambda$-1904612886`: (AnimatedVisibilityScope, Composer, Int) -> Unit = composableLambdaInstance(
      -1904612886,
      false
    ) { it: AnimatedVisibilityScope, composer: Composer, changed: Int ->
    sourceInformation(composer, "C276@13305L27:ShowFullScreenVideo.kt#apj0gb")
    // Both trace calls run only while isTraceInProgress is true, so otherwise the body just
    // records source information and draws the logo.
    if (isTraceInProgress()) {
      traceEventStart(
          -1904612886,
          changed,
          -1,
          "com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.video.ComposableSingletons\$ShowFullScreenVideoKt.lambda\$-1904612886.<anonymous> (ShowFullScreenVideo.kt:276)"
      )
    }
    // Loading logo shown while the full screen video is not ready yet
    FullBleedVideoLoadingLogo(composer, 0)
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  } as (AnimatedVisibilityScope, Composer, Int) -> Unit
}
