/*
 * Tags follow events with the string of their origin; onboarding is the only source.
 */
package com.cyrorio.liketoknowit

/** Where a follow came from, as the [key] the follow events carry. */
enum class FollowedSource(val key: String) {
    ONBOARD("onboard"),
}
