/*
 * Renders one brand tile for a lazy list: a bordered, clickable box holding a circular logo, a
 * one-line brand name and, optionally, a follow pill. All data and behaviour come from the
 * BrandBreakerItemVM held in state. The tile takes its brand details, width, height and corner
 * radius from it, and calls back into it to send impressions. A tap stores the brand id in the
 * shared brand profile state and then opens the brand profile screen.
 */
package com.cyrorio.liketoknowit.compose.brands.brandbreakeritem

import androidx.compose.foundation.Image
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest

import com.galnerel.runway.foundations.Borders
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.app.KotlinExtensions.nullIfFalse
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandBreakerItemVM
import com.cyrorio.liketoknowit.compose.followinteraction.FollowInteractionComposable
import com.cyrorio.liketoknowit.compose.lazyitem.interfaces.ILazyItem
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.regularFontFamily
import com.cyrorio.liketoknowit.compose.theme.smallTextSize
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper

/**
 * Implements ILazyItem, so a list host can ask each item for a stable key by position and then
 * compose it through ItemContent.
 */
class BrandBreakerItemContent(val state: BrandBreakerItemVM) : ILazyItem {

    /** The brand's own key: BrandsBaseVM drops a brand that a later page returns again by it. */
    override fun getItemKey(index: Int): String = "brand_${state.brandDetails.id}:$index"

    @Composable
    override fun ItemContent() {
        // Everything inside is drawn under LtkTheme, which supplies the typography and colour
        // context that ltkThemeTypography and the merge helpers below build on.
        LtkTheme {
            // The visibility callback runs only after the tile has stayed visible for the minimum
            // duration. nullIfFalse turns a false value into null, so the let block, and with it
            // the impression event, runs only when visible is true. Modifier order matters here.
            // Size is set before background, clickable and border, so all three cover the full
            // tile. The border gets its rounded shape from state.rounded.
            Box(
                modifier = Modifier
                    // Impression is sent once the tile has been visible for 2 seconds
                    .onVisibilityChanged(minDurationMs = 2000L) { visible ->
                        visible.nullIfFalse()?.let { state.sendBrandImpressionEvent() }
                    }
                    .UiTracking(testTag = "brand_${state.index}", trackingAttrs = mapOf("componentName" to "Clickable", "elementType" to "ClickableBox", "feature" to "BrandBreaker", "position" to "${state.index}"))
                    .width(state.brandTileWidth)
                    .height(state.brandTileHeight)
                    .background(RunwayColors.baseWhite)
                    .clickable {
                        // The id is written before navigation starts, so code that reads
                        // showThisBrandIdOnEntry when the profile screen opens sees this tile's
                        // brand rather than one set by an earlier tap.
                        state.brandProfileState.showThisBrandIdOnEntry.value = state.brandDetails.id
                        // Hands over the same brandProfileState that was just updated, along with
                        // the full brand details. The fixed string tells the profile screen which
                        // module the tap came from.
                        ScreenNavigation.showBrandProfileScreen(
                            state.brandProfileState,
                            state.brandDetails,
                            "brand-recommendation-module",
                            null
                        )
                    }
                    .border(BorderStroke(1.dp, SolidColor(Borders.weak)), RoundedCornerShape(state.rounded))
                ,
                contentAlignment = Alignment.TopStart,
            ) {
                // The column fills the tile inside 15dp side padding and 10dp top and bottom
                // padding. It centres its children on both axes, so the Box's TopStart alignment
                // has no visible effect.
                Column(
                    modifier = Modifier
                        .UiTracking(testTag = "brand_item_content_${state.brandDetails.brandName}")
                        .fillMaxSize()
                        .padding(start = 15.dp, top = 10.dp, end = 15.dp, bottom = 10.dp)
                    ,
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Brand Image
                    val context = LocalContext.current
                    // Density is used to request a logo sized to the 54dp circle in pixels. For
                    // example, at density 3.0 the value is 162 px, and toInt truncates any
                    // fraction. A null logo URL is passed on as an empty string through orEmpty.
                    val density = LocalDensity.current
                    // The logo is cropped to fill its square and then clipped to a circle, with a
                    // thin weakest-colour ring drawn around it. The brand name below it is limited
                    // to one line and shows empty text when the name is null.
                    Image(
                        painter = rememberAsyncImagePainter(
                            ImageRequest.Builder(context)
                                .data(NetworkImageHelper.getSizedImageUrl(state.brandDetails.logoImageUrl.orEmpty(), with(density) { 54.dp.toPx() }.toInt()))
                                .build(),
                            contentScale = ContentScale.Crop
                        ),
                        contentDescription = "",
                        modifier = Modifier
                            .UiTracking(testTag = "brand_item_content_img_${state.brandDetails.brandName}")
                            .size(54.dp)
                            .border(BorderStroke(1.dp, SolidColor(Borders.weakest)), CircleShape)
                            .clip(CircleShape),
                    )

                    // Brand Name
                    Text(
                        modifier = Modifier
                            .UiTracking(testTag = "brand_item_content_text_${state.brandDetails.brandName}")
                            .width(state.brandTileWidth)
                            .wrapContentHeight()
                            .padding(top = 5.dp, bottom = 5.dp),
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                        style = ltkThemeTypography.bodySmall
                            .mergeFontFamily(regularFontFamily)
                            .mergeFontSize(smallTextSize)
                            .mergeColor(TextColors.default),
                        text = state.brandDetails.brandName.orEmpty()
                    )

                    // When showFollowPill is false, the column holds only the logo and name, and
                    // they stay vertically centred in the tile.
                    if (state.showFollowPill) {
                        FollowInteractionComposable(state.followingInteractionPillVM)
                    }
                }
            }
        }
    }
}
