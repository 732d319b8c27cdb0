package com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels

/**
 * Settings holder of the "AVATAR_WITH_FOLLOW_BUTTON" follow button (the creator's avatar with a
 * follow badge); that button takes everything it shows from the FollowButtonVM that holds this.
 */
class AvatarWithFollowButtonVM(
    /** The avatar sits on a quick-follow row (feed cards), not on a profile header. */
    val isQuickFollow: Boolean = false,
    /** Shows the follow badge icon over the avatar. */
    val showIcon: Boolean = true
)
