package com.cyrorio.liketoknowit.compose.following

/**
 * Trailing control variants for the home feed top bar.
 */
enum class HomeFeedTrailingChrome {
    /**
     * Which trailing control the home feed top bar shows.
     */
    CreatorProfile,
    NotificationBell,
}
