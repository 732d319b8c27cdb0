/*
 * Holds the profiles, gift guide collections and meta of a category response, and converts it to
 * and from JSON through the shared format.
 */
package models

import common.format
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

@Serializable
class GiftGuidesByCategoryReturn(
    var profiles: List<Profile>? = emptyList(),
    @SerialName("shop_product_collections")
    var shopProductCollections : List<GiftGuide>? = emptyList(),
    var meta: GiftGuideMeta? = GiftGuideMeta()
) : KoinComponent {
    @OptIn(ExperimentalSerializationApi::class)
    fun toJsonString(): String = format.encodeToString(serializer(), this)

    @OptIn(ExperimentalSerializationApi::class)
    fun fromJsonString(jsonString: String){
        // Decodes into a temporary instance, then copies its lists onto this one, so callers
        // holding this object see the new data.
        val ggbcr = format.decodeFromString(serializer(), jsonString)
        profiles = ggbcr.profiles
        shopProductCollections = ggbcr.shopProductCollections
    }
}
