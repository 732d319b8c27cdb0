/*
 * Draws the header row of the following feed, with a leading title or an empty weighted spacer on
 * the left and, outside "For You" mode, a tappable icon on the right. All inputs come from the
 * FollowingHeaderVM: its modifier styles the row, followingString supplies the title, isGridLayout
 * picks the icon, and onClick handles a tap. A tap first logs a layout-toggle event and then calls
 * state.onClick; the icon is chosen each time this composable runs, from isGridLayout.value.
 */
package com.cyrorio.liketoknowit.compose.following

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.accessibility.TapTargetSizes
import com.cyrorio.liketoknowit.compose.following.viewmodels.FollowingHeaderVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * @param showForYou when true, the leading title is the "For You" blurb and the layout toggle icon is hidden;
 *   otherwise the title is the following string and the layout toggle icon is shown.
 *   - If showForYou is false and [showLeadingTitle] is false, only right icon will be present.
 */
@Composable
fun HeaderWithListOrGridIcon(
    state: FollowingHeaderVM,
    showForYou: Boolean,
    showLeadingTitle: Boolean = true
) {
    LtkTheme {
        // SpaceBetween only spreads the children when some space is left over; the weight(1f) on
        // the title or spacer takes all of it, which keeps the icon at the end of the row.
        Row(
            modifier = state.modifier,
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (showLeadingTitle) {
                // In "For You" mode the blurb resource is always used; otherwise a null
                // followingString falls back to the resource string. The weight lets a long title
                // wrap instead of pushing the icon off the row.
                Text(
                    if (showForYou) stringResource(id = R.string.for_you_posts_we_think_you_ll_like) else
                        state.followingString ?: stringResource(id = R.string.shop_new_posts_from_the_creators_you_follow),
                    modifier = Modifier
                        .weight(1f)
                        .padding(top = 4.dp),
                    style = ltkThemeTypography.titleMedium
                )
            } else {
                // We need a `Spacer` to mock the leading title because of how the `Row`'s arrangement is defined above
                Spacer(modifier = Modifier.weight(1f))
            }

            // With showForYou true and showLeadingTitle false, the row holds only the spacer and
            // looks empty.
            if (!showForYou) {
                // The Box takes the minimum interactive size while the icon inside is 20dp, so the
                // touch area is larger than the visible icon.
                Box(modifier = Modifier
                    .padding(end = 15.dp)
                    .size(TapTargetSizes.minInteractiveSize)
                    .UiTracking(
                        testTag = "${stringResource(id = R.string.toggle_grid_list_layout)}",
                        trackingAttrs = mapOf("tag" to "Clickable", "staticTrackingData" to "ClickableImage")
                    )
                    .clickable {
                        // The event is logged before state.onClick runs, so it is sent before the
                        // layout changes.
                        EventTrackingManager.toggleLayout(
                            eventName = "/layout-toggle/likes",
                            layoutManager = "MY_FEED_LAYOUT_MANAGER",
                        )
                        state.onClick()
                    },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = if (state.isGridLayout.value) {
                            // The icon shows the layout a tap would switch to: the list icon while
                            // in grid layout, and the grid icon otherwise.
                            ImageVector.vectorResource(R.drawable.ic_list_vector)
                        } else {
                            ImageVector.vectorResource(R.drawable.ic_grid_vector)
                        },
                        contentDescription = stringResource(id = R.string.toggle_grid_list_layout),
                        modifier = Modifier.size(20.dp)
                    )
                }
            }
        }
    }
}
