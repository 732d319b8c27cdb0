package models

import common.getFormat
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

/**
 * The DynamicLandingPage class represents a dynamic landing page in the application.
 * It contains a list of post ids and a title.
 * The class uses Kotlinx Serialization to allow for easy JSON serialization and deserialization.
 *
 * @property title The title of the landing page.
 * @property postIds The list of post ids that are displayed on the landing page.
 */
@Serializable
data class DynamicLandingPage(
    var title: String? = null,
    @SerialName("post_ids")
    var postIds: List<String>? = null
) : KoinComponent {
    /**
     * Omitted or null title and postIds follow whatever encoding rules getFormat() configures.
     */
    fun toJsonString(): String {
        return getFormat().encodeToString(serializer(), this)
    }

    /**
     * Mutates this instance in place: decodes a fresh copy, then overwrites title and postIds, so
     * absent keys reset them to null.
     */
    fun fromJsonString(jsonString: String) {
        val dynamicLandingPage = getFormat().decodeFromString(serializer(), jsonString)
        this.title = dynamicLandingPage.title
        this.postIds = dynamicLandingPage.postIds
    }

}
