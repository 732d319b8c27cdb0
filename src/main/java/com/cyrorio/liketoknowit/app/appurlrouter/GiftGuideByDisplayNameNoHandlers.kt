/*
 * Sends a display-name gift guide deeplink down the shared fail-or-no-handlers path.
 */
package com.cyrorio.liketoknowit.app.appurlrouter

import org.json.JSONObject

suspend fun AppUrlRouter.giftGuideByDisplayNameNoHandlers(referringParams: JSONObject) {
    deeplinkFailOrNoHandlers(referringParams)
}
