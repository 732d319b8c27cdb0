package com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow

/**
 * Distinguishes the call-site origin of a screen-view event.
 */
enum class SnowplowScreenViewType {
    /**
     * Each constant names the path a screen-view came through.
     */
    VIEW_TRACKING,
    LOG_TRACKING_EVENT,
    TRACK_NAVIGATION,
    /**
     * Compose-originated screen views, the last origin in the list.
     */
    COMPOSE
}
