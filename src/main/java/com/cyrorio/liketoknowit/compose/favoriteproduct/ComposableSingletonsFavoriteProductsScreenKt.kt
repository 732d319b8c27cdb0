/*
 * Holds fixed composable lambdas for a favorite-products screen as fields of one object, so each
 * is created once and the same instance can be handed to any slot. Two add a 100 dp spacer inside
 * a lazy list item, one shows a more-options icon, two stack an icon over a label for the share
 * and delete actions, and four draw a heart or folder image filling its bounds. None captures
 * outer state, so each call draws the same content.
 */
package com.cyrorio.liketoknowit.compose.favoriteproduct

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

object ComposableSingletonsFavoriteProductsScreenKt {
  /**
   * Runs as a LazyItemScope item and adds 100 dp of blank room to the list; lambda_2 draws the
   * same.
   */
  internal val lambda_1: @Composable() (LazyItemScope.() -> Unit) = {
    Spacer(Modifier.height(100.dp))
  }

  internal val lambda_2: @Composable() (LazyItemScope.() -> Unit) = {
    Spacer(Modifier.height(100.dp))
  }

  /**
   * Sets no size or tint, so both come from the slot that renders it.
   */
  internal val lambda_3: @Composable() () -> Unit = {
    Icon(painter = painterResource(R.drawable.ic_horizontal_option_more_menu),contentDescription = stringResource(R.string.more))
  }

  internal val lambda_4: @Composable() () -> Unit = {
    Column() {
          // The test tag and tracking map go to UiTracking first, then the 25 dp size and
          // centring, with the runway_base_white tint on the icon.
          Icon(painter = painterResource(R.drawable.ic_share_vector),contentDescription =
              stringResource(R.string.share),modifier = Modifier.UiTracking(
              testTag = "btn_share_product",
              trackingAttrs = mapOf("trackingElementCategory" to "Text", "trackingType" to "SwipeText", "screenName" to "FavoriteProductsScreen")
).size(25.dp).align(Alignment.CenterHorizontally),
              tint = colorResource(R.color.runway_base_white))
          // The 4 dp top padding separates the label from the icon above it.
          Text(text = stringResource(R.string.share),modifier = Modifier.padding(top = 4.dp)
              .align(Alignment.CenterHorizontally),color = colorResource(R.color.runway_base_white))
        }
  }

  internal val lambda_5: @Composable() () -> Unit = {
    Column() {
      // Same layout as lambda_4, with the trash icon, the delete label and its own test tag.
      Icon(painter = painterResource(R.drawable.ic_trash_vector),contentDescription =
          stringResource(R.string.delete),modifier = Modifier.UiTracking(
          testTag = "btn_delete_product",
          trackingAttrs = mapOf("trackingElementCategory" to "Text", "trackingType" to "SwipeText", "screenName" to "FavoriteProductsScreen")
).size(25.dp).align(Alignment.CenterHorizontally),
          tint = colorResource(R.color.runway_base_white))
      Text(text = stringResource(R.string.delete),modifier = Modifier.padding(top = 4.dp)
          .align(Alignment.CenterHorizontally),color = colorResource(R.color.runway_base_white))
    }
  }

  /**
   * The String argument is never read; the image depends only on the drawable, and lambda_7 is
   * identical.
   */
  internal val lambda_6: @Composable() (String) -> Unit = {
    Image(painter = painterResource(R.drawable.ic_heart_empty_like_vector),contentDescription = "",
        modifier = Modifier.fillMaxSize())
  }

  internal val lambda_7: @Composable() (String) -> Unit = {
    Image(painter = painterResource(R.drawable.ic_heart_empty_like_vector),contentDescription = "",
        modifier = Modifier.fillMaxSize())
  }

  internal val lambda_8: @Composable() (String) -> Unit = {
    Image(painter = painterResource(R.drawable.pub_ic_fav_folders_green_new),contentDescription =
        "",modifier = Modifier.fillMaxSize())
  }

  /**
   * Uses the filled heart instead of the empty one in lambda_6 and lambda_7.
   */
  internal val lambda_9: @Composable() (String) -> Unit = {
    Image(painter = painterResource(R.drawable.ic_heart_filled_like_vector),contentDescription = "",
        modifier = Modifier.fillMaxSize())
  }
}
