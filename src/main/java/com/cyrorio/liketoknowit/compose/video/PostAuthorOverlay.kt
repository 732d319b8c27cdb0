/*
 * Draws the author row shown over a video post. PostAuthorOverlay reads its state from a view
 * model, stops early when there is neither an avatar URL nor a name, and builds tap actions that
 * either follow the creator or open their profile, depending on the follow state. It passes these
 * to AvatarWithFollowAction for the avatar and follow badge, and uses
 * DisplayNameAndTimeSincePosted for the text. BrandRepostOverlay lays out the same row for a brand
 * repost, but takes plain parameters and has one callback.
 */
package com.cyrorio.liketoknowit.compose.video

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.compose.video.viewmodels.PostAuthorOverlayVM
import com.cyrorio.liketoknowit.video.ui.DisplayNameAndTimeSincePosted

@Composable
fun PostAuthorOverlay(
    vm: PostAuthorOverlayVM,
    modifier: Modifier = Modifier
) {
    // Each flow becomes Compose state read here, so any new value from the view model recomposes
    // the overlay.
    val profileImageUrl by vm.profileImageUrl.collectAsState()
    val isFollowing by vm.isFollowing.collectAsState()
    val displayName by vm.displayName.collectAsState()
    val apiDate by vm.apiDate.collectAsState()
    val showFollowIcon by vm.showFollowIcon.collectAsState()
    val isVerified by vm.isVerified.collectAsState()
    val location by vm.location.collectAsState()
    
    // Nothing to show until either the avatar or the name is known
    if (profileImageUrl.isBlank() && displayName.isBlank()) return
    
    // Keyed on vm so the same lambda instance is reused across recompositions, changing only when
    // a different view model is passed in.
    val onFollowClicked = remember(vm) { { vm.followCreator() } }
    // Also keyed on isFollowing, so the lambda is rebuilt when the follow state changes; without
    // that key it would keep the first captured value. Example: with isFollowing false a tap calls
    // followCreator; once the flow emits true, the next tap opens the profile.
    val onProfileClicked = remember(isFollowing, vm) {
        {
            if (isFollowing) {
                vm.openCreatorProfile()
            } else {
                vm.followCreator()
            }
        }
    }
    // The whole row shares the avatar's tap action, so tapping the name or date behaves the same
    // as tapping the picture.
    Row(
        modifier = modifier
            .clickable(onClick = onProfileClicked)
            .UiTracking("post_author_overlay"),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AvatarWithFollowAction(
            profileImageUrl = profileImageUrl,
            isFollowing = isFollowing,
            showFollowIcon = showFollowIcon,
            onFollowClicked = onFollowClicked,
            onProfileClicked = onProfileClicked
        )
        Spacer(Modifier.width(6.dp))
        DisplayNameAndTimeSincePosted(
            displayName = displayName,
            apiDate = apiDate,
            isVerified = isVerified,
            location = location)
    }
}

/**
 * The author's round avatar; a tap on it runs onProfileClicked. While showFollowIcon is set and the
 * author is not followed, a small plus badge on its corner follows directly.
 */
@Composable
private fun AvatarWithFollowAction(
    profileImageUrl: String,
    isFollowing: Boolean,
    showFollowIcon: Boolean,
    onFollowClicked: () -> Unit,
    onProfileClicked: () -> Unit
) {
    Box(modifier = Modifier.size(36.dp)) {
        // The avatar has its own clickable, so a tap on it is handled here rather than by the
        // row's clickable.
        Image(
            painter = rememberAsyncImagePainter(model = profileImageUrl),
            contentDescription = "Profile image",
            modifier = Modifier
                .fillMaxSize()
                .clip(CircleShape)
                .background(color = Color.White, shape = CircleShape)
                .clickable(onClick = onProfileClicked)
                .UiTracking("img_profile_image"),
            contentScale = ContentScale.Crop
        )
        // The badge disappears as soon as isFollowing turns true, even while showFollowIcon stays
        // set.
        if (showFollowIcon && !isFollowing) {
            // Drawn after the avatar inside the Box, so it sits on top and takes taps in its 14 dp
            // corner before the avatar's clickable does.
            Image(
                painter = painterResource(R.drawable.ic_baseline_add_24),
                contentDescription = "Follow",
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .size(14.dp)
                    .background(color = Color.White, shape = CircleShape)
                    .clickable(onClick = onFollowClicked)
                    .UiTracking("btn_follow_creator")
            )
        }
    }
}

/**
 * All values come in as parameters, and a tap anywhere on the row, avatar included, runs
 * onBrandSelected, because the image has no clickable of its own.
 */
@Composable
fun BrandRepostOverlay(
    avatarUrl: String, // brand profile
    brandDisplayName: String,
    repostedAt: String,
    onBrandSelected: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .clickable(onClick = onBrandSelected)
            .UiTracking("post_author_overlay"),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The white circle background and border on the container keep a round white frame visible
        // even when the image itself draws nothing.
        Box(
            modifier = Modifier
                .size(36.dp)
                .background(color = Color.White, shape = CircleShape)
                .border(0.5.dp, Color.White, CircleShape)
        ) {
            Image(
                painter = rememberAsyncImagePainter(model = avatarUrl),
                contentDescription = "Brand profile image",
                modifier = Modifier
                    .fillMaxSize()
                    .clip(CircleShape)
                    .UiTracking("img_brand_profile_image"),
                contentScale = ContentScale.Crop
            )
        }
        Spacer(Modifier.width(6.dp))
        // Only the name and repost time are passed, so verification and location are not set by
        // this overlay.
        DisplayNameAndTimeSincePosted(
            displayName = brandDisplayName,
            apiDate = repostedAt)
    }
}
