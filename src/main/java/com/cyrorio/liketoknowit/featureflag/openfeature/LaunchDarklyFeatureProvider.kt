/*
 * Adapts an LDClient to the OpenFeature provider interface. Each typed evaluation calls the
 * matching variation method with the caller's default and wraps the result in a ProviderEvaluation
 * with reason TARGETING_MATCH, or returns the default with reason ERROR if the call throws.
 * Context changes arrive through initialize and onContextSet and go to identify, which turns the
 * EvaluationContext into an LDContext, calls ldClient.identify, and then waits a bounded time for
 * the result, off the main thread. Object flags are converted recursively between OpenFeature
 * Value and LDValue in both directions. The provider emits no events, and its shutdown leaves the
 * client running.
 */
package com.cyrorio.liketoknowit.featureflag.openfeature

import android.os.Looper
import androidx.annotation.VisibleForTesting
import com.launchdarkly.sdk.LDContext
import com.launchdarkly.sdk.android.LDClient
import dev.openfeature.kotlin.sdk.EvaluationContext
import dev.openfeature.kotlin.sdk.FeatureProvider
import dev.openfeature.kotlin.sdk.Hook
import dev.openfeature.kotlin.sdk.ProviderEvaluation
import dev.openfeature.kotlin.sdk.ProviderMetadata
import dev.openfeature.kotlin.sdk.Value
import dev.openfeature.kotlin.sdk.events.OpenFeatureProviderEvents
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import timber.log.Timber
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * OpenFeature Kotlin [FeatureProvider] that delegates evaluation to the LaunchDarkly Android SDK [LDClient].
 */
