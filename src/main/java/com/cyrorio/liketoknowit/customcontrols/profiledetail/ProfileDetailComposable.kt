/*
 * Declares a profile-detail composable that takes its view model as Compose MutableState.
 */
package com.cyrorio.liketoknowit.customcontrols.profiledetail

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun ProfileDetailComposable(
    profileDetail: MutableState<ProfileDetailVM>

) {
    // Renders nothing
}
