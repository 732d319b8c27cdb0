/*
 * Draws a follow/unfollow button whose look and click action depend on whether the profile in
 * `state.followingFlow` is already followed. The composable collects `isFollowing` from that flow
 * and uses it three ways: for the background colour, for the icon and label, and to pick the click
 * action. A click never changes the button directly; it calls `FollowingListFlow.follow` or
 * `unfollow` (or opens the unfollow alert), so the button only redraws when `isFollowing` emits a
 * new value. `interactionType` controls the shape, icon size, padding and whether a text label
 * appears.
 */
package com.cyrorio.liketoknowit.compose.followinteraction.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.followandmenubutton.UnfollowAlertComposable
import com.cyrorio.liketoknowit.compose.followinteraction.viewmodels.FollowInteractionRoundedVM
import com.cyrorio.liketoknowit.compose.followinteraction.viewmodels.FollowInteractionType
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.regularFontFamily
import com.cyrorio.liketoknowit.compose.theme.smallTextSize
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

import models.flows.followinglistflow.FollowingListFlow

@Composable
fun FollowInteractionRoundedComposable(state: FollowInteractionRoundedVM) {
    // Collecting with lifecycle awareness stops updates while the screen is below its active
    // lifecycle state, and reading `.value` below triggers recomposition on each emission.
    val isFollowing = state.followingFlow.isFollowing.collectAsStateWithLifecycle()
    // `RoundedCornerShape(50)` means 50 percent corners, so a PILL is fully rounded at the ends: a
    // 32dp-high button gets 16dp radii. Every other type uses the view model's own `rounded`
    // value.
    val shape = when (state.interactionType) {
        FollowInteractionType.PILL -> RoundedCornerShape(50)
        else -> RoundedCornerShape(state.rounded)
    }
    val size = when (state.interactionType) {
        FollowInteractionType.PILL -> 18.dp
        else -> 20.dp
    }
    // The colours invert between the two states. A followed profile gets a light `skyBlue100` fill
    // with `skyBlue500` content, and an unfollowed one gets a `skyBlue500` fill with white
    // content. The content colours are set on each icon and label below.
    val modifier = Modifier
        .width(state.width)
        .height(state.height)
        .clip(shape)
        .background(
            if (isFollowing.value) RunwayColors.shopper.skyBlue100
            else RunwayColors.shopper.skyBlue500
        )

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // The alert is composed whenever the dialog feature is enabled, not only after a click.
        // The click handler asks it to appear by setting `showDialog` rather than by composing it
        // here.
        state.unfollowAlertVM?.let { unfollowAlertViewModel ->
            if (unfollowAlertViewModel.showUnfollowDialog) {
                UnfollowAlertComposable(state = unfollowAlertViewModel)
            }
        }
        // The tracking tag depends on the state, giving `follow_interaction_pill_following` or
        // `follow_interaction_pill_follow`. The `pill` prefix is used for every interaction type,
        // not only PILL.
        Row(
            modifier = Modifier.UiTracking(
                "follow_interaction_pill" + (if (isFollowing.value) "_following" else "_follow")
            )
                .fillMaxSize()
                .then(
                    if (state.interactionType == FollowInteractionType.PILL) Modifier.padding(
                        horizontal = 12.dp
                    )
                    else Modifier
                )
                .clickable(onClick = {
                    if (isFollowing.value) {
                        // Ask for confirmation first when the unfollow alert is enabled
                        state.unfollowAlertVM?.let { unfollowAlertVM ->
                            when (unfollowAlertVM.showUnfollowDialog) {
                                // With confirmation enabled, the click only raises the dialog, and
                                // the alert is responsible for any unfollow. With confirmation
                                // disabled, or with no alert view model at all, the unfollow is
                                // sent at once.
                                true -> unfollowAlertVM.showDialog.value = true
                                else -> FollowingListFlow.unfollow(
                                    state.followingFlow.profileId,
                                    state.followingFlow.followingType
                                )
                            }
                        } ?: FollowingListFlow.unfollow(
                            state.followingFlow.profileId,
                            state.followingFlow.followingType
                        )
                    } else {
                        // A follow never asks for confirmation; it is keyed by the same profile id
                        // and following type as the unfollow calls.
                        FollowingListFlow.follow(
                            state.followingFlow.profileId,
                            state.followingFlow.followingType
                        )
                    }
                })
                .clip(shape),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon is 18dp for PILL and 20dp for the other types, as chosen by `size` above.
            when (isFollowing.value) {
                true -> {
                    Icon(
                        Icons.Filled.Check,
                        contentDescription = "following",
                        tint = RunwayColors.shopper.skyBlue500,
                        modifier = Modifier.size(size)
                    )
                    // MINI buttons show only the icon. Every other type adds a 4dp gap and a
                    // single-line label that is cut off with an ellipsis instead of wrapping when
                    // the width is too small.
                    if (state.interactionType != FollowInteractionType.MINI) {
                        Spacer(modifier = Modifier.width(4.dp))
                        Text(
                            text = stringResource(id = R.string.following),
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis,
                            softWrap = false,
                            maxLines = 1,
                            style = ltkThemeTypography.bodySmall.mergeFontFamily(regularFontFamily)
                                .mergeFontSize(smallTextSize)
                                .mergeColor(RunwayColors.shopper.skyBlue500),
                        )
                    }
                }

                else -> {
                    Icon(
                        Icons.Filled.Add,
                        contentDescription = "follow",
                        tint = Color.White,
                        modifier = Modifier.size(size)
                    )
                    // This is the same MINI rule as in the following branch. Only this label
                    // carries its own tracking tag, `follow_unfollow_text`, in addition to the
                    // row's tag.
                    if (state.interactionType != FollowInteractionType.MINI) {
                        Spacer(modifier = Modifier.width(4.dp))
                        Text(
                            modifier = Modifier.UiTracking("follow_unfollow_text"),
                            text = stringResource(id = R.string.follow),
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis,
                            softWrap = false,
                            maxLines = 1,
                            style = ltkThemeTypography.bodySmall.mergeFontFamily(regularFontFamily)
                                .mergeFontSize(smallTextSize).mergeColor(Color.White),
                        )
                    }
                }
            }
        }
    }
}