class LaunchDarklyFeatureProvider(
    private val ldClient: LDClient,
) : FeatureProvider {

    /**
     * Provider name reported to OpenFeature.
     */
    override val metadata: ProviderMetadata =
        object : ProviderMetadata {
            override val name: String = "launchdarkly-android"
        }

    override val hooks: List<Hook<*>> = emptyList()

    override fun getBooleanEvaluation(
        key: String,
        defaultValue: Boolean,
        context: EvaluationContext?,
    ): ProviderEvaluation<Boolean> =
        try {
            // The reason is a fixed label and doesn't come from LaunchDarkly. A flag that is
            // missing, so that the default comes back, is still reported as TARGETING_MATCH.
            val value = ldClient.boolVariation(key, defaultValue)
            ProviderEvaluation(
                value = value,
                variant = if (value) "on" else "off",
                reason = "TARGETING_MATCH",
            )
        } catch (e: Exception) {
            Timber.e(e, "LaunchDarklyFeatureProvider: boolVariation failed for $key")
            ProviderEvaluation(
                value = defaultValue,
                variant = if (defaultValue) "on" else "off",
                reason = "ERROR",
            )
        }

    override fun getStringEvaluation(
        key: String,
        defaultValue: String,
        context: EvaluationContext?,
    ): ProviderEvaluation<String> =
        try {
            val value = ldClient.stringVariation(key, defaultValue)
            // The string value doubles as its variant name.
            ProviderEvaluation(
                value = value,
                variant = value,
                reason = "TARGETING_MATCH",
            )
        } catch (e: Exception) {
            Timber.e(e, "LaunchDarklyFeatureProvider: stringVariation failed for $key")
            ProviderEvaluation(
                value = defaultValue,
                variant = defaultValue,
                reason = "ERROR",
            )
        }

    override fun getIntegerEvaluation(
        key: String,
        defaultValue: Int,
        context: EvaluationContext?,
    ): ProviderEvaluation<Int> =
        try {
            val value = ldClient.intVariation(key, defaultValue)
            // The variant is the decimal text of the value, so 3 gives variant "3".
            ProviderEvaluation(
                value = value,
                variant = value.toString(),
                reason = "TARGETING_MATCH",
            )
        } catch (e: Exception) {
            Timber.e(e, "LaunchDarklyFeatureProvider: intVariation failed for $key")
            ProviderEvaluation(
                value = defaultValue,
                variant = defaultValue.toString(),
                reason = "ERROR",
            )
        }

    override fun getDoubleEvaluation(
        key: String,
        defaultValue: Double,
        context: EvaluationContext?,
    ): ProviderEvaluation<Double> =
        try {
            val value = ldClient.doubleVariation(key, defaultValue)
            // The variant is Double.toString of the value, so 0.5 gives variant "0.5".
            ProviderEvaluation(
                value = value,
                variant = value.toString(),
                reason = "TARGETING_MATCH",
            )
        } catch (e: Exception) {
            Timber.e(e, "LaunchDarklyFeatureProvider: doubleVariation failed for $key")
            ProviderEvaluation(
                value = defaultValue,
                variant = defaultValue.toString(),
                reason = "ERROR",
            )
        }

    override fun getObjectEvaluation(
        key: String,
        defaultValue: Value,
        context: EvaluationContext?,
    ): ProviderEvaluation<Value> =
        try {
            // The default is converted to LDValue first so LaunchDarkly can return it unchanged. A
            // conversion error in either direction also lands in the catch below.
            val defaultLd = openFeatureToLd(defaultValue)
            val ld = ldClient.jsonValueVariation(key, defaultLd)
            ProviderEvaluation(
                value = ldToOpenFeature(ld),
                variant = null,
                reason = "TARGETING_MATCH",
            )
        } catch (e: Exception) {
            Timber.e(e, "LaunchDarklyFeatureProvider: jsonValueVariation failed for $key")
            ProviderEvaluation(
                value = defaultValue,
                variant = null,
                reason = "ERROR",
            )
        }

    override suspend fun initialize(initialContext: EvaluationContext?) {
        // With a null context no identify happens, and the client keeps the anonymous placeholder
        // context set up by LaunchDarklyClientHolder.init.
        initialContext?.let { identify(it) }
    }

    override suspend fun onContextSet(
        oldContext: EvaluationContext?,
        newContext: EvaluationContext,
    ) {
        // Every context change re-identifies, even when the new context equals the old one.
        identify(newContext)
    }

    /**
     * The flow is empty, so OpenFeature receives no provider events from here. Flag changes are
     * signalled by the listener that LaunchDarklyClientHolder registers.
     */
    override fun observe(): Flow<OpenFeatureProviderEvents> = flowOf()

    override fun shutdown() {
        // LDClient lifecycle is owned by LaunchDarklyClientHolder / Application.
    }

    private suspend fun identify(context: EvaluationContext) {
        try {
            // A blank targeting key falls back to the shared anonymous placeholder key.
            val targetingKey = context.getTargetingKey()
            val builder =
                if (targetingKey.isBlank()) {
                    LDContext.builder(LaunchDarklyClientHolder.ANONYMOUS_PLACEHOLDER_KEY).anonymous(true)
                } else {
                    LDContext.builder(targetingKey)
                }
            // Copies every other attribute. targetingKey is skipped because it is already the
            // LDContext key.
            for (key in context.keySet()) {
                if (key != "targetingKey") {
                    when (val value = context.getValue(key)) {
                        // Null values are dropped. Strings, booleans, integers and doubles keep
                        // their type, and anything else, such as a list or structure, is stored as
                        // its toString text.
                        null -> Unit
                        is dev.openfeature.kotlin.sdk.Value.String -> builder.set(key, value.string)
                        is dev.openfeature.kotlin.sdk.Value.Boolean -> builder.set(key, value.boolean)
                        is dev.openfeature.kotlin.sdk.Value.Integer -> builder.set(key, value.integer)
                        is dev.openfeature.kotlin.sdk.Value.Double -> builder.set(key, value.double)
                        else -> builder.set(key, value.toString())
                    }
                }
            }
            // Errors while building the context or starting identify are caught below. The await
            // only catches timeout, execution and interrupt failures, so any other exception from
            // it also reaches that catch.
            val future = ldClient.identify(builder.build())
            // The IdentifyOutcome is discarded, so evaluations continue against whatever context
            // the client holds if identify times out or fails.
            awaitIdentifyWithThreadPolicy(future)
        } catch (e: Exception) {
            Timber.e(e, "LaunchDarklyFeatureProvider: identify failed before await")
        }
    }

    // Blocking on the identify future must not happen on the main thread.
    internal suspend fun awaitIdentifyWithThreadPolicy(future: Future<Void>) {
        // On the main looper the blocking get runs on Dispatchers.IO. On any other thread it
        // blocks the calling thread for up to IDENTIFY_TIMEOUT_SEC.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Timber.w("LaunchDarklyFeatureProvider: identify invoked on main thread; awaiting outcome on IO dispatcher")
            withContext(Dispatchers.IO) { awaitIdentify(future) }
        } else {
            awaitIdentify(future)
        }
    }

    internal fun awaitIdentify(future: Future<Void>): IdentifyOutcome =
        try {
            // Waits at most IDENTIFY_TIMEOUT_SEC (5 s). Only completion matters, because the Void
            // result is ignored.
            future.get(IDENTIFY_TIMEOUT_SEC, TimeUnit.SECONDS)
            IdentifyOutcome.COMPLETE
        } catch (e: TimeoutException) {
            Timber.w("LaunchDarklyFeatureProvider: identify outcome=timeout after ${IDENTIFY_TIMEOUT_SEC}s")
            IdentifyOutcome.TIMEOUT
        } catch (e: ExecutionException) {
            // Logs the exception thrown inside identify when there is one, rather than its
            // ExecutionException wrapper.
            Timber.e(e.cause ?: e, "LaunchDarklyFeatureProvider: identify outcome=error")
            IdentifyOutcome.ERROR
        } catch (e: InterruptedException) {
            // Restores the interrupt status that was cleared when the exception was thrown, so
            // code further up can still see it.
            Thread.currentThread().interrupt()
            Timber.w("LaunchDarklyFeatureProvider: identify outcome=interrupted")
            IdentifyOutcome.INTERRUPTED
        }

    /**
     * Recursive, so nesting carries over: a Structure {"a": List[Integer 1]} becomes the JSON
     * object {"a":[1]}. Value kinds not listed fall back to their toString text.
     */
    private fun openFeatureToLd(value: Value): com.launchdarkly.sdk.LDValue =
        when (value) {
            is Value.String -> com.launchdarkly.sdk.LDValue.of(value.string)
            is Value.Boolean -> com.launchdarkly.sdk.LDValue.of(value.boolean)
            is Value.Integer -> com.launchdarkly.sdk.LDValue.of(value.integer)
            is Value.Double -> com.launchdarkly.sdk.LDValue.of(value.double)
            is Value.Null -> com.launchdarkly.sdk.LDValue.ofNull()
            is Value.List -> {
                val b = com.launchdarkly.sdk.LDValue.buildArray()
                value.list.forEach { b.add(openFeatureToLd(it)) }
                b.build()
            }
            is Value.Structure -> {
                val b = com.launchdarkly.sdk.LDValue.buildObject()
                value.structure.forEach { (k, v) -> b.put(k, openFeatureToLd(v)) }
                b.build()
            }
            else -> com.launchdarkly.sdk.LDValue.of(value.toString())
        }

    private fun ldToOpenFeature(ld: com.launchdarkly.sdk.LDValue): Value =
        when (ld.type) {
            com.launchdarkly.sdk.LDValueType.NULL -> Value.Null
            com.launchdarkly.sdk.LDValueType.BOOLEAN -> Value.Boolean(ld.booleanValue())
            com.launchdarkly.sdk.LDValueType.STRING -> Value.String(ld.stringValue())
            // Numbers that isInt accepts become Integer, and others become Double, so 3.5 becomes
            // Value.Double(3.5).
            com.launchdarkly.sdk.LDValueType.NUMBER ->
                if (ld.isInt) {
                    Value.Integer(ld.intValue())
                } else {
                    Value.Double(ld.doubleValue())
                }
            com.launchdarkly.sdk.LDValueType.ARRAY ->
                Value.List((0 until ld.size()).map { i -> ldToOpenFeature(ld.get(i)) })
            com.launchdarkly.sdk.LDValueType.OBJECT ->
                Value.Structure(
                    ld.keys().associateWith { k -> ldToOpenFeature(ld.get(k)) },
                )
            else -> Value.String(ld.toJsonString())
        }

    /**
     * Result of awaitIdentify. identify ignores it, so it mainly serves direct callers such as
     * tests.
     */
    enum class IdentifyOutcome {
        COMPLETE,
        TIMEOUT,
        ERROR,
        INTERRUPTED,
    }

    companion object {
        /**
         * Bounds each identify wait, and tests can read it to match the timeout.
         */
        @VisibleForTesting
        internal const val IDENTIFY_TIMEOUT_SEC = 5L
    }
}
