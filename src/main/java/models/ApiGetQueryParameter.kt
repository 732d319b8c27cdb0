/*
 * Mutable key-value query parameter converted to and from JSON through the shared format.
 */
package models

import common.format
import kotlinx.serialization.Serializable

@Serializable
data class ApiGetQueryParameter(var key : String? = "", var value : String? = "") {
    fun toJsonString(): String {
        return format.encodeToString(
            ApiGetQueryParameter.serializer(),
            this@ApiGetQueryParameter)
    }
    /**
     * Decodes a temporary copy, then overwrites this object's key and value in place.
     */
    fun fromJsonString(jsonString: String) {
         val obj = format.decodeFromString(ApiGetQueryParameter.serializer(),jsonString)
        key = obj.key
        value = obj.value
    }
}
