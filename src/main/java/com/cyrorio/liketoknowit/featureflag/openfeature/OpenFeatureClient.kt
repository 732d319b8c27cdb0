package com.cyrorio.liketoknowit.featureflag.openfeature

import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.featureflag.LowDataFlagSnapshot
import dev.openfeature.kotlin.sdk.OpenFeatureAPI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import models.FeatureFlag
import timber.log.Timber

/**
 * Thin wrapper around the OpenFeature SDK that provides a simpler API for flag evaluation.
 *
 * Handles two special cases:
 * - **Instrumented tests / [sessionBooleanOverrides]:** session overrides force boolean values
 *   ahead of every other source. A registered [testProvider] takes precedence over the
 *   pre-init disk snapshot and the SDK.
 * - **Before [setInitialized]:** [preInitDiskSnapshot] holds typed OFREP values from disk that
 *   are used instead of the SDK.
 */
object OpenFeatureClient {

    /** Set to true by [setInitialized]. */
    @Volatile
    private var initialized = false

    /**
     * Session boolean overrides; they take precedence over every other source for boolean flags.
     */
    @Volatile
    private var booleanOverrides: Map<String, Boolean> = emptyMap()

    /**
     * Setting replaces the overrides and resets the session latches so gates are recomputed.
     */
    var sessionBooleanOverrides: Map<String, Boolean>
        get() = booleanOverrides
        set(overrides) {
            // Copied with toMap so later changes to the caller's map cannot alter the overrides
            // seen by readers.
            booleanOverrides = overrides.toMap()
            // Latches must be reset after the new map is stored, otherwise gates would be
            // recomputed from the old overrides.
            IsFeatureFlag.resetInterestLedDiscoverySessionLatch()
            IsFeatureFlag.resetDiscoverSearchMergeSessionLatch()
            OpenFeatureRuntime.notifyOpenFeatureTabGatesMayHaveChanged()
        }

    /**
     * Registers an [InMemoryFeatureProvider] that takes precedence over the SDK, for
     * instrumentation / tests.
     */
    fun setInstrumentationProviderOverride(provider: InMemoryFeatureProvider?) {
        testProvider = provider
    }

    @Volatile
    internal var testProvider: InMemoryFeatureProvider? = null
        set(value) {
            // The field is assigned before the refresh and latch resets so they observe the new
            // provider.
            field = value
            LowDataFlagSnapshot.refresh("openfeature-test-provider-direct")
            IsFeatureFlag.resetInterestLedDiscoverySessionLatch()
            IsFeatureFlag.resetDiscoverSearchMergeSessionLatch()
        }

    /** True once [setInitialized] has been called. */
    val isInitialized: Boolean get() = initialized

    /**
     * True when an instrumentation / unit override [testProvider] is registered.
     */
    internal fun hasTestProvider(): Boolean = testProvider != null

    /**
     * Preloaded typed OFREP values from disk, read only while [initialized] is false.
     */
    @Volatile
    var preInitDiskSnapshot: Map<String, OfrepFlagValue> = emptyMap()

    /**
     * Evaluates a boolean flag. Session overrides win; otherwise the test provider, the pre-init
     * disk snapshot or the SDK is used. Returns [default] if no value is found or SDK evaluation fails.
     */
    fun getBooleanValue(flagKey: String, default: Boolean): Boolean {
        booleanOverrides[flagKey]?.let { return it }

        val tp = testProvider
        if (tp != null) {
            // Test provider is set — use it directly (no network needed).
            return tp.getBooleanEvaluation(flagKey, default, null).value
        }

        if (!initialized) {
            val pre = preInitDiskSnapshot[flagKey]
            // A disk value is used only for Bool entries whose key is in
            // NetworkBackedOpenFeatureFlagKeys.ALL; any other type or key falls through to the
            // default.
            if (pre is OfrepFlagValue.Bool && flagKey in NetworkBackedOpenFeatureFlagKeys.ALL) {
                return pre.value
            }
            Timber.w("OpenFeatureClient: not initialized, returning default for $flagKey")
            return default
        }

        return try {
            // Blocks the calling thread until the SDK answers, so callers wait for the IO
            // dispatcher.
            runBlocking(Dispatchers.IO) {
                val client = OpenFeatureAPI.getClient()
                client.getBooleanValue(flagKey, default)
            }
        } catch (e: Exception) {
            Timber.e(e, "OpenFeatureClient: getBooleanValue failed for $flagKey")
            default
        }
    }

