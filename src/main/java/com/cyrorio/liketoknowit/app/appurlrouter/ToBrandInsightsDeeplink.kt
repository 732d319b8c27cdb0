/*
 * Navigates through Backstack to the brand insights screen, passing advertiser id, name and
 * website URL unchanged; nothing is fetched or recorded as deeplink success.
 */
package com.cyrorio.liketoknowit.app.appurlrouter

import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.Screen

internal fun toBrandInsightsDeeplink(
    advertiserId: String,
    advertiserName: String,
    websiteUrl: String,
) {
    Backstack.navigateTo(
        Screen.BrandInsights(
            advertiserId = advertiserId,
            advertiserName = advertiserName,
            websiteUrl = websiteUrl,
        )
    )
}
