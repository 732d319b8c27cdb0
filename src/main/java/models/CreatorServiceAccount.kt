/*
 * Serializes an account's id, owner id and regions of influence to and from JSON using the shared
 * format instance from common.
 */
package models

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import org.koin.core.component.KoinComponent

@Serializable
data class CreatorServiceAccount(
    @SerialName("id")
    var id: String? = "",

    @SerialName("owner_id")
    var ownerId: String? = "",

    @SerialName("regions_of_influence")
    var regionsOfInfluence: List<String>? = emptyList()
): KoinComponent {
    fun toJsonString(): String {
        return format.encodeToString(this)
    }

    /**
     * Decodes a full copy, then copies each field onto this instance so callers keep their
     * reference; if decoding throws, the fields are left unchanged.
     */
    fun fromJsonString(jsonString: String) {
        val account = format.decodeFromString<CreatorServiceAccount>(jsonString)
        id = account.id
        ownerId = account.ownerId
        regionsOfInfluence = account.regionsOfInfluence
    }
}
