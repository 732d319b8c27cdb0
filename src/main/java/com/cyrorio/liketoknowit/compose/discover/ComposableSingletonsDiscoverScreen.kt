/*
 * Holds one shared composable lambda for a staggered-grid item whose whole content is an empty
 * Spacer padded 20 dp at the top.
 */
package com.cyrorio.liketoknowit.compose.discover

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * As a singleton object, it keeps a single lambda instance that any caller in the module can pass
 * as grid item content.
 */
internal object ComposableSingletonsDiscoverScreenKt {
  // Grid item that only adds top spacing.
  internal val `lambda$-1672977207`: @Composable LazyStaggeredGridItemScope.() -> Unit = {
    Spacer(modifier = Modifier.padding(top = 20.dp))
  }
}
