/*
 * Two preconfigured kotlinx.serialization Json instances that differ in how nulls are written and
 * read.
 */
package common

import kotlinx.serialization.json.Json

/**
 * The shared Json instance for API bodies and stored data: unknown keys are ignored, a missing
 * or null value falls back to the property's default, and nulls are left out when encoding.
 */
val format: Json = Json {
    ignoreUnknownKeys = true
    isLenient = true
    coerceInputValues = true
    explicitNulls = false
    encodeDefaults = true
}

/**
 * Like [format], but null values (defaults included) are written out as explicit JSON nulls.
 */
val explicitNullsFormat: Json = Json {
    ignoreUnknownKeys = true
    isLenient = true
    // This instance has no coerceInputValues, so a null for a non-null property fails decoding
    // instead of taking the default.
    explicitNulls = true
    encodeDefaults = true
}
