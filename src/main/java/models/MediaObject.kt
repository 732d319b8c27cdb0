/*
 * MediaObject models one media item and its JSON form, using snake_case key names through
 * SerialName. toJsonString and fromJsonString round-trip it through the shared format instance.
 * fromJsonString fills in the receiver rather than returning a new object. The companion's
 * fromJsonObject builds an instance from an already parsed JsonObject by reading keys one by one.
 * It also assembles the thumbnail lists and returns null when any step throws.
 */
package models

import common.extensions.KotlinExtensions.unwrapBoolean
import common.extensions.KotlinExtensions.unwrapInt
import common.extensions.KotlinExtensions.unwrapString
import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.JsonObject
import org.koin.core.component.KoinComponent

/**
 * Every property is nullable and has a default, so keys missing from the input keep "" or null
 * instead of failing decoding.
 */
@Serializable
data class MediaObject(
    var id: String? = "",
    var type: String? = "",
    var state: String? = "",
    @SerialName("created_at") var createdAt: String? = "",
    @SerialName("updated_at") var updatedAt: String? = "",
    @SerialName("media_cdn_url") var mediaCdnUrl: String? = "",
    @SerialName("branded_media_cdn_url") var brandedMediaCdnUrl: String? = "",
    @SerialName("passthrough_media_cdn_url") var passthroughMediaCdnUrl: String? = "",
    @SerialName("type_properties") var typeProperties: TypeProperties? = null,
    @SerialName("thumbnail_ids") var thumbnailIds: List<String>? = null,
    var thumbnails: List<Thumbnails>? = null,
) : KoinComponent {
    fun toJsonString(): String {
        return format.encodeToString(this)
    }

    /**
     * Decodes into a temporary instance first and then copies all eleven properties onto this.
     * Malformed input therefore throws before any field changes. Callers holding this reference
     * see the new values and get the same object back.
     */
    fun fromJsonString(jsonString: String): MediaObject {
        val unMarshaled = format.decodeFromString<MediaObject>(jsonString)
        this.id = unMarshaled.id
        this.type = unMarshaled.type
        this.state = unMarshaled.state
        this.createdAt = unMarshaled.createdAt
        this.updatedAt = unMarshaled.updatedAt
        this.mediaCdnUrl = unMarshaled.mediaCdnUrl
        this.brandedMediaCdnUrl = unMarshaled.brandedMediaCdnUrl
        this.passthroughMediaCdnUrl = unMarshaled.passthroughMediaCdnUrl
        this.typeProperties = unMarshaled.typeProperties
        this.thumbnailIds = unMarshaled.thumbnailIds
        this.thumbnails = unMarshaled.thumbnails
        return this
    }
    companion object {
        fun fromJsonObject(
            jsonObject: JsonObject,
        ): MediaObject? {
            // Any exception in the block yields null instead of a partly built object. This covers
            // a non-array thumbnails value, a non-object element, a mistyped primitive or a
            // Thumbnails decode failure.
            try {
                val thumbnailIds = mutableListOf<String>()
                val thumbnails = mutableListOf<Thumbnails>()
                // If the thumbnails key is absent, both lists stay empty rather than null.
                jsonObject["thumbnails"]?.jsonArray?.forEach {
                    // A thumbnail without an id adds "" so the two lists stay index-aligned. For
                    // example, elements {id:"a"} and {} give thumbnailIds ["a", ""] next to two
                    // Thumbnails.
                    val id = (it as JsonObject)["id"]?.jsonPrimitive?.unwrapString() ?: ""
                    thumbnailIds.add(id)
                    val thumbnailObject =
                        format.decodeFromString<Thumbnails>(it.toString())
                    thumbnails.add(thumbnailObject)
                }
                // When type_properties is absent, this is null and every value read from it below
                // is null as well.
                val typePropertiesInner = jsonObject["type_properties"]?.jsonObject
                // The object's timestamps are read from the type properties, not from the top level
                val createdAt = typePropertiesInner?.get("created_at")?.jsonPrimitive?.unwrapString()
                val updatedAt = typePropertiesInner?.get("updated_at")?.jsonPrimitive?.unwrapString()
                val id = jsonObject["id"]?.jsonPrimitive?.unwrapString()
                val type = jsonObject["type"]?.jsonPrimitive?.unwrapString()
                val mediaCdnUrl = jsonObject["media_cdn_url"]?.jsonPrimitive?.unwrapString()
                val passthroughMediaCdnUrl = jsonObject["passthrough_media_cdn_url"]?.jsonPrimitive?.unwrapString()
                val mimeType = typePropertiesInner?.get("mime_type")?.jsonPrimitive?.unwrapString()
                val width = typePropertiesInner?.get("width")?.jsonPrimitive?.unwrapInt()
                val height = typePropertiesInner?.get("height")?.jsonPrimitive?.unwrapInt()
                // The duration is read as an Int and only then widened to Long.
                val durationMilliseconds = typePropertiesInner?.get("duration_milliseconds")?.jsonPrimitive?.unwrapInt()?.toLong()
                val resolution = typePropertiesInner?.get("resolution")?.jsonPrimitive?.unwrapString()
                val hasAudioChannel = typePropertiesInner?.get("has_audio_channel")?.jsonPrimitive?.unwrapBoolean()
                // These read the same keys as createdAt and updatedAt above. The same timestamps
                // therefore appear on both the MediaObject and its TypeProperties.
                val createdAtProperty = typePropertiesInner?.get("created_at")?.jsonPrimitive?.unwrapString()
                val updatedAtProperty = typePropertiesInner?.get("updated_at")?.jsonPrimitive?.unwrapString()
                // Built even without type_properties, so the result's typeProperties is never
                // null, only filled with null fields.
                val typeProperties = TypeProperties(
                    mimeType = mimeType,
                    width = width,
                    height = height,
                    durationMilliseconds = durationMilliseconds,
                    resolution = resolution,
                    hasAudioChannel = hasAudioChannel,
                    propertyCreatedAt = createdAtProperty,
                    propertyUpdatedAt = updatedAtProperty,
                )
                // state and brandedMediaCdnUrl are not passed here, so they keep their ""
                // defaults.
                return MediaObject(
                    id = id,
                    type = type,
                    createdAt = createdAt,
                    updatedAt = updatedAt,
                    mediaCdnUrl = mediaCdnUrl,
                    passthroughMediaCdnUrl = passthroughMediaCdnUrl,
                    typeProperties = typeProperties,
                    thumbnailIds = thumbnailIds,
                    thumbnails = thumbnails,
                )
            } catch (exception: Exception) {
                return null
            }
        }
    }
 }
