/*
 * Converts single flag values between Gson JSON elements and a sealed set of cases: booleans,
 * strings, ints, doubles, and OpenFeature Value trees for objects and arrays. fromJsonElement
 * picks the case from the JSON shape and hands nested content to private helpers that recurse
 * through objects and arrays, while toJsonElement walks a value back to JSON. Both readers apply
 * the same number rule: a whole number written without a decimal point that fits an Int becomes an
 * integer, and anything else becomes a double.
 */
package com.cyrorio.liketoknowit.featureflag.openfeature

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import dev.openfeature.kotlin.sdk.Value

/**
 * Single OpenFeature flag value, converted to and from OFREP JSON.
 */
sealed class OfrepFlagValue {
    data class Bool(val value: Boolean) : OfrepFlagValue()
    data class Str(val value: String) : OfrepFlagValue()
    data class Integer(val value: Int) : OfrepFlagValue()
    data class Dbl(val value: Double) : OfrepFlagValue()
    /**
     * Holds both JSON objects and JSON arrays, as a Value.Structure or a Value.List respectively.
     */
    data class Obj(val value: Value) : OfrepFlagValue()

    /**
     * Serializes the flag value to a JsonElement.
     */
    fun toJsonElement(): JsonElement = when (this) {
        is Bool -> JsonPrimitive(value)
        is Str -> JsonPrimitive(value)
        is Integer -> JsonPrimitive(value)
        is Dbl -> JsonPrimitive(value)
        is Obj -> openFeatureValueToJson(value)
    }

    companion object {
        /**
         * Deserializes a [JsonElement] into an [OfrepFlagValue].
         * Returns null for null or JSON null input and for unsupported primitives.
         */
        fun fromJsonElement(el: JsonElement?): OfrepFlagValue? {
            // A JSON null at the top level yields null rather than an Obj wrapping Value.Null,
            // unlike nested nulls.
            if (el == null || el.isJsonNull) return null
            return when {
                el.isJsonPrimitive -> {
                    val prim = el.asJsonPrimitive
                    when {
                        prim.isBoolean -> Bool(prim.asBoolean)
                        prim.isString -> Str(prim.asString)
                        prim.isNumber -> {
                            // Whole numbers without a decimal point that fit in an Int become Integer
                            val raw = prim.asString
                            val long = prim.asNumber.toLong()
                            val double = prim.asNumber.toDouble()
                            // The Long and Double conversions agree only for whole values; for 3.5
                            // the Long is 3, so 3.0 differs from 3.5 and the value becomes
                            // Dbl(3.5).
                            if (long.toDouble() == double) {
                                // The raw text check keeps 2.0 as Dbl(2.0) even though it is
                                // whole. The text 5 becomes Integer(5), while 3000000000 is
                                // outside the Int range and becomes Dbl(3.0E9).
                                if (!raw.contains('.') && long in Int.MIN_VALUE..Int.MAX_VALUE) {
                                    Integer(long.toInt())
                                } else {
                                    Dbl(double)
                                }
                            } else {
                                Dbl(double)
                            }
                        }
                        else -> null
                    }
                }
                // Member values are converted through jsonElementToOpenFeatureValue, so nested
                // objects and arrays become nested Structure and List values.
                el.isJsonObject -> Obj(jsonObjectToOpenFeatureStructure(el.asJsonObject))
                el.isJsonArray -> Obj(jsonArrayToOpenFeatureList(el.asJsonArray))
                else -> null
            }
        }

        private fun jsonObjectToOpenFeatureStructure(obj: JsonObject): Value {
            // Each member value is converted recursively and stored under its JSON key.
            return Value.Structure(obj.entrySet().associate { (k, v) ->
                k to jsonElementToOpenFeatureValue(v)
            })
        }

        private fun jsonArrayToOpenFeatureList(arr: JsonArray): Value {
            return Value.List(arr.map { jsonElementToOpenFeatureValue(it) })
        }

        /**
         * Applies the same number rule as fromJsonElement, but turns JSON null and unsupported
         * primitives into Value.Null instead of null, so they remain as entries inside structures
         * and lists.
         */
        private fun jsonElementToOpenFeatureValue(el: JsonElement): Value {
            return when {
                el.isJsonNull -> Value.Null
                el.isJsonPrimitive -> {
                    val prim = el.asJsonPrimitive
                    when {
                        prim.isBoolean -> Value.Boolean(prim.asBoolean)
                        prim.isString -> Value.String(prim.asString)
                        prim.isNumber -> {
                            val raw = prim.asString
                            val long = prim.asNumber.toLong()
                            val double = prim.asNumber.toDouble()
                            if (long.toDouble() == double) {
                                if (!raw.contains('.') && long in Int.MIN_VALUE..Int.MAX_VALUE) {
                                    Value.Integer(long.toInt())
                                } else {
                                    Value.Double(double)
                                }
                            } else {
                                Value.Double(double)
                            }
                        }
                        else -> Value.Null
                    }
                }
                el.isJsonObject -> jsonObjectToOpenFeatureStructure(el.asJsonObject)
                el.isJsonArray -> jsonArrayToOpenFeatureList(el.asJsonArray)
                else -> Value.Null
            }
        }

        /**
         * Acts as the recursive inverse of the readers, so Value.Null becomes JsonNull. Any Value
         * kind not matched here is written as its toString text in a JSON string.
         */
        private fun openFeatureValueToJson(v: Value): JsonElement = when (v) {
            is Value.String -> JsonPrimitive(v.string)
            is Value.Boolean -> JsonPrimitive(v.boolean)
            is Value.Integer -> JsonPrimitive(v.integer)
            is Value.Double -> JsonPrimitive(v.double)
            is Value.Structure -> {
                val obj = JsonObject()
                v.structure.forEach { (k, value) ->
                    obj.add(k, openFeatureValueToJson(value))
                }
                obj
            }
            is Value.List -> {
                // Elements are added in list order, so array positions are preserved.
                val arr = JsonArray()
                v.list.forEach { arr.add(openFeatureValueToJson(it)) }
                arr
            }
            is Value.Null -> JsonNull.INSTANCE
            else -> JsonPrimitive(v.toString())
        }
    }
}
