/*
 * Reports a gift-guide deeplink with an invalid profile name as a failed deeplink with a fixed
 * error type and message, then hides loading.
 */
package com.cyrorio.liketoknowit.app.appurlrouter

import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation

import org.json.JSONObject

suspend fun AppUrlRouter.checkNewGiftGuidesInvalidProfile(referringParams: JSONObject) {
    recordDeeplinkFail(
        errorType = "invalid-profile-name-for-gift-guide",
        errorString = "invalid profile name for gift guide",
        referringParams = referringParams
    )
    ScreenNavigation.hideLoading()
}
