package models.persistentcache

import kotlinx.serialization.Serializable

/*
 * A Data object to encode/decode the http request in the persistent cache.
 */
@Serializable
data class PersistentCacheHttpRequest(
    val url: String,
    val method: String,
    val body: String? = null
)
