package com.cyrorio.liketoknowit.compose.postcard

/**
 * Visibility setting each [PostCardBadgeStrip] caller passes for the pin and storytelling badges.
 */
enum class BadgeVisibility {
    /** The badge may render when its own condition holds. */
    Visible,
    /** Never render the badge, even if its condition holds. */
    Hidden,
    /** Treated like [Visible]: the badge renders when its own condition holds. */
    Automatic;

    /**
     * Only Hidden suppresses a badge, so Visible and Automatic both return true here.
     */
    fun shows(): Boolean = this != Hidden
}
