package com.cyrorio.liketoknowit.likes

/**
 * Where in the app an LTK was liked, for tracking.
 */
enum class LikedSource {
    FEED,
    DISCOVER,
    LTK,
    ONBOARDING,
    OTHER,
}
