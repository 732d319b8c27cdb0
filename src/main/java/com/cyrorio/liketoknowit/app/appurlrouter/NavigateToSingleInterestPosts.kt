/*
 * Pushes the single-interest posts screen onto the back stack, passing all four values to it
 * unchanged.
 */
package com.cyrorio.liketoknowit.app.appurlrouter

import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.Screen

internal fun NavigateToSingleInterestPosts(
    interestId: String,
    interestName: String,
    entryPostId: String,
    recommendingCreatorId: String
) {
    Backstack.navigateTo(
        Screen.SingleInterestPosts(
            interestId,
            interestName,
            entryPostId,
            recommendingCreatorId
        )
    )
}
