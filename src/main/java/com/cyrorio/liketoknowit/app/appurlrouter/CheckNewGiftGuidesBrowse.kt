/*
 * Handles a gift guide browse-all deeplink by recording it as a successful deeplink and then
 * opening the browse-all page for the category slug.
 */
package com.cyrorio.liketoknowit.app.appurlrouter

import androidx.lifecycle.LifecycleOwner

import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation

import org.json.JSONObject

suspend fun AppUrlRouter.checkNewGiftGuidesBrowse(
    appUrl: String,
    referringParams: JSONObject,
    categorySlug: String,
    owner: LifecycleOwner
) {
    recordDeeplinkSuccess(
        appUrl = appUrl,
        referringParams = referringParams
    )
    ScreenNavigation.showGiftGuideBrowseAllPage(
        category = categorySlug,
        owner = owner
    )
}
