package models.persistentcache

import kotlinx.serialization.Serializable

/*
 * A Data object to encode/decode the http response in the persistent cache. index is the entry's
 * position in the stored list, -1 until it is stored.
 */
@Serializable
data class PersistentCacheHttpResponse(
    val request: String,
    val method: String,
    val body: String,
    val statusCode: Int,
    val statusDescription: String,
    var index: Int = -1
)
