package com.cyrorio.liketoknowit.featureflag.openfeature

import com.cyrorio.liketoknowit.appsecrets.AppSecrets

/**
 * Resolves the LaunchDarkly mobile SDK key: a build-time key if one is set, otherwise the key from [AppSecrets].
 */
internal object LaunchDarklyKeySource {

    const val APP_SECRETS_PROPERTY_DEV = "LAUNCHDARKLY_MOBILE_KEY_DEV"
    const val APP_SECRETS_PROPERTY_PROD = "LAUNCHDARKLY_MOBILE_KEY_PROD"

    fun resolve(): String {
        // An empty build-time key falls through to AppSecrets; any non-blank value, after
        // trimming, wins.
        val fromBuild = "".trim()
        if (fromBuild.isNotEmpty()) {
            return fromBuild
        }
        val fromSecrets = AppSecrets.fetchProperty(propertyNameForBuildType()).trim()
        return fromSecrets
    }

    /**
     * Always returns the prod property name, so the dev constant is never selected here.
     */
    fun propertyNameForBuildType(): String {
        return "LAUNCHDARKLY_MOBILE_KEY_PROD"
    }
}
