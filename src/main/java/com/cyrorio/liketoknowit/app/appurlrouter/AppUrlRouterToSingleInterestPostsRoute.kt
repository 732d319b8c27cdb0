/*
 * Resolves an interest name from a deeplink to its id and opens that interest's posts. A miss
 * triggers one store refresh and retry. Any exception from the refresh is swallowed and counts as
 * not found. On success it records the deeplink before navigating. Otherwise it reports the
 * failure.
 */
package com.cyrorio.liketoknowit.app.appurlrouter

import com.cyrorio.liketoknowit.compose.following.InterestTranslationStore
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.Screen
import org.json.JSONObject

internal suspend fun toSingleInterestPostsRoute(
    interestName: String,
    referringParams: JSONObject?,
    appUrl: String,
    entryPostId: String?,
    recommendingCreatorId: String?
) {
    // Unknown name: refresh the translation store once and retry the lookup
    val id = AppUrlRouter.resolveInterestIdByName(interestName)
        ?: runCatching { InterestTranslationStore.refresh(); AppUrlRouter.resolveInterestIdByName(interestName) }.getOrNull()
    // A blank id is treated the same as no match.
    if (!id.isNullOrBlank()) {
        AppUrlRouter.recordDeeplinkSuccess(appUrl, referringParams)
        Backstack.navigateTo(Screen.SingleInterestPosts(interestId = id, interestName = interestName, entryPostId = entryPostId, recommendingCreatorId = recommendingCreatorId))
    } else {
        AppUrlRouter.deeplinkFailOrNoHandlers(referringParams)
    }
}
