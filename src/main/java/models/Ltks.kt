package models

import common.getFormat
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

/*
 Top-level response object holding activities, posts, profiles, media objects, products and paging meta data.
 Every part is optional and defaults to null.
*/
@Serializable
data class Ltks(
    var activities: List<Activity>? = null,
    var ltks: List<Ltk>? = null,
    var profiles: List<Profile>? = null,
    @SerialName(value = "media_objects")
    var mediaObjects: List<MediaObject>? = null,
    var products: List<Product>? = null,
    var meta: Meta? = null
) : KoinComponent {

    /**
     * Encodes this object with the shared getFormat() configuration, so null fields and key names
     * follow that format's settings.
     */
    fun toJsonString(): String {
        return getFormat().encodeToString(serializer(), this)
    }

    /**
     * Returns a new Ltks decoded from jsonString and leaves this instance unchanged, so the result
     * must be used. Decoding follows the same getFormat() configuration as toJsonString.
     */
    fun fromJsonString(jsonString: String): Ltks {
        return getFormat().decodeFromString(serializer(), jsonString)
    }
}
