package com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow

import com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow.model.UiComponentSourceEntity
import com.cyrorio.liketoknowit.compose.following.HomeFeedSegment

/**
 * Keeps the current home-feed routing segment in sync so every outgoing event
 * can attach the correct `uiComponentSource` without needing callers to pass
 * it explicitly.
 */
object HomeFeedUiComponentSource {
    /**
     * Volatile so a segment change on one thread is seen by events built on another; only a single
     * reference is written, so no lock is needed.
     */
    @Volatile
    private var module: String = HomeFeedSegment.Recommended.uiComponentModuleName

    val currentModuleName: String
        get() = module

    fun updateFromSegment(segment: HomeFeedSegment) {
        module = segment.uiComponentModuleName
    }

    /**
     * Reads the module at call time, so the entity reflects whichever segment was set most
     * recently.
     */
    fun entity(): UiComponentSourceEntity =
        UiComponentSourceEntity(
            screenName = UiComponentSourceEntity.ScreenName.HOME_FEED,
            moduleName = module,
            moduleType = "feed",
        )
}
