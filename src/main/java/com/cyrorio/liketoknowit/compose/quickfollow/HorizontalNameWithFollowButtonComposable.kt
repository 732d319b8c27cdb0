/*
 * Draws a follow control as a label beside a round icon button, sized and labelled by the follow
 * button VM's horizontalNameWithFollowButtonVM. The follow state from the publisher's followerFlow
 * picks the default label, the plus or check icon and the circle's colours through FollowButtonVM.
 * A tap anywhere on the row goes to the follow button VM's onClick.
 */
package com.cyrorio.liketoknowit.compose.quickfollow

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels.FollowButtonVM
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * The follow button as a label with a round button of buttonDiameter beside it: the label is the
 * VM's buttonText, or Follow / Following when that is blank. A tap runs the follow button's
 * click.
 */
@Composable
fun HorizontalNameWithFollowButtonComposable(state: ProfileVM) {
    val settings = state.followButtonVM.horizontalNameWithFollowButtonVM
    // This must be a StateFlow, since no initial value is passed. One value drives the label, the
    // icon and both colours.
    val isFollowing: State<Boolean> =
        state.followButtonVM.publisher.value.profile.followerFlow.isFollowing.collectAsStateWithLifecycle()
    // Blank means empty or only whitespace. A text such as "Shop" shows unchanged in both states,
    // while "" or " " falls back to the string for the current follow state.
    val label = settings.buttonText.ifBlank {
        stringResource(FollowButtonVM.defaultFollowingButtonResource(isFollowing.value))
    }
    // The tracking tag and the click sit on the row, so a tap on the label or the circle runs
    // onClick. A null onClick makes the tap do nothing.
    Row(
        modifier = Modifier
            .UiTracking(
                testTag = "btn_horizontal_name_follow${state.alogliaPosition}",
                trackingAttrs = mapOf("interaction" to "Clickable", "role" to "Button", "component" to "FollowButton"),
            )
            .clickable { state.followButtonVM.onClick?.invoke() },
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Long labels stay on one line and end in an ellipsis.
        Text(
            text = label,
            style = ltkThemeTypography.bodyMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(start = 2.dp)
        )
        Box(
            modifier = Modifier
                .size(settings.buttonDiameter)
                .clip(CircleShape)
                .background(FollowButtonVM.bgColor(isFollowing = isFollowing.value, state = state)),
            contentAlignment = Alignment.Center
        ) {
            // The icon is 60 percent of the diameter, so 20 dp gives a 12 dp icon. It reuses the
            // label as its description.
            Icon(
                imageVector = if (isFollowing.value) Icons.Filled.Check else Icons.Filled.Add,
                contentDescription = label,
                tint = FollowButtonVM.contentColor(isFollowing = isFollowing.value, state = state),
                modifier = Modifier.size(settings.buttonDiameter * 0.6f)
            )
        }
    }
}
