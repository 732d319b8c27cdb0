/*
 * Opens the creator group chat for a resolved profile. It prefers the profile's own display name
 * and falls back to the one from the link.
 */
package com.cyrorio.liketoknowit.app.appurlrouter

import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import models.Profile

internal fun toCreatorChatRouteSuccess(
    profileId: String,
    profile: Profile,
    displayName: String,
) {
    ScreenNavigation.showCreatorGroupChat(
        profileId = profileId,
        displayName = profile.displayName ?: displayName,
        avatarUrl = profile.avatarUrl,
    )
}
