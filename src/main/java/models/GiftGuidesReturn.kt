/*
 * Holds gift guides, profiles and meta, and converts the object to and from JSON with the shared
 * getFormat format.
 */
package models

import common.getFormat
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

/**
 * Fields missing from the JSON take these defaults: empty lists and a new GiftGuideMeta.
 */
@Serializable
class GiftGuidesReturn (
    @SerialName("shop_product_collections")
    var giftGuides: List<GiftGuide>? = listOf<GiftGuide>(),
    var profiles: List<Profile>? = listOf(),
    var meta: GiftGuideMeta? = GiftGuideMeta()
): KoinComponent {

    fun toJsonString(): String = getFormat().encodeToString(serializer(), this)

    // Only the guides and meta are taken over from the parsed JSON.
    fun fromJsonString(jsonString: String) {
        // Decodes into a separate instance, so profiles on this object keep their current value.
        val ggr = getFormat().decodeFromString(serializer(), jsonString)
        giftGuides = ggr.giftGuides
        meta = ggr.meta
    }
}
