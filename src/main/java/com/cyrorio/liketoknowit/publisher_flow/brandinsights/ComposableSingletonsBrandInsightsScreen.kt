/*
 * Holds one shared composable lambda, used as a lazy list item, that renders ConfidentialFooter.
 */
package com.cyrorio.liketoknowit.publisher_flow.brandinsights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object ComposableSingletonsBrandInsightsScreenKt {
  internal val `lambda$466348423`: @Composable LazyItemScope.() -> Unit = {
    ConfidentialFooter()
  }
}
