/*
 * Draws a fixed-height header overlay for a post, with follow, share and menu buttons beside the
 * display name and relative publish time. Every input is read from a QuickFollowVM, and the only
 * value computed here is whether a sale exists. A fixed-height Box holds an optional darkening
 * gradient layer and a content row. When there is a sale, the box grows taller and the row moves
 * down.
 */
package com.cyrorio.liketoknowit.compose.quickfollow

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.app.KotlinExtensions.ifTrue
import com.cyrorio.liketoknowit.compose.accessibility.TapTargetSizes
import com.cyrorio.liketoknowit.compose.brands.ShowPublishedAt
import com.cyrorio.liketoknowit.compose.followandmenubutton.FollowShareMenuButtonsComposable
import com.cyrorio.liketoknowit.compose.quickfollow.viewmodels.QuickFollowGradientType
import com.cyrorio.liketoknowit.compose.quickfollow.viewmodels.QuickFollowVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.mediumTextSize
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import common.extensions.KotlinExtensions.nullIfBlank

@Composable
fun QuickFollowComposable(
    state: QuickFollowVM
) {
    // If the VM's hasASale flag is true it is used as is. Otherwise the result comes from whether
    // saleForProducts is non-null, and remember keyed on state keeps it until a different state
    // object is passed.
    val hasASale = if (state.hasASale.value) true else remember(state) {
        state.ltkWithPublisher.saleForProducts != null
    }
    // Extra room is reserved for the sale banner when there is one
    val gradientHeight = ((if (state.isComposeLtk) 55f else 50f) + if(hasASale) 18f else 0f).dp
    LtkTheme() {
        // The caller's state.modifier comes first, so full width and height are added to it. For
        // example, a compose LTK with a sale is 55 + 18 = 73dp tall, and a non-compose LTK without
        // a sale is 50dp. The topPadding goes through ifTrue with isComposeLtk.
        Box(modifier = state.modifier
            .fillMaxWidth()
            .height(gradientHeight)
            .ifTrue(state.isComposeLtk, Modifier.padding(state.topPadding)),
            contentAlignment = state.alignment
        ) {
            if (state.showGradient != QuickFollowGradientType.NONE) {
                // Every gradient type except NONE draws this same layer: black fading to
                // transparent from top to bottom at 40% alpha. Clip comes before background, so
                // the gradient takes the rounded top corners, 5dp for a compose LTK and 10dp
                // otherwise.
                Box(
                    modifier = Modifier
                        .ifTrue(state.isComposeLtk, Modifier.padding(start = 5.dp, end = 6.dp))
                        .clip(if (state.isComposeLtk) RoundedCornerShape(topStart = 5.dp, topEnd = 5.dp) else RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp))
                        .fillMaxSize()
                        .alpha(0.4f)
                        .UiTracking(testTag = "quick_follow_gradient")
                        .background(
                            Brush.verticalGradient(
                                listOf(
                                    Color.Black,
                                    Color.Transparent
                                )
                            )
                        )
                )
            }

            // With a sale, the row starts 30dp from the top instead of 10dp, so it sits lower in
            // the taller box.
            val topPadding = if(hasASale) 30.dp else 10.dp
            Row(
                modifier = Modifier
                    .padding(start = 10.dp, top = topPadding)
                    .align(Alignment.CenterStart),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // sizeIn keeps the buttons' area at least the minimum tap-target size in both
                // directions. wrapContentSize then lets smaller button content sit at the start,
                // centred vertically, inside that area.
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .sizeIn(
                            minWidth = TapTargetSizes.minInteractiveSize,
                            minHeight = TapTargetSizes.minInteractiveSize
                        )
                        .wrapContentSize(Alignment.CenterStart),
                    contentAlignment = Alignment.TopStart
                ) {
                    FollowShareMenuButtonsComposable(state.profileVM)
                }

                Column(
                    modifier = Modifier.fillMaxHeight(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start
                ) {
                    if (state.showDisplayName) {
                        // postV3's display name, after nullIfBlank, is used first. If that gives
                        // null, the publisher profile's name is used, and if both are missing an
                        // empty string is shown.
                        val displayName =
                            state.postV3?.profile?.displayName?.nullIfBlank() ?: (state.ltkWithPublisher.publisher?.profile?.displayName
                                ?: "")
                        // The name stays on one line with no wrapping, and a long name ends in an
                        // ellipsis.
                        Text(
                            text = displayName,
                            modifier = Modifier
                                .UiTracking(testTag = "lbl_display_name_text")
                                .padding(start = 7.dp, end = 8.dp),
                            color = Color.White,
                            fontSize = mediumTextSize,
                            fontWeight = FontWeight.Black,
                            overflow = TextOverflow.Ellipsis,
                            softWrap = false,
                            maxLines = 1
                        )
                    }
                    if(state.showPostedRelativeTime) {
                        // Same fallback order as the name: postV3's publishedAt, then the LTK's
                        // datePublished, then an empty string. For location, state.location is
                        // preferred over postV3's location.
                        val publishedAt = state.postV3?.publishedAt?.nullIfBlank() ?: (state.ltkWithPublisher.ltk.datePublished?: "")
                        ShowPublishedAt(
                            apiDate = publishedAt,
                            abbreviated = true,
                            color = Color.White,
                            PaddingValues(start = 7.dp),
                            state.location ?: state.postV3?.location
                        )
                    }
                }
            }
        }
    }
}

/**
 * Builds a QuickFollowVM with its default arguments and emits no composable content itself.
 */
@Preview(showBackground = true)
@Composable
fun CustomTabsComposablePreview() {
    QuickFollowVM()
}
