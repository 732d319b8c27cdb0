/*
 * Serializes a connection request, by default a follows link from the current user to brand nodes,
 * with the origin id always taken from the stored account.
 */
package models.brands.request

import applicationstorage.account.ApplicationStorageAccount
import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

@Serializable
data class BrandsRequest(
    @SerialName("dest_node_ids")
    var destNodeIds: MutableList<String>? = null,
    @SerialName("conn_type")
    var connType: String = "follows",
    @SerialName("origin")
    var origin: String = "android",
    @SerialName("origin_id")
    var originId: String = "",
    @SerialName("dest_type")
    var destType: String = "brand",
) : KoinComponent {
    /**
     * Resolved lazily through Koin on first use in init, so Koin must be started before any
     * instance is built, including instances created while decoding.
     */
    val applicationStorageAccount: ApplicationStorageAccount by inject()

    init {
        // The origin id always comes from the stored account, whatever was passed in or decoded.
        originId = applicationStorageAccount.userId.invoke()
    }

    fun toJsonString(): String {
        return format.encodeToString(serializer(), this)
    }

    /**
     * Decoding constructs a fresh instance whose init replaces any decoded origin_id, and any
     * exception during parsing yields null instead.
     */
    fun fromJsonString(jsonString: String): BrandsRequest? {
        return try {
            format.decodeFromString(serializer(), jsonString)
        } catch (e: Exception) {
            null
        }
    }
}
