// Stand-in for the OpenFeature Kotlin SDK's EvaluationContext and ImmutableContext
// (dev.openfeature.kotlin.sdk): the targeting key and attributes a flag is evaluated for.
package dev.openfeature.kotlin.sdk

/**
 * Offers only key lookups, while the SDK's context also gives its attributes as a whole map.
 */
interface EvaluationContext {
    fun getTargetingKey(): String

    fun keySet(): Set<String>

    fun getValue(key: String): Value?
}

class ImmutableContext(
    private val targetingKey: String = "",
    attributes: Map<String, Value> = emptyMap(),
) : EvaluationContext {
    private val attributes: Map<String, Value> = attributes.toMap()

    override fun getTargetingKey(): String = targetingKey

    override fun keySet(): Set<String> = attributes.keys

    override fun getValue(key: String): Value? = attributes[key]
}
