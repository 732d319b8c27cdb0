/*
 * Click handler that, when invoked, opens a creator chat screen for the held publisher's profile
 * through the app back stack.
 */
package com.cyrorio.liketoknowit.compose.following.breakers

import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.Screen
import com.cyrorio.liketoknowit.publishers.model.Publisher

internal class HomeFeedCreatorChatCardClick(
    private val publisher: Publisher
) : () -> Unit {
    override fun invoke() {
        val profile = publisher.profile
        Backstack.navigateTo(
            Screen.CreatorChat(
                profileId = profile.id,
                displayName = profile.displayName ?: profile.blogName.orEmpty(),
                avatarUrl = profile.avatarUrl
            )
        )
    }
}
