/*
 * Chooses the screen and module source attached to a post impression. A source already held by the
 * hero image state is used as is. Otherwise the navigation session's root referrer is mapped to a
 * screen name, and the screen fixes the module name; for the home feed, that name comes from
 * HomeFeedUiComponentSource's current module. An unknown or null referrer gives null.
 */
package com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow

import com.cyrorio.liketoknowit.appeventtracking.NavigationSessionContext
import com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow.model.UiComponentSourceEntity
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.LtkHeroImageVM

internal object UiComponentSourceResolver {

    fun resolveForPostImpression(state: LtkHeroImageVM): UiComponentSourceEntity? =
        state.uiComponentSource ?: resolveForPostImpression(
            rootReferrer = NavigationSessionContext.rootReferrer(),
            homeFeedModuleName = HomeFeedUiComponentSource.currentModuleName
        )

    /**
     * Example: "activity-main-page" maps to NOTIFICATIONS, giving moduleName "notifications-main"
     * and moduleType "feed". "home-feed" with module "x" gives moduleName "x".
     */
    internal fun resolveForPostImpression(
        rootReferrer: String?,
        homeFeedModuleName: String
    ): UiComponentSourceEntity? {
        val screenName = screenNameByRootReferrer[rootReferrer] ?: return null
        // This when is an expression with no else branch, so it compiles only while it covers
        // every ScreenName value; any new value needs a branch here.
        val moduleName = when (screenName) {
            UiComponentSourceEntity.ScreenName.HOME_FEED -> homeFeedModuleName
            UiComponentSourceEntity.ScreenName.DISCOVER -> "discover-main"
            UiComponentSourceEntity.ScreenName.WATCH_TAB -> "watch-main"
            UiComponentSourceEntity.ScreenName.DEEPLINK -> "deeplink-main"
            UiComponentSourceEntity.ScreenName.NOTIFICATIONS -> "notifications-main"
            UiComponentSourceEntity.ScreenName.YOU -> "you-main"
        }

        return UiComponentSourceEntity(
            screenName = screenName,
            moduleName = moduleName,
            moduleType = CONTENT_FEED
        )
    }

    /**
     * Every resolved entity gets this module type, whatever the screen.
     */
    private const val CONTENT_FEED = "feed"

    /**
     * Two referrers map to NOTIFICATIONS. Keys match exactly and are case-sensitive, and a null
     * referrer finds no entry.
     */
    private val screenNameByRootReferrer = mapOf(
        "deeplink" to UiComponentSourceEntity.ScreenName.DEEPLINK,
        "home-feed" to UiComponentSourceEntity.ScreenName.HOME_FEED,
        "discover" to UiComponentSourceEntity.ScreenName.DISCOVER,
        "watch-tab" to UiComponentSourceEntity.ScreenName.WATCH_TAB,
        "notifications" to UiComponentSourceEntity.ScreenName.NOTIFICATIONS,
        "activity-main-page" to UiComponentSourceEntity.ScreenName.NOTIFICATIONS,
        "you" to UiComponentSourceEntity.ScreenName.YOU
    )
}
