/*
 * Draws a publisher's avatar from the follow button state's publisher and reports taps as avatar
 * clicks. The tap payload comes from ProfileVM.getProfileClickValues, so it carries the publisher
 * current at tap time.
 */
package com.cyrorio.liketoknowit.compose.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * The publisher's avatar as a circle of state.avatarDiameter; a tap calls state.onClick while the
 * row is clickable.
 */
@Composable
fun ProfileAvatarComposable(state: ProfileVM) {
    // Read from followButtonVM, so the avatar and the follow button show the same publisher.
    val profile = state.followButtonVM.publisher.value.profile
    // The tracking tag ends with the position, so position 3 gives img_profile_avatar3; clipping
    // before clickable keeps the tap ripple inside the circle.
    AsyncImage(
        model = profile.avatarUrl,
        contentDescription = profile.displayName,
        contentScale = ContentScale.Crop,
        modifier = Modifier
            .UiTracking("img_profile_avatar" + state.alogliaPosition)
            .size(state.avatarDiameter)
            .clip(CircleShape)
            .clickable(enabled = state.isClickable.value) {
                state.onClick.invoke(ProfileVM.getProfileClickValues(state, ProfileClickedSource.AVATAR_CLICKED))
            }
    )
}
