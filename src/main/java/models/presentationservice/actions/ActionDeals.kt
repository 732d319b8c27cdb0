/*
 * Member-free action that encodes to JSON through the shared format; its fromJsonObject reads
 * nothing, leaving the instance unchanged.
 */
package models.presentationservice.actions

import common.format
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import org.koin.core.component.KoinComponent

@Serializable
class ActionDeals: ActionBase(), KoinComponent {

    fun toJsonString (): String {

        return format.encodeToString(ActionDeals.serializer(), this)

    }

    fun fromJsonObject(jsonObject: JsonObject) {

    }

}
