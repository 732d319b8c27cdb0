/*
 * Records a failed deeplink for a gift guide whose profile name was invalid. Unlike the other
 * invalid-profile handler, it does not hide loading.
 */
package com.cyrorio.liketoknowit.app.appurlrouter

import org.json.JSONObject

suspend fun AppUrlRouter.giftGuideByDisplayNameInvalidProfile(referringParams: JSONObject) {
    recordDeeplinkFail(
        errorType = "invalid-profile-name-for-gift-guide",
        errorString = "invalid profile name for gift guide",
        referringParams = referringParams
    )
}
