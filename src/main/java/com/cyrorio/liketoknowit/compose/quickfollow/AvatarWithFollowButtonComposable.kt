/*
 * Lays a small follow badge over the creator's avatar, both driven by one ProfileVM. The follow
 * state from the publisher's followerFlow picks the badge's icon, fill, tint and spoken
 * description through FollowButtonVM, so the badge changes as soon as that flow does. A tap goes
 * to the follow button VM's onClick, if one is set.
 */
package com.cyrorio.liketoknowit.compose.quickfollow

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels.FollowButtonVM
import com.cyrorio.liketoknowit.compose.profile.ProfileAvatarComposable
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * The creator's avatar with a small round follow badge on its lower edge: a plus while not
 * following, a check once followed. A tap on the badge runs the follow button's click.
 */
@Composable
fun AvatarWithFollowButtonComposable(state: ProfileVM) {
    // Calling collectAsStateWithLifecycle without an initial value requires a StateFlow, so the
    // current value shows at once. Collection pauses while the lifecycle is below STARTED.
    val isFollowing: State<Boolean> =
        state.followButtonVM.publisher.value.profile.followerFlow.isFollowing.collectAsStateWithLifecycle()
    // BottomCenter plus the badge's 6 dp offset lets a third of the 18 dp badge hang below the
    // avatar. An offset does not enlarge the Box.
    Box(contentAlignment = Alignment.BottomCenter) {
        ProfileAvatarComposable(state)
        // The position suffix gives each badge its own test tag; a position of 3 yields
        // btn_avatar_follow3. The white border, drawn after the circle clip, sets the badge apart
        // from the photo. With no onClick, a tap does nothing.
        Box(
            modifier = Modifier
                .UiTracking(
                    testTag = "btn_avatar_follow${state.alogliaPosition}",
                    trackingAttrs = mapOf("interaction" to "Clickable", "role" to "Button", "component" to "FollowButton"),
                )
                .offset(y = 6.dp)
                .size(18.dp)
                .clip(CircleShape)
                .background(FollowButtonVM.bgColor(isFollowing = isFollowing.value, state = state))
                .border(1.dp, RunwayColors.baseWhite, CircleShape)
                .clickable { state.followButtonVM.onClick?.invoke() },
            contentAlignment = Alignment.Center
        ) {
            // The 12 dp icon is centred in the 18 dp circle. Its description is the same follow or
            // following string that HorizontalNameWithFollowButtonComposable falls back to.
            Icon(
                imageVector = if (isFollowing.value) Icons.Filled.Check else Icons.Filled.Add,
                contentDescription = stringResource(FollowButtonVM.defaultFollowingButtonResource(isFollowing.value)),
                tint = FollowButtonVM.contentColor(isFollowing = isFollowing.value, state = state),
                modifier = Modifier.size(12.dp)
            )
        }
    }
}
