/*
 * A gift guide category with a key, display text, status and image URL that can find its own
 * position in a list by key and convert itself to and from JSON through the shared format.
 */
package models

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

@Serializable
class GiftGuideCategory(
    @SerialName("key")
    var key: String? = "",
    @SerialName("value")
    var displayText: String? = "",
    @SerialName("status")
    var status: String? = "ACTIVE",
    @SerialName("imageUrl")
    var imageUrl: String? = ""
) : KoinComponent {

    var index = -1

    /**
     * Scans in order and returns the position of the first category whose key equals this one's,
     * or -1 if none does; two null keys also count as equal, and the index field is not set.
     */
    fun returnIndex(giftGuideCategories: List<GiftGuideCategory>): Int {
        for ((index, category) in giftGuideCategories.withIndex()) {
            if (category.key == key) return index
        }
        return -1
    }

    fun toJsonString(): String {
        return format.encodeToString(serializer(), this)
    }

    fun fromJsonString(jsonString: String) {
        val giftGuideCategory: GiftGuideCategory = format.decodeFromString(serializer(), jsonString)
        this.key = giftGuideCategory.key
        this.displayText = giftGuideCategory.displayText
        this.status = giftGuideCategory.status
        this.imageUrl = giftGuideCategory.imageUrl
    }

}
