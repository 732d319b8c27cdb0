// Stand-in for the OpenFeature Kotlin SDK's provider types (dev.openfeature.kotlin.sdk): the
// FeatureProvider the app implements and registers, and what it returns.
package dev.openfeature.kotlin.sdk

import dev.openfeature.kotlin.sdk.events.OpenFeatureProviderEvents
import kotlinx.coroutines.flow.Flow

/**
 * The ProviderEvaluation here lacks the SDK's error code and message, so a provider reports
 * failure only by throwing.
 */
interface ProviderMetadata {
    val name: String?
}

data class ProviderEvaluation<T>(
    val value: T,
    val variant: String? = null,
    val reason: String? = null,
)

interface FeatureProvider {
    val hooks: List<Hook<*>>
    val metadata: ProviderMetadata

    suspend fun initialize(initialContext: EvaluationContext?)

    suspend fun onContextSet(oldContext: EvaluationContext?, newContext: EvaluationContext)

    fun shutdown()

    fun observe(): Flow<OpenFeatureProviderEvents>

    fun getBooleanEvaluation(key: String, defaultValue: Boolean, context: EvaluationContext?): ProviderEvaluation<Boolean>

    fun getStringEvaluation(key: String, defaultValue: String, context: EvaluationContext?): ProviderEvaluation<String>

    fun getIntegerEvaluation(key: String, defaultValue: Int, context: EvaluationContext?): ProviderEvaluation<Int>

    fun getDoubleEvaluation(key: String, defaultValue: Double, context: EvaluationContext?): ProviderEvaluation<Double>

    fun getObjectEvaluation(key: String, defaultValue: Value, context: EvaluationContext?): ProviderEvaluation<Value>
}
