/*
 * Combines several OpenFeature providers into one by asking each delegate in list order for a flag
 * and keeping the first answer whose reason marks a real decision. The lifecycle calls initialize,
 * onContextSet and shutdown reach every delegate, so one failing delegate does not stop the rest.
 * Initialize and onContextSet rethrow the first failure once all delegates have run, while
 * shutdown discards every failure. The provider has no hooks of its own and emits no events.
 */
package com.cyrorio.liketoknowit.featureflag.openfeature

import dev.openfeature.kotlin.sdk.EvaluationContext
import dev.openfeature.kotlin.sdk.FeatureProvider
import dev.openfeature.kotlin.sdk.Hook
import dev.openfeature.kotlin.sdk.ProviderEvaluation
import dev.openfeature.kotlin.sdk.ProviderMetadata
import dev.openfeature.kotlin.sdk.Value
import dev.openfeature.kotlin.sdk.events.OpenFeatureProviderEvents
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import timber.log.Timber

/**
 * OpenFeature [FeatureProvider] that composes an ordered list of delegate providers.
 *
 * Evaluation semantics: per flag key, walk [delegates] in order; return the first non-error, non-default-shaped result; if all fall
 * through, return the first delegate's default-shaped result.
 */
class LtkCompositeFeatureProvider(private val delegates: List<FeatureProvider>) : FeatureProvider {

    init {
        // An empty list fails here with IllegalArgumentException, so every instance has at least
        // one delegate to ask.
        require(delegates.isNotEmpty()) { "LtkCompositeFeatureProvider needs at least one delegate" }
    }

    override val metadata = object : ProviderMetadata {
        // Each part is the delegate's metadata name, or its class simple name when that is null;
        // delegates named a and b give "ltk-composite[a,b]".
        override val name: String = "ltk-composite[${delegates.joinToString(",") { it.metadata.name ?: it::class.simpleName.orEmpty() }}]"
    }

    override val hooks: List<Hook<*>> = emptyList()

    override fun shutdown() {
        for (delegate in delegates) {
            runCatching { delegate.shutdown() }
        }
    }

    override fun getBooleanEvaluation(key: String, defaultValue: Boolean, evaluationContext: EvaluationContext?): ProviderEvaluation<Boolean> {
        return firstMatch(defaultValue) { it.getBooleanEvaluation(key, defaultValue, evaluationContext) }
    }

    override fun getStringEvaluation(key: String, defaultValue: String, evaluationContext: EvaluationContext?): ProviderEvaluation<String> {
        return firstMatch(defaultValue) { it.getStringEvaluation(key, defaultValue, evaluationContext) }
    }

    override fun getIntegerEvaluation(key: String, defaultValue: Int, evaluationContext: EvaluationContext?): ProviderEvaluation<Int> {
        return firstMatch(defaultValue) { it.getIntegerEvaluation(key, defaultValue, evaluationContext) }
    }

    override fun getDoubleEvaluation(key: String, defaultValue: Double, evaluationContext: EvaluationContext?): ProviderEvaluation<Double> {
        return firstMatch(defaultValue) { it.getDoubleEvaluation(key, defaultValue, evaluationContext) }
    }

    override fun getObjectEvaluation(key: String, defaultValue: Value, evaluationContext: EvaluationContext?): ProviderEvaluation<Value> {
        return firstMatch(defaultValue) { it.getObjectEvaluation(key, defaultValue, evaluationContext) }
    }

    override suspend fun initialize(initialContext: EvaluationContext?) {
        var failure: Throwable? = null
        for (delegate in delegates) {
            try {
                delegate.initialize(initialContext)
            } catch (error: Throwable) {
                // Only the first error is kept and later ones are dropped, but every delegate is
                // still attempted before it is rethrown.
                if (failure == null) failure = error
            }
        }
        failure?.let { throw it }
    }

    override suspend fun onContextSet(oldContext: EvaluationContext?, newContext: EvaluationContext) {
        var failure: Throwable? = null
        for (delegate in delegates) {
            try {
                delegate.onContextSet(oldContext, newContext)
            } catch (error: Throwable) {
                if (failure == null) failure = error
            }
        }
        failure?.let { throw it }
    }

    /**
     * Returns an empty flow that completes at once, so events from the delegates are not
     * forwarded.
     */
    override fun observe(): Flow<OpenFeatureProviderEvents> = flowOf()

    /**
     * Evaluates [evaluate] against each delegate in order. Returns the first delegate whose result is NOT default-shaped. If every
     * delegate returns a default-shaped result, returns the FIRST delegate's result. If every delegate threw, returns an error result
     * carrying [defaultValue].
     */
    private inline fun <T> firstMatch(defaultValue: T, evaluate: (FeatureProvider) -> ProviderEvaluation<T>): ProviderEvaluation<T> {
        // Holds the result of the first delegate that did not throw, so a default-shaped answer
        // from the earliest surviving delegate beats those from later ones.
        var fallthrough: ProviderEvaluation<T>? = null
        for (delegate in delegates) {
            val result = try {
                evaluate(delegate)
            } catch (error: Throwable) {
                Timber.w(error, "LtkCompositeFeatureProvider: delegate %s threw during evaluation, falling through", delegate.metadata.name)
                // A delegate that throws is skipped entirely and is never used as the fallthrough.
                continue
            }
            if (fallthrough == null) fallthrough = result
            // If delegate A returns reason DEFAULT and B returns TARGETING_MATCH, B's result is
            // returned; if B also returned ERROR, A's result would be returned at the end.
            if (!isDefaultShaped(result.reason)) return result
        }
        // The fallthrough is null only when every delegate threw.
        return fallthrough ?: ProviderEvaluation(value = defaultValue, variant = null, reason = "ERROR")
    }

    /**
     * A null reason counts as default-shaped, so a delegate that leaves the reason unset never
     * wins over a later delegate.
     */
    private fun isDefaultShaped(reason: String?): Boolean =
        reason == "STATIC" || reason == "DEFAULT" || reason == "ERROR" || reason == null

    /** Read-only view of the delegate list. */
    internal fun delegates(): List<FeatureProvider> = delegates
}
