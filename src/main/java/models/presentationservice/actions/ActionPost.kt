/*
 * Carries a post action's ids to and from JSON: toJsonString encodes this object with the shared
 * format, and fromJsonObject fills postId and selectedProductId in place from a parsed object.
 */
package models.presentationservice.actions

import common.extensions.KotlinExtensions.getString
import common.format
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import org.koin.core.component.KoinComponent

@Serializable
data class ActionPost(
    var postId: String? = "",
    var selectedProductId: String? = "",
    ) : ActionBase(), KoinComponent {
        companion object {

        }
        
        fun toJsonString(): String {
            return format.encodeToString(serializer(), this)
        }

        fun fromJsonObject(jsonObject: JsonObject) {
            try {
                    // A throw here skips the next assignment, so selectedProductId keeps its old
                    // value.
                    this.postId = jsonObject.getString("postId");
            	this.selectedProductId = jsonObject.getString("selectedProductId");
            } catch (ex: Exception) {
                println("Note: empty catch block: ${ex.message ?: ""}")
            }
        }
    }
