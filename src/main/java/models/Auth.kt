/*
 * Holds the signed-in account's OAuth tokens and turns them into a JSON string and back with the
 * shared format. toJsonString gives the string form. fromJsonString fills an existing instance in
 * place, so code that holds this object sees the new tokens without swapping the reference.
 */
package models

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The stored OAuth tokens of the signed-in account, as the token endpoint returns them.
 */
@Serializable
data class Auth(
    @SerialName("access_token") var accessToken: String? = null,
    @SerialName("expires_in") var expiresIn: Int? = null,
    @SerialName("token_type") var tokenType: String? = null,
    var scope: String? = null,
    @SerialName("refresh_token") var refreshToken: String? = null,
    @SerialName("id_token") var idToken: String? = null,
) {
    fun toJsonString(): String = format.encodeToString(serializer(), this)

    /** Decodes first, so malformed JSON leaves this object unchanged. */
    fun fromJsonString(jsonString: String) {
        val auth = format.decodeFromString(serializer(), jsonString)
        // Every property is copied one by one. A property added to the class needs its own line
        // here, or it keeps its old value after a reload.
        accessToken = auth.accessToken
        expiresIn = auth.expiresIn
        tokenType = auth.tokenType
        scope = auth.scope
        refreshToken = auth.refreshToken
        idToken = auth.idToken
    }
}
