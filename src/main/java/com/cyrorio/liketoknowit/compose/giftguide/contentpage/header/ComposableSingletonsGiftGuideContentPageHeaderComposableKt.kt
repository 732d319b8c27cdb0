/*
 * Supplies two fixed composable lambdas for the header's back and share buttons. Each draws a 24dp
 * Icon tinted with TextColors.stronger and passes its own string to UiTracking.
 */
package com.cyrorio.liketoknowit.compose.giftguide.contentpage.header

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

// Shared icon content for the gift guide content page header buttons.
object ComposableSingletonsGiftGuideContentPageHeaderComposableKt {
  /**
   * Stored once as a val on an object, so every header that uses it receives the same lambda
   * instance rather than a new one on each recomposition.
   */
  @get:JvmName("getLambda\$_1617857932\$app") val backArrowIcon: @Composable () -> Unit =
      {
          Icon(painter = painterResource(id = R.drawable.ic_chevron_left_dark_vector),
              contentDescription = "Back",
              modifier = Modifier
                  .UiTracking("img_nav_back_arrow")
                  .size(24.dp),
              tint = TextColors.stronger)
      }
  /**
   * Uses the same size and tint as backArrowIcon so the two header buttons match. Only the
   * drawable, the description and the UiTracking string differ.
   */
  @get:JvmName("getLambda\$_145432149\$app") val shareIcon: @Composable () -> Unit =
      {
          Icon(
            painter = painterResource(R.drawable.ic_share_vector),
            contentDescription = "Share",
              modifier = Modifier
                  .UiTracking("img_share_button")
                  .size(24.dp),
              tint = TextColors.stronger)
      }
}
