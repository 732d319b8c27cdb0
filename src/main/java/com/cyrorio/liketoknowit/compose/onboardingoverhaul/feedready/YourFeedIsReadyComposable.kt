/*
 * Builds the onboarding screen that tells the user their feed is ready, read from two view models:
 * CreatorMatchingVM supplies avatar URLs and PageDataVM receives the completion signal. A column
 * stacks a top gap, a cluster of seven circular avatar bubbles, a headline, a subtitle and a Start
 * Shopping button. Each bubble asks getFollowedCreatorProfileImageUrl for the URL at its own
 * index, and ImageBubble loads that URL at the bubble's pixel size or falls back to a numbered
 * bundled placeholder. Pressing the button is the screen's only output: it posts true to
 * dataState.isOnBoardingComplete.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.feedready

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest

import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.creatormatching.CreatorMatchingVM
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.page.PageDataVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.appFontFamily
import com.cyrorio.liketoknowit.compose.theme.defaultTitleSize
import com.cyrorio.liketoknowit.compose.theme.hugeTitleSize
import com.cyrorio.liketoknowit.compose.theme.italicFontFamily
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper

/**
 * Draws the full screen top to bottom, reading avatar URLs from state and writing the completion
 * flag to dataState only when the button is pressed.
 */
@Composable
fun YourFeedIsReadyComposable(
    state: CreatorMatchingVM,
    dataState: PageDataVM
) {
    LtkTheme {
        // horizontalAlignment is Start, so each centred child applies Alignment.CenterHorizontally
        // itself; a new child without that align lands on the left edge.
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Fixed 40dp gap above the bubble cluster, which together with the cluster's 230dp
            // height sets where the headline starts.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp)
            )

            ProfileImageBubblesSection(state)

            Text(
                style = ltkThemeTypography.bodyMedium
                    .mergeFontFamily(italicFontFamily)
                    .mergeFontSize(hugeTitleSize),
                modifier = Modifier
                    .UiTracking("lbl_feed_is_ready_text")
                    .padding(top = 36.dp)
                    .align(Alignment.CenterHorizontally),
                text = stringResource(R.string.your_feed_is_ready_epoint)
            )

            Text(
                style = ltkThemeTypography.bodyMedium
                    .mergeFontFamily(appFontFamily)
                    .mergeFontSize(defaultTitleSize),
                text = stringResource(R.string.start_shopping_your_curated_feed_and_discover),
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .UiTracking("lbl_start_shopping_title_text")
                    .padding(
                        top = 8.dp,
                        start = 48.dp,
                        end = 48.dp
                    )
                    .align(Alignment.CenterHorizontally)
            )

            // The label is a hard-coded English string uppercased at runtime rather than a string
            // resource like the two texts above.
            LTKButton(
                "Start Shopping".uppercase(),
                {
                    // Posts true to dataState.isOnBoardingComplete, the button's only effect on
                    // this screen; nothing is posted if the button is never pressed.
                    dataState.isOnBoardingComplete.postValue(true)
                },
                modifier = Modifier
                    .UiTracking("btn_start_shopping_button")
                    .padding(top = 40.dp)
                    .align(Alignment.CenterHorizontally)
                    .width(228.dp),
                LTKButtonStyle.Primary,
                LTKButtonSize.Medium
            )
        }
    }
}

/**
 * Lays out seven avatar bubbles over a decorative background, bubble n showing the followed
 * creator at index n-1 or its own placeholder. Box children draw in order, so the background sits
 * under every bubble and later bubbles sit over earlier ones where they overlap.
 */
