/*
 * Records the deeplink as successful, then posts a HashtagSelectedEvent on the main bus for a
 * subscriber to handle.
 */
package com.cyrorio.liketoknowit.app.appurlrouter

import com.cyrorio.liketoknowit.hashtags.HashtagSelectedEvent
import com.cyrorio.liketoknowit.utilities.MainBus

import org.json.JSONObject

internal fun showHashtagDeeplink(
    appUrl: String,
    referringParams: JSONObject,
) {
    AppUrlRouter.recordDeeplinkSuccess(appUrl, referringParams)
    MainBus.sBus.post(HashtagSelectedEvent())
}
