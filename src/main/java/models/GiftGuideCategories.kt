/*
 * Holds the recipient and occasion gift guide category lists and moves them to and from JSON
 * through the shared format. The lookup methods ignore this instance's lists and search the lists
 * held by ConfigSettings.giftGuideCategories instead. Blank input, a miss or an unknown type
 * yields a default GiftGuideCategory, never null.
 */
package models

import common.ConfigSettings
import common.format
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

/**
 * Container for available gift guide categories from config
 */
@Serializable
class GiftGuideCategories(
    var recipients: List<GiftGuideCategory>? = emptyList(),
    var occasions: List<GiftGuideCategory>? = emptyList()
) : KoinComponent {

    fun toJsonString(): String {
        return format.encodeToString(serializer(), this)
    }

    /**
     * Decodes into a new instance and copies both lists onto this one, replacing whatever was
     * there.
     */
    fun fromJsonString(jsonString: String) {
        val categories = format.decodeFromString(serializer(), jsonString)
        recipients = categories.recipients
        occasions = categories.occasions
    }

    /**
     * Match the display text of a category from config
     */
    fun getCategoryObjectFromText(
        categoryText: String? = null,
        type: String = "recipient"
    ): GiftGuideCategory {
        if (categoryText.isNullOrBlank()) return GiftGuideCategory()

        val categoryTextLowercase = categoryText.lowercase()

        // Any type string other than the two listed gives null here, so the method returns a
        // default category.
        val defaultCategoriesList = when (type) {
            "recipient" -> ConfigSettings.giftGuideCategories.recipients
            "occasion" -> ConfigSettings.giftGuideCategories.occasions
            else -> null
        }

        // Both sides are lowercased, so "Mum" matches a configured "mum", and the first match in
        // list order wins.
        return defaultCategoriesList?.find { it.displayText.toString().lowercase() == categoryTextLowercase } ?: GiftGuideCategory()
    }

    /**
     * Match identifier key of a category from config
     */
    fun getCategoryObject(categoryKey: String, type: String = "recipient"): GiftGuideCategory {
        if (categoryKey.isBlank()) return GiftGuideCategory()

        val keyLowercase = categoryKey.lowercase()
        val defaultCategoriesList = when (type) {
            "recipient" -> ConfigSettings.giftGuideCategories.recipients
            "occasion" -> ConfigSettings.giftGuideCategories.occasions
            else -> null
        }

        return defaultCategoriesList?.find { it.key.toString().lowercase() == keyLowercase } ?: GiftGuideCategory()
    }

    /**
     * Resolves a deeplink slug to a configured category, or builds one from the slug if none matches
     */
    fun categoryForDeeplinkSlug(
        slug: String,
        type: String = "recipient"
    ): GiftGuideCategory {
        if (slug.isBlank()) return GiftGuideCategory()

        val slugLowercase = slug.lowercase()
        // For example, "Secret-Santa" becomes "secret_santa", which is looked up as a key; on a
        // miss, the built category shows "secret santa".
        val sanitisedKey = slugLowercase.replace("-", "_")
        val categoryFromConfig = getCategoryObject(sanitisedKey, type)
        if (categoryFromConfig.key.isNullOrBlank()) {
            return GiftGuideCategory(
                key = sanitisedKey,
                displayText = sanitisedKey.replace("_", " ")
            )
        }
        return categoryFromConfig
    }

    companion object {
        /**
         * Uses null lists, unlike the constructor defaults, which are empty lists.
         */
        fun empty() = GiftGuideCategories(null, null)
    }

}
