/*
 * Holds two composable row-content lambdas, each drawing one text label in the theme's bodyLarge
 * style: one shows the share string and the other shows the remove string.
 */
package com.cyrorio.liketoknowit.publisher_flow.performance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography

internal object ComposableSingletonsPerformanceLtkViewHolderKt {
  /**
   * Label for the share action. It is a stored val on an object, so every caller gets the same
   * lambda instance.
   */
  internal val `lambda$-1596122087`: @Composable() RowScope.() -> Unit = @Composable {
    Text(
      text = stringResource(R.string.share), 
      style = ltkThemeTypography.bodyLarge 
    )
  }

  /**
   * Label for the remove action, built the same way as the share label above.
   */
  internal val `lambda$581354754`: @Composable() RowScope.() -> Unit = @Composable {
    Text(
      text = stringResource(R.string.remove), 
      style = ltkThemeTypography.bodyLarge 
    )
  }
}
