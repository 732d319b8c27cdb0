/*
 * Meant for debug boolean flag overrides keyed by flag name, but load always returns an empty map
 * and save does nothing, so no override persists between calls.
 */
package com.cyrorio.liketoknowit.featureflag.openfeature

import android.content.Context

object OpenFeatureSessionOverridePrefs {

    private const val PREFS_NAME = "com.cyrorio.liketoknowit.openfeature.debug_overrides_v1"
    private const val KEY_OVERRIDES_JSON = "boolean_overrides_json"

    fun load(context: Context): Map<String, Boolean> {
        return emptyMap()
    }

    fun save(context: Context, overrides: Map<String, Boolean>) {
    }
}
