/*
 * Holds two composable row contents, each showing one localized label with a UiTracking tag: one
 * reads R.string.reset, the other R.string.show_results.
 */
package com.cyrorio.liketoknowit.customcontrols.filters

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

internal object ComposableSingletonsFiltersComposableKt {
  /**
   * Each label is a val in an object, so the same lambda instance is reused rather than built
   * again.
   */
  internal val `lambda$937565873`: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(
        id = R.string.reset),
        modifier = Modifier.UiTracking(
            "lbl_reset",
        ))
  }

  internal val `lambda$-433317155`: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(
        id = R.string.show_results),
        modifier = Modifier.UiTracking(
            "lbl_show_results_text",
        ))
  }
}
