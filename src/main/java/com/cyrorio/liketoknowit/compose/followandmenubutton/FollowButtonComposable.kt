/*
 * Renders a follow button for a profile state and wires up its click handler. The following flag
 * is collected, with lifecycle awareness, from the publisher profile's follower flow. A remembered
 * handler then chooses between following, showing an unfollow confirmation, unfollowing directly,
 * or posting a publisher selection event on the main bus. Unless the button VM asks for local-only
 * clicks, that handler is installed as the VM's onClick and rebuilt when the following state or
 * profile id changes. The VM's button type string picks one of three renderers, and any other
 * value renders nothing.
 */
package com.cyrorio.liketoknowit.compose.followandmenubutton

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.cyrorio.liketoknowit.app.NoAuthBottomSheet
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.compose.quickfollow.AvatarWithFollowButtonComposable
import com.cyrorio.liketoknowit.compose.quickfollow.HorizontalNameWithFollowButtonComposable
import com.cyrorio.liketoknowit.publishers.PublisherSelectedEvent
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.NetworkUtilities

@Composable
fun FollowButtonComposable(state: ProfileVM) {
    val followingState: State<Boolean> =
        state
            .followButtonVM
            .publisher
            .value
            .profile
            .followerFlow
            .isFollowing
            .collectAsStateWithLifecycle()

    // Remembered per state, so the lambda keeps the same identity across recompositions. It does
    // nothing when offline or when showIfNeeded returns true.
    val onFollowingChanged =
        remember(state) {
            { following: Boolean ->
                if (NetworkUtilities.isOnlineOrToast() && !NoAuthBottomSheet.showIfNeeded(state)) {
                    // The argument is the current following flag: false leads to follow, and true
                    // leads to one of the unfollow paths.
                    if (!following) {
                        state.followButtonVM.publisher.value.profile.follow()
                    } else {
                        if (state.followButtonVM.canUnFollow) {
                            // The confirmation path only logs the modal event and flags the alert
                            // dialog as visible. It does not unfollow here.
                            if (state.followButtonVM.showUnfollowConfirmation) {
                                EventTrackingManager.unfollowModalDisplayed()
                                state.followButtonVM.showUnfollowAlertDialog.value = true
                            } else {
                                state.followButtonVM.publisher.value.profile.unfollow()
                            }
                        } else {
                            // Not allowed to unfollow here: open the publisher instead
                            MainBus.sBus.post(
                                PublisherSelectedEvent(
                                    state.followButtonVM.publisher.value,
                                ),
                            )
                        }
                    }
                }
            }
        }

    key(
        followingState,
        state.followButtonVM.publisher.value.profile.id,
    ) {
        // The installed callback reads followingState.value when clicked, so it always passes the
        // latest flag rather than the one captured at composition.
        if (!state.followButtonVM.justDoLocalOnClick) {
            state.followButtonVM.onClick =
                remember(onFollowingChanged, followingState) {
                    {
                        onFollowingChanged(followingState.value)
                    }
                }
        }
    }
    when (state.followButtonVM.followButtonType) {
        "TEXT_FOLLOW_BUTTON" -> {
            TextFollowButtonComposable(
                state = state,
            )
        }
        "HORIZONTAL_NAME_WITH_FOLLOW" -> {
            HorizontalNameWithFollowButtonComposable(
                state = state,
            )
        }
        "AVATAR_WITH_FOLLOW_BUTTON" -> {
            AvatarWithFollowButtonComposable(
                state = state,
            )
        }
    }
}
