/*
 * Declares a profile composable that takes the profile state and three optional callbacks, each
 * typed to receive a MutableState of ProfileVM.
 */
package com.cyrorio.liketoknowit.customcontrols.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM

/**
 * Each callback defaults to null, so callers may pass only the handlers they need.
 */
@Composable
fun ProfileComposable(
    profileView: MutableState<ProfileVM>,
    _onClick: ((MutableState<ProfileVM>) -> Unit)? = null,
    _onFollowClick: ((MutableState<ProfileVM>) -> Unit)? = null,
    _onUnFollowClick: ((MutableState<ProfileVM>) -> Unit)? = null,
) {
    // Renders nothing
}
