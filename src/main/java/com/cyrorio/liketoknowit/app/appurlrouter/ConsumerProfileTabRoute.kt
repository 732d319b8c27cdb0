/*
 * Handles a deep link to the signed-in user's own profile: records success, then switches to the
 * consumer profile tab.
 */
package com.cyrorio.liketoknowit.app.appurlrouter

import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import org.json.JSONObject

internal fun toConsumerProfileTabRoute(
    fullAppUrl: String,
    referringParams: JSONObject?,
) {
    AppUrlRouter.recordDeeplinkSuccess(fullAppUrl, referringParams)
    TabScreen.selectTab(TabScreen.ConsumerProfile)
}
