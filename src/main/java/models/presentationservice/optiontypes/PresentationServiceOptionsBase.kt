/*
 * Turns a JSON array of action entries into typed action objects and collects them in the mutable
 * actions list of an options object, which subclasses fill through fromJsonObject. processActions
 * unpacks each entry, possibly from an embedded escaped definition, and hands it to
 * processActionJsonObject, which picks the action class by its type string. The hashtag and key
 * fields are shared state: the hashtag is written from parsed hashtag actions, while key must
 * already be set before processing so that feed actions receive it.
 */
package models.presentationservice.optiontypes

import common.extensions.KotlinExtensions
import common.extensions.KotlinExtensions.getString
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import models.presentationservice.actions.ActionBase
import models.presentationservice.actions.ActionCreator
import models.presentationservice.actions.ActionDeals
import models.presentationservice.actions.ActionFeed
import models.presentationservice.actions.ActionGiftGuide
import models.presentationservice.actions.ActionHashtag
import models.presentationservice.actions.ActionMatchmaker
import models.presentationservice.actions.ActionPost
import models.presentationservice.actions.ActionProduct
import models.presentationservice.actions.ActionSearch

@Serializable
open class PresentationServiceOptionsBase(
    var actions: MutableList<ActionBase> = mutableListOf<ActionBase>(),
    var testTag: String = "",
    var testDescription: String = "",
    var key: String = "",
    var hashtag: String = "",
) {
    /**
     * Base version does nothing; subclasses read their own fields here.
     */
    open fun fromJsonObject(jsonObject: JsonObject) {
    }

    /**
     * A null array does nothing; each element is handled on its own, so a failing element is
     * printed and the loop goes on to the next.
     */
    fun processActions(jsonArray: JsonArray?) = jsonArray?.forEach {
        try {
            var cur: JsonObject? = it.jsonObject

            if (cur!!.containsKey("actionDefinitionJson")) {
                var actionType = cur.getString("actionType") ?: ""

                // The definition is HTML-escaped JSON; unescape it and inject the action type
                var actionDefinition = cur.getString("actionDefinitionJson")
                // Every object is given the field, not just the outermost, so a nested object in
                // the definition also gets a "type" field; an empty definition stays empty and
                // fails to parse.
                actionDefinition = actionDefinition?.replace("&quot;", "\"") ?: ""
                // If the parsed definition is not an object at top level, cur becomes null and
                // nothing is added for this entry.
                cur = withType(Json.parseToJsonElement(actionDefinition), actionType) as? JsonObject
            }
            processActionJsonObject(cur)
        } catch (e: Exception) {
            println("Note: empty catch block: " + (e.message ?: ""))
        }
    }

    /**
     * Rebuilds the tree recursively; for example {"a":{"b":1}} with type v1_post becomes
     * {"a":{"b":1,"type":"v1_post"},"type":"v1_post"}, and any existing "type" key is replaced
     * because map plus lets the right side win.
     */
    private fun withType(element: JsonElement, actionType: String): JsonElement = when (element) {
        is JsonObject -> JsonObject(element.mapValues { withType(it.value, actionType) } + ("type" to JsonPrimitive(actionType)))
        is JsonArray -> JsonArray(element.map { withType(it, actionType) })
        else -> element
    }

    fun processActionJsonObject(cur: JsonObject?): Any? = if (cur != null) {

        // "type" wins over "actionType", so an unpacked definition is dispatched by the type
        // injected from its outer entry.
        val actionType = if (cur.containsKey("type")) cur.getString("type") else cur.getString("actionType")

        when (actionType) {
            "v1_search" -> {
                val action = ActionSearch()
                action.fromJsonObject(cur)
                actions.add(action)
            }
            "v1_hashtag" -> {
                val action = ActionHashtag()
                action.fromJsonObject(cur)
                actions.add(action)
                // Each hashtag action overwrites the field, so the last one in the array decides
                // it; a null feedHashtag clears it to empty.
                hashtag = action.feedHashtag ?: ""
            }
            "v1_feed" -> {
                val action = ActionFeed()
                action.fromJsonObject(cur)
                actions.add(action)
                // Set after fromJsonObject, so the options key replaces any key read from the
                // JSON.
                action.key = key
            }
            "v1_post" -> {
                val action = ActionPost()
                action.fromJsonObject(cur)
                actions.add(action)
            }
            "v1_creator" -> {
                val action = ActionCreator()
                action.fromJsonObject(cur)
                actions.add(action)
            }
            "v1_giftguide" -> {
                val action = ActionGiftGuide()
                action.fromJsonObject(cur)
                actions.add(action)
            }
            "v2_dailydeals" -> {
                val action = ActionDeals()
                action.fromJsonObject(cur)
                actions.add(action)
            }
            "v1_matchmaker" -> {
                val action = ActionMatchmaker()
                action.fromJsonObject(cur)
                actions.add(action)
            }
            "v1_product" -> {
                val action = ActionProduct()
                action.fromJsonObject(cur)
                actions.add(action)
            }
            else -> Unit
        }
    } else null
}
