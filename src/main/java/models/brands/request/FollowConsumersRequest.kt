/*
 * Builds the JSON body of a follow request from the stored account to a list of destination node
 * ids, and reads such JSON back. Koin must be running before any instance is created, since
 * construction reads the stored user id.
 */
package models.brands.request

import applicationstorage.account.ApplicationStorageAccount
import common.getFormat
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

@Serializable
data class FollowConsumersRequest(
    @SerialName("conn_type")
    var connType: String = "follows",
    @SerialName("dest_node_ids")
    var destNodeIds: List<String>? = null,
    @SerialName("dest_type")
    var destType: String = "user",
    var origin: String = "android",
    @SerialName("origin_id")
    var originId: String = ""
) : KoinComponent {

    /**
     * Koin's inject is lazy, so the account is first resolved when init reads it.
     */
    private val applicationStorageAccount: ApplicationStorageAccount by inject()

    init {
        // originId is always taken from the stored account, whatever was passed in
        originId = applicationStorageAccount.userId.invoke()
    }

    fun toJsonString(): String {
        // Whether default values such as connType appear in the output depends on the settings of
        // the shared format.
        return getFormat().encodeToString(serializer(), this)
    }

    companion object {
        fun fromJsonString(jsonString: String): FollowConsumersRequest? {
            return try {
                // Any failure, including malformed JSON, yields null instead of throwing.
                getFormat().decodeFromString(serializer(), jsonString)
            } catch (e: Exception) {
                null
            }
        }
    }
}
