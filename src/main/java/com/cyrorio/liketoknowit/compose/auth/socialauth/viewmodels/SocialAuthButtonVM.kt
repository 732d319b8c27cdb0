/*
 * Holds a social sign-in button's modifier, provider type and an optional click callback that
 * receives that type.
 */
package com.cyrorio.liketoknowit.compose.auth.socialauth.viewmodels

import androidx.compose.ui.Modifier

class SocialAuthButtonVM(
    var modifier: Modifier = Modifier,
    var type: SocialAuthType,
    var onClick: ((type: SocialAuthType) -> Unit)? = null
) {

}
