package com.cyrorio.liketoknowit.compose.navigation

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Bottom padding that watch overlays keep clear of; 0.dp unless provided.
 */
val LocalLtkWatchBottomBarrierPadding: ProvidableCompositionLocal<Dp> = compositionLocalOf { 0.dp }
