/*
 * Values that OpenFeatureRuntime.activeBackend can hold, naming the remote flag backend in use.
 */
package com.cyrorio.liketoknowit.featureflag.openfeature

enum class OpenFeatureRemoteBackend {
    IN_MEMORY,

    GO_FEATURE_FLAG_RELAY,

    LAUNCHDARKLY,

    GOFF_AND_LD,
}
