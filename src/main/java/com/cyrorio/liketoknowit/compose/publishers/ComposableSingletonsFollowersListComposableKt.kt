/*
 * Holds shared composable lambdas for the followers list, each built once so every caller reuses
 * the same instance. Two take LazyItemScope as receiver and serve as lazy-list item bodies. The
 * other three are plain slot contents: an overflow-menu icon and two text labels.
 */
package com.cyrorio.liketoknowit.compose.publishers

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R

internal object ComposableSingletonsFollowersListComposableKt {
  /**
   * Adds one dp of vertical space as a list item.
   */
  val `lambda$-674607116`: @Composable LazyItemScope.() -> Unit =
      composableLambdaInstance(-674607116, false) @Composable {
          it: LazyItemScope ->
        Spacer(Modifier.height(1.dp))
      } as @Composable LazyItemScope.() -> Unit

  /**
   * Shown as a list item when a creator search has no results, padded 16 dp horizontally and 12 dp
   * vertically in the weak text color.
   */
  val `lambda$161293267`: @Composable LazyItemScope.() -> Unit =
      composableLambdaInstance(161293267, false) @Composable {
          it: LazyItemScope ->
        Text(
          text = stringResource(R.string.consumer_profile_creators_no_search_results), modifier =
              Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
          color = TextColors.weak,
          style = RunwayTypography.subtitle3,
        )
      } as @Composable LazyItemScope.() -> Unit

  /**
   * Its content description comes from the more string, so accessibility services announce the
   * icon.
   */
  val `lambda$-142052152`: @Composable () -> Unit = composableLambdaInstance(-142052152, false) @Composable {
    Icon(painter = painterResource(R.drawable.ic_horizontal_option_more_menu), contentDescription =
        stringResource(R.string.more), tint = TextColors.stronger)
  } as @Composable () -> Unit

  /**
   * Label for the share action.
   */
  val `lambda$-2072468623`: @Composable () -> Unit = composableLambdaInstance(-2072468623, false) @Composable {
    Text(text = stringResource(R.string.share_creator_ltk))
  } as @Composable () -> Unit

  /**
   * Label for the more-options action.
   */
  val `lambda$782128808`: @Composable () -> Unit = composableLambdaInstance(782128808, false) @Composable {
    Text(text = stringResource(R.string.more_options))
  } as @Composable () -> Unit
}