    /**
     * Evaluates multiple boolean OpenFeature flags in a single call, with the same precedence as
     * [getBooleanValue]: session overrides, test provider, pre-init disk snapshot, then the SDK.
     */
    fun getBooleanValuesBatch(keysToDefaults: Map<String, Boolean>): Map<String, Boolean> {
        // An empty request returns at once without touching the SDK.
        if (keysToDefaults.isEmpty()) return emptyMap()

        val tp = testProvider
        if (tp != null) {
            return buildMap(keysToDefaults.size) {
                for ((key, default) in keysToDefaults) {
                    // Session overrides are checked per key inside the test-provider branch too,
                    // so an override still beats the test provider in batch mode.
                    put(key, booleanOverrides[key] ?: tp.getBooleanEvaluation(key, default, null).value)
                }
            }
        }

        if (!initialized) {
            return buildMap(keysToDefaults.size) {
                for ((key, default) in keysToDefaults) {
                    // Same precedence as getBooleanValue: override, then a disk value only if it
                    // is a Bool and the key is in NetworkBackedOpenFeatureFlagKeys.ALL, else the
                    // default.
                    val value =
                        booleanOverrides[key]
                            ?: preInitDiskSnapshot[key]
                                ?.takeIf { it is OfrepFlagValue.Bool && key in NetworkBackedOpenFeatureFlagKeys.ALL }
                                ?.let { (it as OfrepFlagValue.Bool).value }
                            ?: default
                    put(key, value)
                }
            }
        }

        return try {
            runBlocking(Dispatchers.IO) {
                val client = OpenFeatureAPI.getClient()
                buildMap(keysToDefaults.size) {
                    for ((key, default) in keysToDefaults) {
                        // Failures are caught per key so one bad flag falls back to its own
                        // default without discarding the values already evaluated for the others.
                        val value =
                            booleanOverrides[key] ?: try {
                                client.getBooleanValue(key, default)
                            } catch (e: Exception) {
                                Timber.e(e, "OpenFeatureClient: getBooleanValuesBatch failed for $key")
                                default
                            }
                        put(key, value)
                    }
                }
            }
        } catch (e: Exception) {
            // Reached only if the dispatch itself fails; overrides are reapplied so they still win
            // even when no SDK value was read.
            Timber.e(e, "OpenFeatureClient: getBooleanValuesBatch outer dispatch failed")
            buildMap(keysToDefaults.size) {
                for ((key, default) in keysToDefaults) {
                    put(key, booleanOverrides[key] ?: default)
                }
            }
        }
    }

    /**
     * Returns the feature flag list built from [InMemoryFeatureProvider.defaultFlags].
     * With [isOn], only enabled flags matching [treatments] are returned.
     */
    fun getAllFlags(isOn: Boolean, treatments: List<String> = emptyList()): List<FeatureFlag> {
        val flagDefinitions = InMemoryFeatureProvider.defaultFlags

        // With a test provider registered, flags are listed even before setInitialized.
        if (testProvider == null && !initialized) {
            Timber.d("OpenFeatureClient: getAllFlags -> empty (not initialized)")
            return emptyList()
        }

        return flagDefinitions.mapNotNull { (flagName, defaultValue) ->
            val flagValue = testProvider?.flagsMap?.get(flagName)
                ?: getBooleanValue(flagName, defaultValue)
            // Treatment matching does not depend on the flag: it passes when the list is empty or
            // contains "on" or "treatment1".
            val treatmentMatch = treatments.isEmpty() || treatments.any { it == "on" || it == "treatment1" }

            // With isOn false every flag is listed; with isOn true only flags that are on and
            // match a treatment are kept.
            if (!isOn || (flagValue && treatmentMatch)) {
                FeatureFlag(flagName).apply {
                    value = flagValue
                    presentationString = if (isOn) {
                        flagName
                    } else {
                        // Example: flag "x" that is off is shown as "x=off".
                        val stateStr = if (flagValue) "on" else "off"
                        "$flagName=$stateStr"
                    }
                }
            } else {
                null
            }
        }
    }

    /** Marks OpenFeature as ready so flags are read from the SDK. */
    fun setInitialized() {
        // Set before the refresh and notification so their reads go to the SDK rather than the
        // disk snapshot.
        initialized = true
        LowDataFlagSnapshot.refresh("openfeature-set-initialized")
        OpenFeatureRuntime.notifyOpenFeatureTabGatesMayHaveChanged()
    }

