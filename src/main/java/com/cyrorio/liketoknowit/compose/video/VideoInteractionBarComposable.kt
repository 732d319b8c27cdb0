/*
 * Renders a vertical rail of controls for one video and reads all of its state and actions from a
 * VideoInteractionBarVM. Four StateFlows are collected as Compose state, so the rail recomposes
 * when the avatar, follow state, like state or like count changes. The quick-follow badge,
 * comments row and options row are gated by values read directly from the VM. Each button is built
 * by the private RailButton, which stacks an icon button over an optional count label. The options
 * button is the public OptionMenu. Every control carries a UiTracking tag.
 */
package com.cyrorio.liketoknowit.compose.video

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.Screen
import com.cyrorio.liketoknowit.compose.video.viewmodels.VideoInteractionBarVM

/**
 * The rail beside a video: the creator's avatar (with a quick follow while not followed), the
 * like toggle and count, the comments (when the rail shows them), share and the options menu.
 */
@Composable
fun VideoInteractionBarComposable(vm: VideoInteractionBarVM, modifier: Modifier = Modifier) {
    // Each value recomposes this composable when its flow emits. Before the first emission it
    // holds the flow's current value.
    val avatarUrl by vm.profileImageUrl.collectAsState()
    val isFollowing by vm.isFollowing.collectAsState()
    val hasLiked by vm.hasLikedVideo.collectAsState()
    val likesCount by vm.likesCount.collectAsState()

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // BottomCenter alignment combined with the badge's 8dp downward offset makes the follow
        // badge overlap the lower edge of the avatar circle.
        Box(contentAlignment = Alignment.BottomCenter) {
            // Clip comes before background, so the grey placeholder fill is circular as well.
            // Clickable comes after clip, so its touch feedback is clipped to the circle too.
            Image(
                painter = rememberAsyncImagePainter(avatarUrl),
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .UiTracking("img_video_rail_avatar")
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(Color.LightGray)
                    .clickable(onClick = vm.openCreatorProfile)
            )
            // The badge is drawn only while the collected follow state is false and the VM's
            // showQuickFollow flag is true. The contentDescription given through UiTracking is the
            // only accessible label of this text-only "+" badge.
            if (!isFollowing && vm.showQuickFollow.value) {
                Text(
                    text = "+",
                    color = Color.White,
                    fontSize = 14.sp,
                    modifier = Modifier
                        .UiTracking("btn_video_rail_follow", contentDescription = stringResource(R.string.follow))
                        .offset(y = 8.dp)
                        .clip(CircleShape)
                        .background(Color.Red)
                        .clickable { vm.followCreator() }
                        .size(18.dp),
                )
            }
        }
        // The heart icon switches between filled and empty with hasLiked. The label is the count
        // only when the count is above zero. For example, 12 shows "12", while 0 or null gives a
        // null label, so RailButton draws no text.
        RailButton(
            iconRes = if (hasLiked) R.drawable.ic_heart_filled_like_vector else R.drawable.ic_heart_empty_like_vector,
            tag = "btn_video_rail_like",
            label = likesCount?.takeIf { it > 0 }?.toString(),
            onClick = { vm.toggleBookmarkSave() },
            // the count opens the post's likers
            onLabelClick = { Backstack.navigateTo(Screen.PostLikedBy(vm.ltkId.value)) },
        )
        // The comments button exists only while the VM's watchRailEnhanced flag is set. Its count
        // label follows the same above-zero rule, and the label has no click handler.
        if (vm.watchRailEnhanced) {
            RailButton(
                iconRes = R.drawable.ic_comment_bubble_outline_vector,
                tag = "btn_video_rail_comments",
                label = vm.commentCount?.takeIf { it > 0 }?.toString(),
                onClick = vm.onOpenComments
            )
        }
        // Share never shows a label, and it is the only RailButton call that passes its own
        // content description.
        RailButton(
            iconRes = R.drawable.ic_action_share_copy,
            tag = "btn_video_rail_share",
            label = null,
            contentDescription = stringResource(R.string.share),
            onClick = vm.shareVideo
        )
        // The options button appears only while showOptionMenu is true.
        if (vm.showOptionMenu.value) {
            OptionMenu(onClick = vm.showMoreOptionsForVideo)
        }
    }
}

/**
 * Stacks an icon button over an optional label. A null label leaves only the button. A label is
 * clickable only when onLabelClick is given; otherwise it is plain text.
 */
@Composable
private fun RailButton(
    iconRes: Int,
    tag: String,
    label: String?,
    contentDescription: String? = null,
    onClick: () -> Unit,
    onLabelClick: (() -> Unit)? = null,
) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        IconButton(onClick = onClick, modifier = Modifier.UiTracking(tag).size(40.dp)) {
            Icon(painter = painterResource(iconRes), contentDescription = contentDescription, tint = Color.White)
        }
        if (label != null) {
            Text(
                text = label, color = Color.White, fontSize = 12.sp,
                modifier = onLabelClick?.let { Modifier.clickable(onClick = it) } ?: Modifier,
            )
        }
    }
}

/** The three-dot button that opens a video's options. */
@Composable
fun OptionMenu(onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so its placement applies before the tracking tag and the
    // fixed 40dp size.
    IconButton(onClick = onClick, modifier = modifier.UiTracking("btn_video_option_menu").size(40.dp)) {
        Icon(
            painter = painterResource(R.drawable.ic_dots_vertical),
            contentDescription = stringResource(R.string.more_options),
            tint = Color.White
        )
    }
}
