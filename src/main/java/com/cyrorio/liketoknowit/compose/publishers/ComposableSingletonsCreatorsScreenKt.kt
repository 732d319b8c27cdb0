/*
 * Holds one shared composable lambda, run in an AnimatedVisibilityScope, that shows
 * CreatorsInitialSkeleton.
 */
package com.cyrorio.liketoknowit.compose.publishers

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

internal object ComposableSingletonsCreatorsScreenKt {
  /**
   * The first argument is the lambda's runtime key and matches the field name.
   */
  val `lambda$-1201573954`: @Composable AnimatedVisibilityScope.() -> Unit =
      composableLambdaInstance(-1201573954, false) @Composable {
          it: AnimatedVisibilityScope ->
        CreatorsInitialSkeleton()
      } as @Composable AnimatedVisibilityScope.() -> Unit
}
