/*
 * Renders one brand entry in the all-brands list as a row. On the left, a circular logo and a
 * one-line brand name open the brand profile when tapped. On the right, a follow pill can appear.
 * The outer row sends an impression event when it becomes visible and carries tracking tags keyed
 * by the item's index. All data and actions come from the given BrandBreakerItemVM.
 */
package com.cyrorio.liketoknowit.compose.brands.allbrands.allbrandsgrid

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onVisibilityChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.galnerel.runway.foundations.Borders
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandBreakerItemVM
import com.cyrorio.liketoknowit.compose.followinteraction.FollowInteractionComposable
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper

@Composable
fun AllBrandsListItemRow(
  state: BrandBreakerItemVM,
) {
  LtkTheme {
    // The visibility callback and tracking tags come before the 6 dp vertical padding, so the
    // padding lies inside the tracked area.
    val rowModifier = Modifier
      .fillMaxWidth()
      .onVisibilityChanged(minDurationMs = 2000L) {
        // The impression is sent only when nullIfFalse gives a non-null result for the visibility
        // flag. The modifier is given a 2000 ms minimum duration.
        if (KotlinExtensions.nullIfFalse(it) != null) {
          state.sendBrandImpressionEvent()
        }
      }
      .UiTracking(
        testTag = "brand_${state.index}",
        trackingAttrs = mapOf("interaction" to "Clickable", "componentType" to "ClickableBox", "module" to "AllBrandsList"),
      )
      .padding(vertical = 6.dp)

    // SpaceBetween pushes the follow pill to the far end, while the weighted inner row takes the
    // width that is left.
    Row(
      modifier = rowModifier,
      horizontalArrangement = Arrangement.SpaceBetween,
      verticalAlignment = Alignment.CenterVertically,
    ) {
      // This shadows the outer rowModifier. Only this weighted area is clickable, so a tap on the
      // follow pill does not open the brand profile.
      val rowModifier = Modifier
        .weight(weight = 1f)
        .padding(end = 8.dp)
        .clickable {
          // The brand id is written into the shared profile state before the navigation call, so
          // it is already set when showBrandProfileScreen runs.
          state.brandProfileState.showThisBrandIdOnEntry.value = state.brandDetails.id
          ScreenNavigation.showBrandProfileScreen(
            state.brandProfileState,
            state.brandDetails,
            "brand-recommendation-module",
            null
          )
        }

      Row (
        modifier = rowModifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
      ) {
        // The border is drawn before the clip, and both use a circle, giving a round 48 dp logo
        // with a thin outline.
        val imageModifier =  Modifier
          .UiTracking("brand_item_content_img_${state.brandDetails.brandName}")
          .size(48.dp)
          .border(
            BorderStroke(1.dp, SolidColor(Borders.weakest)),
            CircleShape
          )
          .clip(CircleShape)

        Image(
          painter = rememberAsyncImagePainter(
            ImageRequest.Builder(LocalContext.current)
              .data(
                NetworkImageHelper.getSizedImageUrl(
                  state.brandDetails.logoImageUrl ?: "",
                  with(LocalDensity.current) { 48.dp.toPx() }.toInt()
                )
              )
              .build(),
            contentScale = ContentScale.Crop
          ),
          contentDescription = null,
          modifier = imageModifier
        )

        val modifier = Modifier
          .UiTracking("brand_item_content_text_${state.brandDetails.brandName}")

        // Weight 1f with one line and ellipsis makes long names truncate instead of widening the
        // row.
        val modifier1 = modifier
          .padding(start = 8.dp)
          .weight(weight = 1f)
          .align(Alignment.CenterVertically)
        val annotatedString = mergeColor(
          RunwayTypography.subtitle2,
          TextColors.stronger
        )
        Text(
          text = state.brandDetails.brandName ?: "",
          modifier = modifier1,
          style = annotatedString,
          overflow = TextOverflow.Ellipsis,
          maxLines = 1,
        )
      }
  
      // When showFollowPill is false, no pill is shown and the inner row spans the full width.
      if(state.showFollowPill) {
        FollowInteractionComposable(state.followingInteractionPillVM)
      }
    }
  }
}
