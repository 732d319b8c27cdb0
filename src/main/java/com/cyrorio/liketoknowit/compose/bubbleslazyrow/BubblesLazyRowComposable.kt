/*
 * Draws a full-width, themed column: an optional header row with a title and a "See all" link,
 * then a horizontally scrolling row of bubbles. Everything shown is read from the passed
 * `BubblesLazyRowVM`. The only action, tapping "See all", posts an event on the shared `MainBus`
 * rather than calling back into the state.
 */
package com.cyrorio.liketoknowit.compose.bubbleslazyrow

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.bubble.BubbleComposable
import com.cyrorio.liketoknowit.compose.bubbleslazyrow.viewmodels.BubblesLazyRowVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.hashtags.HashtagSelectedEvent
import com.cyrorio.liketoknowit.utilities.MainBus

/**
 * Stateless: it holds no remembered values, so all content comes from `state` and changes only
 * when the caller supplies different data.
 */
@Composable
fun BubblesLazyRowComposable(
    state: BubblesLazyRowVM
) {
    LtkTheme {
        // The container's test tag and description attribute are built from the state's `testTag`
        // and `testDescription` by string interpolation, so each instance can be told apart in
        // tracking.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .UiTracking(
                    testTag = "bubble_container_${state.testTag}",
                    trackingAttrs = mapOf("description" to "${state.testDescription}")
                )
                .background(RunwayColors.baseGreyBlue50),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // When `showTitleRow` is false, only the bubble row is drawn, with no top padding
            // above it.
            if (state.showTitleRow) {
                // Title and See all header row
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .padding(start = 5.dp, top = 15.dp, end = 5.dp, bottom = 10.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = stringResource(id = R.string.shop_by_category),
                        modifier = Modifier
                            .padding(start = 5.dp)
                            .wrapContentSize(Alignment.CenterStart),
                        fontWeight = FontWeight.Bold
                    )
                    // Posts a `HashtagSelectedEvent` carrying null instead of a hashtag. What
                    // happens next depends on whatever listens on `MainBus.sBus`.
                    val onSeeAllClick = {
                        MainBus.sBus.post(HashtagSelectedEvent(null))
                    }
                    // `weight(1f)` gives this box all the row width left after the title, and
                    // `CenterEnd` pushes "See all" to the right edge. Because `padding` comes
                    // before `clickable`, the outer padding is not part of the tap area.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = 0.dp, top = 2.dp, end = 5.dp, bottom = 0.dp)
                            .fillMaxWidth()
                            .wrapContentHeight(Alignment.CenterVertically)
                            .UiTracking(
                                testTag = "btn_see_all",
                                trackingAttrs = mapOf("identifiableRole" to "Clickable", "elementUtil" to "ClickableText", "category" to "BubblesLazyRow")
                            )
                            .clickable(
                                onClick = onSeeAllClick
                            ),
                        contentAlignment = Alignment.CenterEnd
                    ) {
                        // The inner 12dp/10dp padding sits inside the clickable box, so it
                        // enlarges the tap target around the text.
                        Text(
                            text = stringResource(id = R.string.see_all),
                            modifier = Modifier
                                .padding(horizontal = 12.dp, vertical = 10.dp),
                            fontSize = 14.sp
                        )
                    }
                }
            }

            /*******************************************************************
             *
             * Bubbles Lazy Row
             *
             *******************************************************************/

            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
            ) {
                // Items are addressed by index with no keys, so each bubble is identified by its
                // position. For example, 5 bubbles yield indices 0 to 4, each read from
                // `state.bubbles`.
                items(state.bubbles.size) {
                    // Every bubble gets the same fixed 130dp width, whatever its content.
                    BubbleComposable(
                        state = state.bubbles[it],
                        width = 130.dp
                    )
                }
            }
        }
    }
}