    /**
     * Type-safe evaluation of a [FeatureFlagSpec]. The compiler infers [T] from the
     * spec variant, which is dispatched to the matching typed accessor.
     */
    fun <T : Any> evaluate(flag: FeatureFlagSpec<T>): T = when (flag) {
        is FeatureFlagSpec.Bool -> getBooleanValue(flag.key, flag.defaultValue) as T
        is FeatureFlagSpec.Str -> getStringValue(flag.key, flag.defaultValue) as T
        is FeatureFlagSpec.Integer -> getIntValue(flag.key, flag.defaultValue) as T
        is FeatureFlagSpec.Dbl -> getDoubleValue(flag.key, flag.defaultValue) as T
    }

    /** Evaluates a string flag. Returns [default] if not ready or SDK fails. */
    fun getStringValue(flagKey: String, default: String): String =
        readTypedValue(
            flagKey = flagKey,
            fallback = default,
            methodName = "getStringValue",
            fromTestProvider = { it.getStringEvaluation(flagKey, default, null).value },
            fromDiskSnapshot = { snapshot ->
                (snapshot[flagKey] as? OfrepFlagValue.Str)?.value
            },
            fromSdk = { client -> client.getStringValue(flagKey, default) },
        )

    /** Evaluates an integer flag. Returns [default] if not ready or SDK fails. */
    fun getIntValue(flagKey: String, default: Int): Int =
        readTypedValue(
            flagKey = flagKey,
            fallback = default,
            methodName = "getIntValue",
            fromTestProvider = { it.getIntegerEvaluation(flagKey, default, null).value },
            fromDiskSnapshot = { snapshot ->
                (snapshot[flagKey] as? OfrepFlagValue.Integer)?.value
            },
            fromSdk = { client -> client.getIntegerValue(flagKey, default) },
        )

    /** Evaluates a double flag. Returns [default] if not ready or SDK fails. */
    fun getDoubleValue(flagKey: String, default: Double): Double =
        readTypedValue(
            flagKey = flagKey,
            fallback = default,
            methodName = "getDoubleValue",
            fromTestProvider = { it.getDoubleEvaluation(flagKey, default, null).value },
            fromDiskSnapshot = { snapshot ->
                (snapshot[flagKey] as? OfrepFlagValue.Dbl)?.value
                    ?: (snapshot[flagKey] as? OfrepFlagValue.Integer)?.value?.toDouble()
            },
            fromSdk = { client -> client.getDoubleValue(flagKey, default) },
        )

    /**
     * Generic dispatch for the non-boolean typed accessors: test provider first, then the
     * pre-init disk snapshot while not initialized, then the SDK.
     */
    private inline fun <T> readTypedValue(
        flagKey: String,
        fallback: T,
        methodName: String,
        fromTestProvider: (InMemoryFeatureProvider) -> T,
        fromDiskSnapshot: (Map<String, OfrepFlagValue>) -> T?,
        crossinline fromSdk: suspend (dev.openfeature.kotlin.sdk.Client) -> T,
    ): T {
        // Session boolean overrides do not apply to string, integer or double flags.
        testProvider?.let { return fromTestProvider(it) }

        if (!initialized) {
            // Unlike the boolean path, any disk value of the matching type is used here, with no
            // check against NetworkBackedOpenFeatureFlagKeys.ALL.
            return fromDiskSnapshot(preInitDiskSnapshot) ?: fallback
        }

        return try {
            runBlocking(Dispatchers.IO) {
                val client = OpenFeatureAPI.getClient()
                fromSdk(client)
            }
        } catch (e: Exception) {
            Timber.e(e, "OpenFeatureClient: $methodName failed for $flagKey")
            fallback
        }
    }

    /** Resets all state back to uninitialized (for tests). */
    internal fun resetForTesting() {
        // The boolean override field is cleared directly, which skips the setter; only one latch
        // is reset here, while the testProvider setter below resets both.
        initialized = false
        testProvider = null
        preInitDiskSnapshot = emptyMap()
        booleanOverrides = emptyMap()
        IsFeatureFlag.resetInterestLedDiscoverySessionLatch()
        LowDataFlagSnapshot.refresh("openfeature-reset-for-testing")
    }
}
