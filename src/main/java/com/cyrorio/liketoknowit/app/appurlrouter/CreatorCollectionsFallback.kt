/*
 * Sends a creator collections fallback to the same AppUrlRouter failure handler, passing the
 * referring params unchanged.
 */
package com.cyrorio.liketoknowit.app.appurlrouter

import org.json.JSONObject

private class CreatorCollectionsFallback(lReferringParams: JSONObject) {

    private val referringParams: JSONObject = lReferringParams

    fun run() {
        AppUrlRouter.deeplinkFailOrNoHandlers(referringParams)
    }
}
