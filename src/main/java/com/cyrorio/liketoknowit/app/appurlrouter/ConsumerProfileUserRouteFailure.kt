/*
 * Reports a failed consumer-profile user deep link with a fixed code and message, plus the
 * referring parameters.
 */
package com.cyrorio.liketoknowit.app.appurlrouter

import org.json.JSONObject

internal fun toConsumerProfileUserRouteFailure(
    referringParams: JSONObject?,
) {
    AppUrlRouter.recordDeeplinkFail(
        "consumer-profile-user-route-failure",
        "consumer profile user route failure",
        referringParams,
    )
}
