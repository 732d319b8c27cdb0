/*
 * Serializable cache entry pairing a request with its response and status, stamped at construction
 * with its creation time and an expiry ten minutes later, both as ISO-8601 strings.
 */
package models.persistentcache

import kotlin.time.Clock
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.serialization.Serializable

@Serializable
data class PersistentCache(
    val request: PersistentCacheHttpRequest,
    val response: PersistentCacheHttpResponse,
    val statusCode: Int,
    val statusDescription: String,
    val ttl: String = Clock.System.now().plus(10.toDuration(DurationUnit.MINUTES)).toString(),
    val timestamp: String = Clock.System.now().toString()
)
