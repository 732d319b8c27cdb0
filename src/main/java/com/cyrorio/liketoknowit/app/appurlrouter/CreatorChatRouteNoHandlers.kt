/*
 * Sends a creator chat link with no usable profile to the shared fail-or-no-handlers path.
 */
package com.cyrorio.liketoknowit.app.appurlrouter

import org.json.JSONObject

internal fun toCreatorChatRouteNoHandlers(referringParams: JSONObject?) {
    AppUrlRouter.deeplinkFailOrNoHandlers(referringParams)
}
