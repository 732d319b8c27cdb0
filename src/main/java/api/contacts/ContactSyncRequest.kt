package api.contacts

import kotlinx.serialization.Serializable

/**
 * Top-level payload for contact sync requests.
 */
@Serializable
data class ContactSyncRequest(
    val source: String = ContactSyncApi.SOURCE_ANDROID,
    val upserts: List<ContactPayload> = emptyList(),
    val deletes: List<ContactPayload> = emptyList(),
)
