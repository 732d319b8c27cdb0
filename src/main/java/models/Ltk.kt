/*
 * Holds one record parsed from JSON with snake_case keys and converts it to and from JSON text
 * through the shared format instance. toJsonString encodes the current state, while fromJsonString
 * parses text and overwrites this object's properties in place, so existing references see the new
 * values.
 */
package models

import common.format
import kotlin.time.Clock
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames
import org.koin.core.component.KoinComponent

/**
 * The SerialName values are the JSON keys, and productIds also accepts post_product_ids when
 * decoding. Keys missing from the input fall back to the defaults below.
 */
@Serializable
data class Ltk(
    var id: String = "",
    var hash: String? = null,
    @SerialName("profile_id")
    var publisherId: String? = null,
    var caption: String? = null,
    var title: String? = null,
    @SerialName("hero_image")
    var heroImage: String? = null,
    @SerialName("hero_image_height")
    var heroImageHeight: Int = 0,
    @SerialName("hero_image_width")
    var heroImageWidth: Int = 0,
    @SerialName("share_url")
    var shareUrl: String? = null,
    var status: String? = null,
    @SerialName("published_at")
    var publishedAt: String? = null,
    @SerialName("date_published")
    var datePublished: String? = null,
    @JsonNames("post_product_ids")
    @SerialName("product_ids")
    var productIds: List<String>? = null,
    @SerialName("video_media_id")
    var videoMediaId: String? = null,
    @SerialName("media_object_ids")
    var mediaObjectIds: List<String> = arrayListOf(),
    @SerialName("cover_photo_ids")
    var coverPhotoIds: List<String> = arrayListOf(),
    @SerialName("cached_at")
    var cachedAt: Long = Clock.System.now().toEpochMilliseconds(),

    ) : KoinComponent {
    fun toJsonString(): String {
        return format.encodeToString(this)
    }

    /**
     * Decoding into a separate instance first means a parse error throws before any property
     * changes. Any property added to the class must also be copied here, or it keeps its old
     * value.
     */
    fun fromJsonString(jsonString: String) {
        val ltk = format.decodeFromString<Ltk>(jsonString)
        this.id = ltk.id
        this.hash = ltk.hash
        this.publisherId = ltk.publisherId
        this.caption = ltk.caption
        this.title = ltk.title
        this.heroImage = ltk.heroImage
        this.heroImageWidth = ltk.heroImageWidth
        this.heroImageHeight = ltk.heroImageHeight
        this.shareUrl = ltk.shareUrl
        this.status = ltk.status
        this.publishedAt = ltk.publishedAt
        this.datePublished = ltk.datePublished
        this.productIds = ltk.productIds
        this.videoMediaId = ltk.videoMediaId
        // If cached_at is absent from the text, this takes the clock time of the decode.
        this.cachedAt = ltk.cachedAt
        this.mediaObjectIds = ltk.mediaObjectIds
        this.coverPhotoIds = ltk.coverPhotoIds
    }
}
