/*
 * Holds one shared composable lambda that draws the back-arrow icon, built once and reused.
 */
package com.cyrorio.liketoknowit.compose.publishers

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

internal object ComposableSingletonsPublisherShopComposableKt {
  val `lambda$88449494`: @Composable () -> Unit = composableLambdaInstance(88449494, false) @Composable {
    // The auto-mirrored arrow flips in right-to-left layouts; "Back" is a fixed literal
    // description.
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
  } as @Composable () -> Unit
}
