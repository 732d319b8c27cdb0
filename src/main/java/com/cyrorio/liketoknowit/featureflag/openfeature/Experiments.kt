package com.cyrorio.liketoknowit.featureflag.openfeature

/**
 * The per-flag typed holders Android call-sites import to read a specific flag with the right
 * static type. Each holder is bound to the flag's canonical key + its declared default.
 */
object Experiments {
    /**
     * The same key appears in InMemoryFeatureProvider.defaultFlags as false, so the in-memory
     * provider and this default agree.
     */
    val launchdarklyRemoteVerification = FeatureFlagSpec.Bool(
        key = "ltk-openfeature-launchdarkly-remote-verification",
        defaultValue = false
    )

    /**
     * This defaults to true. Its key is not in InMemoryFeatureProvider.defaultFlags, so that
     * provider returns this default.
     */
    val videoStartupOptimizations = FeatureFlagSpec.Bool(
        key = "android-1377-video-startup-optimizations",
        defaultValue = true
    )

    // Gates the Gen-AI chat entry point on the DISCOVER tab.
    val genChatDiscoverEntry = FeatureFlagSpec.Bool(
        key = "android-955-gen-chat-discover-entry-point-flag",
        defaultValue = false
    )

    /**
     * The key must match the defaultFlags entry exactly. Otherwise the in-memory provider silently
     * falls back to this default.
     */
    val dailyEdit = FeatureFlagSpec.Bool(
        key = "android-1731-daily-edit-flag",
        defaultValue = true
    )
}
