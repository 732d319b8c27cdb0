// Stand-in for the OpenFeature Kotlin SDK's Value type (dev.openfeature.kotlin.sdk): a flag or
// context value of one of the JSON-like kinds.
package dev.openfeature.kotlin.sdk

/**
 * Has no Date kind, which the SDK's Value includes.
 */
sealed interface Value {
    data class String(val string: kotlin.String) : Value
    data class Boolean(val boolean: kotlin.Boolean) : Value
    data class Integer(val integer: Int) : Value
    data class Double(val double: kotlin.Double) : Value
    data class Structure(val structure: Map<kotlin.String, Value>) : Value
    data class List(val list: kotlin.collections.List<Value>) : Value
    data object Null : Value
}
