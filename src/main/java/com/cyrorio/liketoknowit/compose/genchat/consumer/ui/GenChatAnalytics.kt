/*
 * The event's path, its property keys and its action values are fixed strings here.
 * AnalyticsUtility copies a property map into a JSONObject and sends it to Eventing under the
 * event's path.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import com.cyrorio.liketoknowit.appeventtracking.Eventing
import org.json.JSONObject

/** Consumer app events of the chat's product cards. */
enum class EventName(val path: String) {
    GEN_CHAT_ACTION_MORE_PRODUCT_ADD("/gen-chat/action/more-product-add"),
}

/** Property keys of [EventName] events. */
object EventProperties {
    const val ACTION_VALUE = "action-value"
    const val PRODUCT_ID = "product-id"
}

/** What a product card action did. */
enum class ActionType(val value: String) {
    SAVE("save"),
    BOOKMARK("bookmark"),
}

/** Sends chat events through the app's [Eventing]; null property values are left out. */
object AnalyticsUtility {
    fun logConsumerAppEvent(name: EventName, properties: Map<String, String?>) {
        val json = JSONObject()
        // For example, product-id to "p1" with action-value to null sends JSON holding only
        // product-id.
        properties.forEach { (key, value) -> if (value != null) json.put(key, value) }
        Eventing.logEvent(name.path, json)
    }
}