@Composable
fun ProfileImageBubblesSection(
    state: CreatorMatchingVM
) {
    LtkTheme {
        // contentAlignment Center means every offset below is measured from the box's centre, not
        // its top-left corner.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(230.dp),
            contentAlignment = Alignment.Center
        ) {
            // Background art is shifted 20dp right, the same x offset as the largest bubble, so
            // the two stay lined up.
            Image(
                modifier = Modifier
                    .UiTracking("img_feed_is_ready_image")
                    .offset(x = 20.dp, y = 0.dp),
                painter = painterResource(id = R.drawable.feed_is_ready_bubbles_background),
                contentDescription = "profile image bubbles background"
            )

            // Largest bubble (114dp) shows the first selected creator, index 0; the sizes get
            // smaller for later indices.
            ImageBubble(
                Modifier
                    .UiTracking("img_feed_is_ready_placeholder_1")
                    .offset(x = (20).dp, y = 22.dp),
                size = 114.dp,
                imgUrl = getFollowedCreatorProfileImageUrl(state, 0),
                defaultImageRecId = R.drawable.feed_ready_bubble_placeholder_01
            )

            ImageBubble(
                Modifier
                    .UiTracking("img_feed_is_ready_placeholder_2")
                    .offset(x = (-40).dp, y = (-40).dp),
                size = 84.dp,
                imgUrl = getFollowedCreatorProfileImageUrl(state, 1),
                defaultImageRecId = R.drawable.feed_ready_bubble_placeholder_02
            )

            ImageBubble(
                Modifier
                    .UiTracking("img_feed_is_ready_placeholder_3")
                    .offset(x = (-45).dp, y = 80.dp),
                size = 70.dp,
                imgUrl = getFollowedCreatorProfileImageUrl(state, 2),
                defaultImageRecId = R.drawable.feed_ready_bubble_placeholder_03
            )

            ImageBubble(
                Modifier
                    .UiTracking("img_feed_is_ready_placeholder_4")
                    .offset(x = 80.dp, y = 80.dp),
                size = 64.dp,
                imgUrl = getFollowedCreatorProfileImageUrl(state, 3),
                defaultImageRecId = R.drawable.feed_ready_bubble_placeholder_04
            )

            ImageBubble(
                Modifier
                    .UiTracking("img_feed_is_ready_placeholder_5")
                    .offset(x = (-110).dp, y = 10.dp),
                size = 42.dp,
                imgUrl = getFollowedCreatorProfileImageUrl(state, 4),
                defaultImageRecId = R.drawable.feed_ready_bubble_placeholder_05
            )

            ImageBubble(
                Modifier
                    .UiTracking("img_feed_is_ready_placeholder_6")
                    .offset(x = 80.dp, y = (-55).dp),
                size = 46.dp,
                imgUrl = getFollowedCreatorProfileImageUrl(state, 5),
                defaultImageRecId = R.drawable.feed_ready_bubble_placeholder_06
            )

            // Seventh and last bubble, index 6; with fewer than seven selected creators the later
            // bubbles keep their placeholders.
            ImageBubble(
                Modifier
                    .UiTracking("img_feed_is_ready_placeholder_7")
                    .offset(x = 126.dp, y = 40.dp),
                size = 42.dp,
                imgUrl = getFollowedCreatorProfileImageUrl(state, 6),
                defaultImageRecId = R.drawable.feed_ready_bubble_placeholder_07
            )
        }
    }
}

/**
 * Draws one circular avatar of the given size, from the network when imgUrl has non-blank text and
 * otherwise from defaultImageRecId alone.
 */
@Composable
fun ImageBubble(modifier: Modifier, size: Dp, imgUrl: String, defaultImageRecId: Int) {

    // Blank URLs fall back to the bundled placeholder drawable
    val painter =
        if (imgUrl.isNotBlank()) {
            // The context and density are read only on the network branch, since only it builds an
            // image request.
            val context = LocalContext.current
            val density = LocalDensity.current
            // The URL is sized to the bubble in pixels, truncated by toInt: at density 2.0 a 114dp
            // bubble asks for 228px and a 42dp bubble for 84px; the placeholder shows until the
            // load finishes.
            rememberAsyncImagePainter(
                model = ImageRequest.Builder(context)
                    .data(
                        NetworkImageHelper.getSizedImageUrl(
                            imgUrl,
                            with(density) { size.toPx().toInt() })
                    )
                    .build(),
                placeholder = painterResource(defaultImageRecId)
            )
        } else painterResource(defaultImageRecId)

    // Crop fills the square before clipping. The border is applied before the clip, so the white
    // ring is not cut away, while the white background and the image are clipped to the circle.
    Image(
        painter = painter,
        contentDescription = "creators_thumbnail_image",
        contentScale = ContentScale.Crop,
        modifier = modifier
            .UiTracking("img_creators_thumbnail")
            .size(size)
            .border(1.dp, Color.White, CircleShape)
            .clip(CircleShape)
            .background(RunwayColors.baseWhite)
    )
}

/**
 * Returns the avatar URL at index, or an empty string when the list has fewer entries, which
 * ImageBubble treats as blank and shows the placeholder.
 */
private fun getFollowedCreatorProfileImageUrl(
    state: CreatorMatchingVM,
    index: Int
): String {
    // With three selected avatars, indices 0 to 2 return URLs and indices 3 to 6 return an empty
    // string, so the last four bubbles keep their placeholders.
    if (index >= state.selectedPublishersAvatarUrls.size) return ""
    return state.selectedPublishersAvatarUrls[index]
}
