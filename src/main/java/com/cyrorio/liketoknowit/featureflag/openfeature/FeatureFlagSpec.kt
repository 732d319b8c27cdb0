package com.cyrorio.liketoknowit.featureflag.openfeature

/**
 * Typed holder for one OpenFeature flag. [key] is the canonical flag name; [defaultValue] is the
 * in-app default for the flag.
 *
 * The four subtypes match OpenFeature's four scalar evaluation methods (boolean / string / int /
 * double).
 */
sealed class FeatureFlagSpec<T>(
    val key: String,
    val defaultValue: T
) {
    /**
     * The subtype fixes the static type of defaultValue and so which scalar evaluation method a
     * call-site uses. A Bool spec can never carry a String default.
     */
    class Bool(key: String, defaultValue: Boolean) : FeatureFlagSpec<Boolean>(key, defaultValue)
    class Str(key: String, defaultValue: String) : FeatureFlagSpec<String>(key, defaultValue)
    class Integer(key: String, defaultValue: Int) : FeatureFlagSpec<Int>(key, defaultValue)
    class Dbl(key: String, defaultValue: Double) : FeatureFlagSpec<Double>(key, defaultValue)
}
