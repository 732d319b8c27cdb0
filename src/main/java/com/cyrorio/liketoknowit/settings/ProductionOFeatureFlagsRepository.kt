/*
 * Reads every flag named in InMemoryFeatureProvider.defaultFlags as a Boolean, in one batch call
 * to OpenFeatureClient.
 */
package com.cyrorio.liketoknowit.settings

import com.cyrorio.liketoknowit.featureflag.openfeature.InMemoryFeatureProvider
import com.cyrorio.liketoknowit.featureflag.openfeature.OpenFeatureClient

/**
 * The feature flags as the app reads them: every known flag with the value OpenFeature gives it
 * now (its default when the remote source has none).
 */
class ProductionOFeatureFlagsRepository {
    /**
     * Builds a new map on every call, so repeated calls pick up changed values.
     */
    fun getAll(): Map<String, Boolean> =
        OpenFeatureClient.getBooleanValuesBatch(InMemoryFeatureProvider.defaultFlags)
}
