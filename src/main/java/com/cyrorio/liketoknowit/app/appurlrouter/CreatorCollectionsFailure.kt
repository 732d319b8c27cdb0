/*
 * Sends the stored referring params to AppUrlRouter's shared deeplink failure path; the class
 * keeps no other state.
 */
package com.cyrorio.liketoknowit.app.appurlrouter

import org.json.JSONObject

private class CreatorCollectionsFailure(lReferringParams: JSONObject) {

    private val referringParams: JSONObject = lReferringParams

    fun run() {
        AppUrlRouter.deeplinkFailOrNoHandlers(referringParams)
    }
}
