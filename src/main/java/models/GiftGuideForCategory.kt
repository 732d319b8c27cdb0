/*
 * Pairs a category with its gift guides and a cache expiry time, and converts to and from JSON
 * through the shared format; on creation it stores the category's position among the configured
 * recipient categories.
 */
package models

import common.ConfigSettings
import common.format
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

@Serializable
class GiftGuideForCategory(
    var category: GiftGuideCategory = GiftGuideCategory(),
    var giftGuides: MutableList<GiftGuide> = mutableListOf(),
    var memoryCacheExpire: Long = 0,
) : KoinComponent {

    // Position of this category among the configured recipient categories
    var index = category.returnIndex(ConfigSettings.giftGuideCategories.recipients ?: listOf())

    fun toJsonString(): String {
        return format.encodeToString(serializer(), this)
    }

    /**
     * Copies only the category and guides from the decoded value, so memoryCacheExpire and index
     * keep their current values.
     */
    fun fromJsonString(jsonString: String) {
        val giftGuideForCategory: GiftGuideForCategory = format.decodeFromString(serializer(), jsonString)
        this.category = giftGuideForCategory.category
        this.giftGuides = giftGuideForCategory.giftGuides
    }

}
