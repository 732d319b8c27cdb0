// Stand-in for the OpenFeature Kotlin SDK's hook types (dev.openfeature.kotlin.sdk): a hook runs
// after each evaluation of the flag types it supports.
package dev.openfeature.kotlin.sdk

enum class FlagValueType { BOOLEAN, STRING, INTEGER, DOUBLE, OBJECT }

data class HookContext<T>(
    val flagKey: String,
    val type: FlagValueType,
    val defaultValue: T,
    val ctx: EvaluationContext?,
    val providerMetadata: ProviderMetadata,
)

data class FlagEvaluationDetails<T>(
    val flagKey: String,
    val value: T,
    val variant: String? = null,
    val reason: String? = null,
)

/**
 * Only the after stage exists here; the SDK's Hook also has before, error and finally stages.
 */
interface Hook<T> {
    fun after(ctx: HookContext<T>, details: FlagEvaluationDetails<T>, hints: Map<String, Any?>)

    fun supportsFlagValueType(flagValueType: FlagValueType): Boolean
}
