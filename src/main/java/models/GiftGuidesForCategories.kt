/*
 * Wraps a list of per-category gift guides so that it can be converted to and from JSON with the
 * shared format.
 */
package models

import common.format
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

@Serializable
class GiftGuidesForCategories(
    var list : List<GiftGuideForCategory> = ArrayList()
) : KoinComponent {
    @OptIn(ExperimentalSerializationApi::class)
    fun toJsonString(): String = format.encodeToString(serializer(), this)

    @OptIn(ExperimentalSerializationApi::class)
    fun fromJsonString(jsonString: String){
        // Replaces this instance's list in place instead of returning a new object.
        list = format.decodeFromString(serializer(), jsonString).list
    }
}
