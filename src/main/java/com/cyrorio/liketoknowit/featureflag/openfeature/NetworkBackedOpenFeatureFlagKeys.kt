/*
 * Holds the keys of the network-backed flags as one read-only set of eight literal strings, so
 * checking whether a key is network-backed is a single lookup in ALL.
 */
package com.cyrorio.liketoknowit.featureflag.openfeature

/** Keys of the network-backed **OpenFeature** flags. */
object NetworkBackedOpenFeatureFlagKeys {

    val ALL: Set<String> = setOf(
        "ltk-openfeature-launchdarkly-remote-verification",
        "android-1083-new-nav-bar-flag",
        "discover-search-merge",
        "android-955-gen-chat-discover-entry-point-flag",
        "android-1377-video-startup-optimizations",
        "android-1643-age-signals",
        "android-1703-interest-led-onboarding",
        "android-1731-daily-edit-flag",
    )
}
