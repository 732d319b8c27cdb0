/*
 * Draws a profile's row of follow, share and menu buttons, each shown only when its visibility
 * flag in the follow-button view model is set. An unfollow confirmation dialog is shown whenever
 * the remembered alert view model's showDialog is true. That alert view model is built from the
 * publisher's profile, the showUnfollowAlertDialog state and the follower type, and it is given
 * this composition's coroutine scope.
 */
package com.cyrorio.liketoknowit.compose.followandmenubutton

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

import com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels.UnfollowAlertVM
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme

@Composable
internal fun FollowShareMenuButtonsComposable(state: ProfileVM) {
    // Read during composition, because composition locals are only available there, then handed to
    // the menu button.
    val context = LocalContext.current
    // Coroutines launched through this scope are cancelled when this composable leaves the
    // composition.
    val scope = rememberCoroutineScope()
    // Recreated when the view model or the publisher's display name or profile id changes; the
    // string template also turns a null
    // name into the text "null".
    val showUnfollowAlertVM = remember(state, state.followButtonVM.publisher.value.profile.displayName, state.followButtonVM.publisher.value.profile.id) { UnfollowAlertVM(scope, "${state.followButtonVM.publisher.value.profile.displayName}", state.followButtonVM.showUnfollowAlertDialog, state.followButtonVM.publisher.value.profile.id, state.followerType) }
    // Remembered flag that is cleared on the first composition
    val showUnfollowAlert = remember { mutableStateOf(true) }
    if (showUnfollowAlert.value) {
        showUnfollowAlert.value = false
    }
    // The dialog is composed outside LtkTheme, so it takes the theme of the caller.
    if (showUnfollowAlertVM.showDialog.value) {
        UnfollowAlertComposable(showUnfollowAlertVM)
    }
    LtkTheme {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Centers each box vertically within the row, overriding the row's Top alignment for
            // these children.
            val commonModifiers = Modifier
                .align(alignment = Alignment.CenterVertically)
            // The order of these checks sets the order from start to end: follow, share, menu; a
            // hidden button leaves no gap.
            if (state.followButtonVM.isFollowButtonVisible.value) {
                Box(modifier = commonModifiers) {
                    FollowButtonComposable(state)
                }
            }
            if (state.followButtonVM.isShareButtonVisible.value) {
                Box(modifier = commonModifiers) {
                    ShareButtonComposable(state)
                }
            }
            if (state.followButtonVM.isMenuButtonVisible.value) {
                Box(modifier = commonModifiers) {
                    MenuButtonComposable(state = state, context = context)
                }
            }
        }
    }
}
