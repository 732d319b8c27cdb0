/*
 * Holds a nullable name with its values; defaults let JSON omit either field.
 */
package api.deeplink

import kotlinx.serialization.Serializable

@Serializable
data class QueryParams(
    var name: String? = null,
    var values: ArrayList<String> = ArrayList()) {
}
