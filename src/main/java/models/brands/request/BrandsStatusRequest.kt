/*
 * Holds a serializable request with a list of ids and a "to" value defaulting to "brand", and
 * converts it to and from JSON using the shared getFormat() configuration.
 */
package models.brands.request

import common.getFormat
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

@Serializable
data class BrandsStatusRequest(
    var ids: List<String> = emptyList(),
    var to: String = "brand",
) {
    fun toJsonString(): String {
        return getFormat().encodeToString(this)
    }

    /**
     * Создаёт экземпляр BrandsStatusRequest из JSON-строки. Возвращает null, если произошла ошибка.
     */
    fun fromJsonString(jsonString: String): BrandsStatusRequest? {
        return try {
            // The target type is inferred from the return type, and this instance's fields are
            // never read, so any instance can act as the receiver.
            getFormat().decodeFromString(jsonString)
        } catch (e: Exception) {
            null
        }
    }
}
