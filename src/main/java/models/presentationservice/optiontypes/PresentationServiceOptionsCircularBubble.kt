/*
 * Holds the display options for a circular bubble and fills them from a JSON object. The feed id,
 * rank and type are not read from their own keys but from the first parsed action. Any absent key
 * falls back to an empty string, zero or false, and toJsonString serializes the current state with
 * the shared format.
 */
package models.presentationservice.optiontypes

import common.extensions.KotlinExtensions.getBoolean
import common.extensions.KotlinExtensions.getInt
import common.extensions.KotlinExtensions.getString
import common.format
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import models.presentationservice.actions.ActionFeed
import org.koin.core.component.KoinComponent

@Serializable
data class PresentationServiceOptionsCircularBubble(
    var title: String = "",
    var subtitle: String = "",
    var url: String = "",
    var type: Int = 0,
    var feedId: String = "",
    var feedRank: String = "",
    var feedType: String = "",
    var shouldHideOverlay: Boolean = false,
    var shouldUseDarkTitle: Boolean = false
) : PresentationServiceOptionsBase(), KoinComponent {

    fun toJsonString(): String = format.encodeToString(this)

    /**
     * An exception at any step is caught and ignored, so fields assigned before it keep their new
     * values while later fields stay unchanged.
     */
    override fun fromJsonObject(jsonObject: JsonObject) {
        try {
            this.key = jsonObject.getString("key") ?: ""
            this.title = jsonObject.getString("title") ?: ""
            this.subtitle = jsonObject.getString("subtitle") ?: ""
            this.url = jsonObject.getString("url") ?: ""
            this.type = jsonObject.getInt("type") ?: 0
            this.shouldHideOverlay = jsonObject.getBoolean("shouldHideOverlay") ?: false
            this.shouldUseDarkTitle = jsonObject.getBoolean("shouldUseDarkTitle") ?: false
            this.testTag = jsonObject.getString("testTag") ?: ""
            this.testDescription = jsonObject.getString("testDescription") ?: ""

            // This must run before the feed fields are read, because they come from the actions
            // list checked next; a missing "actions" key passes null.
            processActions(jsonObject["actions"]?.jsonArray)
            // The first action carries the feed details of the bubble
            if (this.actions.isNotEmpty()) {
                // If the first action is not an ActionFeed, this cast throws and the catch leaves
                // all three feed fields unchanged.
                val feedAction = actions[0] as ActionFeed
                this.feedRank = feedAction.feedRank ?: ""
                this.feedId = feedAction.feedId ?: ""
                this.feedType = feedAction.feedType ?: ""
            }
        } catch (e: Exception) {  }
    }
}
