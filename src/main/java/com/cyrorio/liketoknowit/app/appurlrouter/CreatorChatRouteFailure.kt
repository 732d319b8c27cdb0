/*
 * Sends a creator chat link that threw while resolving to the shared fail-or-no-handlers path.
 */
package com.cyrorio.liketoknowit.app.appurlrouter

import org.json.JSONObject

internal fun toCreatorChatRouteFailure(referringParams: JSONObject?) {
    AppUrlRouter.deeplinkFailOrNoHandlers(referringParams)
}
