/*
 * Waits 450 ms, then opens the current creator's group chat, with empty strings standing in for a
 * missing id or name.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import kotlinx.coroutines.delay

suspend fun showCoverWithProfileDelay(state: CreatorShopVM, profile: ProfileLegacy?) {
    delay(450L)
    ScreenNavigation.showCreatorGroupChat(
        state.creatorId.value ?: "",
        profile?.displayName ?: "",
        profile?.avatarUrl,
        true
    )
}
