/*
 * Holds a count, a currency and a next value, and converts itself to and from JSON through the
 * shared format object.
 */
package models.creatoranalytics

import common.format
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

@Serializable
data class CreatorAnalyticsMeta(
    var count: Int? = null,
    var currency: String? = null,
    var next: String? = null
) : KoinComponent {

    fun toJsonString(): String {
        return format.encodeToString(
            serializer = serializer(),
            value = this
        )
    }

    /**
     * Decodes into a temporary instance, then copies its three fields onto this one, so the
     * existing object is updated in place rather than returned.
     */
    fun fromJsonString(jsonString: String) {
        val response = format.decodeFromString(
            deserializer = serializer(),
            string = jsonString
        )
        count = response.count
        currency = response.currency
        next = response.next
    }

}
